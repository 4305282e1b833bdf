/*
 * Shows each Banner as an image card as wide as the screen, loaded with Picasso, or a local
 * placeholder when the url is empty. Tapping a banner with a non-empty id reads its restaurant and
 * branches from the database helper. If there is at least one branch, it opens a dialog with the
 * restaurant logo, a welcome line and an expandable branch list. The dialog is handed to
 * Global.setAlert. setData swaps the list and redraws every card.
 */
package Adapter;

import Model.Banner;
import Model.CustomTextCursive;
import Model.Restaurante;
import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renridex.ExpandableHeightExpandableList;
import com.renridex.Global;
import com.renridex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BannersAdapter extends RecyclerView.Adapter<BannersAdapter.ViewHolder> {

    private List<Banner> LsBanners;
    private Restaurante cRest;
    private Activity Acty;
    private int WIdthImage;
    private RenridexDbHelper AppDBHelper;

    public BannersAdapter(Activity _Acty, List<Banner> _LsBanners) {
        Acty = _Acty;
        LsBanners = _LsBanners;
        AppDBHelper = new RenridexDbHelper(Acty);
        // The width is measured once here, from the activity's display, and reused for every card.
        // A later change in screen width is not picked up.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Acty.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WIdthImage = displayMetrics.widthPixels;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView CardViewBanner;
        public ImageView imgVBannerItem;
        public ViewHolder(View _View) {
            super(_View);
            CardViewBanner = (CardView) _View.findViewById(R.id.CardViewBanner);
            imgVBannerItem = (ImageView) _View.findViewById(R.id.imgVBannerItem);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup vParent, int vType) {
        View vRoot = LayoutInflater.from(Acty).inflate(R.layout.ly_banner_item, vParent, false);
        return new ViewHolder(vRoot);
    }

    @Override
    public void onBindViewHolder(ViewHolder _vHolder, int pos) {
        final Banner cBanner = LsBanners.get(pos);
        // One LayoutParams object, taken from the image, is given to both the card and the image,
        // so both get the screen width.
        ViewGroup.LayoutParams lyParams = _vHolder.imgVBannerItem.getLayoutParams();
        lyParams.width = WIdthImage;
        _vHolder.CardViewBanner.setLayoutParams(lyParams);
        _vHolder.CardViewBanner.setLeft(-10);
        _vHolder.CardViewBanner.setRight(-10);

        _vHolder.imgVBannerItem.setLayoutParams(lyParams);
        // An empty url shows the local search drawable instead of starting a download.
        if(!cBanner.getUrl().equals("")) {
            Picasso.with(Acty).load(cBanner.getUrl()).fit().into(_vHolder.imgVBannerItem);
        } else {
            _vHolder.imgVBannerItem.setImageResource(R.drawable.search);
        }
        _vHolder.imgVBannerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A banner with an empty id has no restaurant to open, so tapping it does nothing.
                // A restaurant with no branches also opens no dialog.
                if(!cBanner.getId().equals("")) {
                    Restaurante cRestInfo = AppDBHelper.informacionRestaurante(cBanner.getId());
                    ArrayList<Sucursal> LsSucs = AppDBHelper.nombresSucursalesPorRestaurante(cBanner.getId());
                    if(LsSucs.size() > 0) {
                        ArrayList<String> padres = new ArrayList<String>();
                        padres.add("Sucursales");
                        View view = ((LayoutInflater) Acty.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.popup_sucursales, null);
                        ImageView imagen = (ImageView) view.findViewById(R.id.restIcon);
                        // A bitmap already saved under "restaurante-" plus the slug is used before
                        // downloading the logo from the restaurant record.
                        if(Global.exists(Acty,"restaurante-"+cBanner.getSlug())){
                            Drawable d = new BitmapDrawable(Global.loadBitmap(Acty,"restaurante-"+cBanner.getSlug())) ;
                            imagen.setBackgroundDrawable(d);
                        }else{
                            Picasso.with(Acty.getApplicationContext()).load(cRestInfo.getLogo()).into(imagen);
                        }
                        CustomTextCursive welcome = (CustomTextCursive) view.findViewById(R.id.welcomeTxt);
                        welcome.setText("Bienvenidos a "+cBanner.getSlug().toString().toUpperCase());
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(Acty);
                        // The popup adapter gets a single parent, "Sucursales", whose children are
                        // the branches. It also receives the logo and slug.
                        ExpandablePopupAdapter mNewAdapter =
                                new ExpandablePopupAdapter (padres,LsSucs,Acty,cRestInfo.getLogo(),cBanner.getSlug());
                        mNewAdapter.setInflater(
                                (LayoutInflater) Acty.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                        ExpandableHeightExpandableList lista =
                                (ExpandableHeightExpandableList) view.findViewById(R.id.sucursalesDropDown);
                        lista.setAdapter(mNewAdapter);
                        lista.setExpanded(true);
                        // Group 0 is the only group, and it is expanded at once so the branches
                        // show without an extra tap.
                        lista.expandGroup(0);
                        alertbox.setView(view);
                        // show() builds and displays the dialog in one step. The returned dialog
                        // is what Global keeps.
                        AlertDialog alert = alertbox.show();
                        Global.setAlert(alert);
                    }
                }
            }
        });
        // The click listener above queries AppDBHelper again later, so those queries run after
        // this close call.
        AppDBHelper.close();
    }

    @Override
    public int getItemCount() {
        return LsBanners.size();
    }

    public void setData(List<Banner> _LsBanners){
        // notifyDataSetChanged marks every item as changed, so all visible cards rebind against
        // the new list.
        LsBanners = null;
        LsBanners = _LsBanners;
        notifyDataSetChanged();
    }
}
