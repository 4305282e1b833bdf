/*
 * Shows one restaurant branch: its header data (minimum order, delivery cost and time, open state,
 * logo, name), its menu as an expandable list, a paged viewer of the printed menu, and buttons
 * that lead to the comments and order screens. setSucursal must be called before the view is
 * created, since onCreateView reads the branch at once. onCreateView builds the views and loader,
 * then Menu fetches the menu; on success cargaDB rebuilds the local menu tables from the JSON and
 * fills the list, on failure the list is read back from those tables. verCartaFunction fetches the
 * printed pages on demand.
 */
package com.renridex;

import Adapter.New_ExpandableAdapter;

import Model.Categoria;
import Model.CustomText;
import Model.CustomTextBold;
import Model.CustomTextSemiBold;
import Model.Extra;
import Model.Opcion;
import Model.Producto;
import Model.Sucursal;
import Model.SucursalFormaPago;
import Model.SucursalProducto;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestauranteFragment extends Fragment {
    /**
     * Menu list inside menuScroll; its adapter is set either by cargaDB or by the failure branch
     * of Menu.
     */
    ExpandableHeightExpandableList lascategorias;
    /**
     * Group names handed to the adapter, one per distinct category id in the order the ids first
     * appear in the reply; each name is also a key of children.
     */
    public ArrayList<String> categorias = new ArrayList<String>();
    /**
     * Products of each category keyed by category name. cargaDB does not clear this map, so a
     * reload replaces the keys that come back and leaves the others in place.
     */
    public Map<String, ArrayList<Producto>> children = new HashMap<String, ArrayList<Producto>>();
    LinearLayout verdomicilio,verCarta;
    CustomTextBold totalPedido;
    CustomText lblPayMethod,lblMinimunOrder,lblDeliveryCost,lblDeliveryTime;
    /**
     * Created in onCreateView before Menu is called; the order totals, the menu tables and the
     * payment methods all go through it.
     */
    RenridexDbHelper db;
    /**
     * Activity captured in onCreateView; the HTTP callbacks use it for toasts, resources and
     * inflaters.
     */
    FragmentActivity activity;
    /**
     * This fragment, kept so the callbacks can hand it to the adapter.
     */
    Fragment fragment;
    AlertDialog alert;
    MainActivity act;
    CustomTextBold estado_sucursal;
    /**
     * Starts as the loading dialog with the animated loader; once printed pages arrive,
     * verCartaFunction stores the page viewer dialog here instead, and later show calls act on
     * that viewer.
     */
    Dialog dialog;
    /**
     * These three lists are filled by cargaDB from the menu reply; the first two are cleared at
     * the start of each load.
     */
    public ArrayList<Producto> new_productos = new ArrayList<Producto>();
    public ArrayList<Categoria> new_categorias = new ArrayList<Categoria>();
    public ArrayList<SucursalProducto> new_SucPro=new ArrayList<SucursalProducto>();
    /**
     * Image addresses of the printed menu pages, index 0 being page 1; verCartaFunction fills it
     * and the viewer buttons read it.
     */
    public ArrayList<String> carta= new ArrayList<String>();
    /**
     * Holds a reply string for the menu.
     */
    String new_response;
    Bundle saved;
    /**
     * Branch shown on this screen. onCreateView may rewrite its delivery value to "0", and the
     * order button writes the word back before passing it on.
     */
    private Sucursal sucursal;
    Producto product;
    ImageView rocketImage;
    LinearLayout lyRestaurantMenu,lyRestaurantComments,lyCategories,lyComments;
    CustomTextBold lblRestaurantMenu,lblRestaurantComments;
    /**
     * Slug sent with every request this fragment makes.
     */
    private String slug_rest;
    private String logo;
    /**
     * Chosen in onCreateView from the screen size bucket.
     */
    String size;
    ScrollView menuScroll;
    /**
     * Set to the number of printed pages when they arrive.
     */
    private int NUM_PAGES;
    /**
     * pagina is the zero-based index of the page shown in the viewer; tipoMenu is stored by
     * setMenuType.
     */
    int pagina=0,tipoMenu=0;
    ImageView next,previous;
    CustomTextSemiBold txt;
    WebView web;
    /**
     * Counter text and address of the first page, set each time pages arrive; paginaOriginal is
     * the page the viewer opens with.
     */
    String  contadorOriginal, paginaOriginal;

    Sucursal getSucursal(){
        return sucursal;
    }
        public String getSlug_rest () {
        return slug_rest;
  		}
  		public void setSlug_rest (String slug_rest){
        this.slug_rest = slug_rest;
  		}
    public String getLogo(){return logo;}


    public void setLogo(String logo){this.logo=logo;}

    public void setSucursal(Sucursal sucursal){
        this.sucursal=sucursal;
    }

    /**
     * Stores the menu type in tipoMenu.
     */
    public void setMenuType(int menu){
        tipoMenu=menu;
    }

    /**
     * Reads sucursal at once, so setSucursal must come first. Steps are ordered: activity and
     * fragment are stored and db is created before Menu is called, because Menu's callbacks and
     * cargaDB use all three.
     */
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurante, container, false);

        lblPayMethod=(CustomText)rootView.findViewById(R.id.lblPayMethod);
        lblMinimunOrder=(CustomText)rootView.findViewById(R.id.lblMinimumOrder);

        // The minimum is shown with a "$" prefix; the same string is parsed as an integer in the
        // order check below.
        lblMinimunOrder.setText("$"+sucursal.getMinimo());
        lblDeliveryCost=(CustomText)rootView.findViewById(R.id.lblDeliveryCost);
        // The two words cannot be parsed as numbers, so the label keeps the word and the branch's
        // delivery becomes "0" for the later Integer.parseInt. Example: "Gratis" shows "Gratis"
        // and stores "0"; "30" shows "$30". A view recreated for the same branch then finds "0"
        // and shows "$0".
        if(sucursal.getDelivery().equals("No incluido") || sucursal.getDelivery().equals("Gratis")){
            lblDeliveryCost.setText(sucursal.getDelivery());
            sucursal.setDelivery("0");
        }else{
            lblDeliveryCost.setText("$"+sucursal.getDelivery());
        }

        lblDeliveryTime=(CustomText)rootView.findViewById(R.id.lblDeliveryTime);
        // The delivery time is shown as given, followed by the minutes suffix.
        lblDeliveryTime.setText(sucursal.getEntrega() + " mins aprox");

        estado_sucursal = (CustomTextBold) rootView.findViewById(R.id.estatusSucursal);

        lyRestaurantMenu=(LinearLayout)rootView.findViewById(R.id.lyRestaurantMenu);
        lblRestaurantMenu=(CustomTextBold)rootView.findViewById(R.id.lblRestaurantMenu);
        lyRestaurantComments=(LinearLayout)rootView.findViewById(R.id.lyRestaurantComments);
        lblRestaurantComments=(CustomTextBold)rootView.findViewById(R.id.lblRestaurantComments);
        lyCategories=(LinearLayout)rootView.findViewById(R.id.lyCategories);
        lyComments=(LinearLayout)rootView.findViewById(R.id.lyComments);


        // Menu tab: shows the categories, hides the comments area, gives this tab the highlight
        // colour and the other tab the neutral colours.
        lyRestaurantMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        lyCategories.setVisibility(View.VISIBLE);
                        lyComments.setVisibility(View.GONE);
                        lyRestaurantMenu.setBackgroundColor(Color.parseColor("#FFB400"));

                        lyRestaurantComments.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        lblRestaurantMenu.setTextColor(Color.parseColor("#FFFFFF"));

                        lblRestaurantComments.setTextColor(Color.parseColor("#6C6E70"));
                    }
                });
        // Comments tab: opens the comments screen for this branch; the new fragment is appended to
        // the list kept by Main before the transaction replaces the content frame.
        lyRestaurantComments.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RestauranteComentariosFragment RestCommentsFragment = new RestauranteComentariosFragment();
                        RestCommentsFragment.setcSucursal(sucursal);
                        List<Fragment>LsFragment= Main.getLsFragments();
                        LsFragment.add(RestCommentsFragment);
                        Main.setLsFragments(LsFragment);
                        FragmentManager FrMngRestComments = getFragmentManager();
                        FrMngRestComments.beginTransaction().replace(R.id.frame_container, RestCommentsFragment).commit();
                    }
                });
        menuScroll = (ScrollView) rootView.findViewById(R.id.menuScroll);

        //Control de tamaño menu
		if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
		 	// Masks the size bits of screenLayout: large gives "650", normal "450", small "250",
		 	// and any other bucket, such as extra large or undefined, "350".
		 	size="650";
		}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL){
			size="450";
		}else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
			size="250";
		}else{
			size="350";
		}
		
		//Creacion loading
		View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading, null);
		// Builds the loading dialog without a title and with a transparent window, so only the
		// loader view shows.
		rocketImage = (ImageView) view.findViewById(R.id.loader);
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        // The loader's background must be an AnimationDrawable or this cast fails; the
		        // animation is started on each show.
		        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		        rocketAnimation.start();
		    }
		});
        // Button that moves on to the order screen, and the label with the running order total.
        verdomicilio = (LinearLayout) rootView.findViewById(R.id.midomicilioBtn);
        totalPedido = (CustomTextBold) rootView.findViewById(R.id.totalPedido);


        // Goes on only while the branch is open, that is getAbierto is not "0". The total is
        // calculoPedido plus calculoPedidoConExtra for the branch and must reach the minimum: with
        // minimum "100", a total of 95 shows the minimum toast and 100 opens the order screen. A
        // minimum that is not a whole number makes parseInt throw.
        verdomicilio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(!sucursal.getAbierto().equals("0")){
            	int calculo_pedido =0;
            	calculo_pedido = db.calculoPedido(sucursal.getId());
	            	calculo_pedido=calculo_pedido+db.calculoPedidoConExtra(sucursal.getId());
	            	if (calculo_pedido>= Integer.parseInt(sucursal.getMinimo())){
	                    Fragment fragment = new MiDomicilioFragment ();
	                    ((MiDomicilioFragment) fragment).setLogo(logo);

	                    // Writes the word ("No incluido" or "Gratis") back into the branch's
	                    // delivery, undoing the "0" stored above, so the order screen receives the
	                    // word.
	                    if(lblDeliveryCost.getText().toString().equals("No incluido")  || lblDeliveryCost.getText().toString().equals("Gratis")  ){
                            sucursal.setDelivery(lblDeliveryCost.getText().toString());
                        }

                        ((MiDomicilioFragment) fragment).setSucursal(sucursal);
                        ((MiDomicilioFragment) fragment).setSlug_rest(slug_rest);
	                    if (fragment != null) {
                            // The order screen is appended to Main's fragment list, then replaces
                            // the content frame.
                            List<Fragment>LsFragment=Main.getLsFragments();
                            LsFragment.add(fragment);
                            Main.setLsFragments(LsFragment);
	                        FragmentManager fragmentManager = getFragmentManager();
	                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
	                    }
            	    }else{
            	    	Toast toast =Toast.makeText(activity, "El pedido mínimo es de $" + sucursal.getMinimo(), Toast.LENGTH_LONG);toast.show();		
            	    }
               }else{
            	   Toast toast =Toast.makeText(activity, "Restaurante cerrado", Toast.LENGTH_LONG);toast.show();	
               }
            }});

        fragment = this;
        activity = (FragmentActivity) getActivity();
        // Any value of getAbierto other than "0" counts as open.
        if(sucursal.getAbierto().equals("0")){
           estado_sucursal.setText("Cerrado");
            estado_sucursal.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_red));
        }else{
            estado_sucursal.setText("Abierto");
            estado_sucursal.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.round_both_green));
        }
        saved = savedInstanceState;

        // One helper serves the whole fragment, including the HTTP callbacks.
        db = new RenridexDbHelper(getActivity());

        // The total label is only set when the stored order for this branch is above zero;
        // otherwise it keeps its layout text.
        int calculo_pedido = db.calculoPedido(sucursal.getId());
        calculo_pedido = calculo_pedido+ db.calculoPedidoConExtra(sucursal.getId());
    if (calculo_pedido > 0) {
        totalPedido.setText("$ "+ calculo_pedido);}

        lascategorias=(ExpandableHeightExpandableList)rootView.findViewById(R.id.categoriasMenu);
        // Starts the asynchronous menu load; the list stays empty until a callback sets its
        // adapter.
        Menu(sucursal.getId());

        ImageView imagen = (ImageView) rootView.findViewById(R.id.logoRestaurante);
        // The logo image comes from Global.getLogo_rest, not from the logo field of this fragment.
        Picasso.with(activity.getApplicationContext()).load(Global.getLogo_rest()).into(imagen);

        CustomText nombre = (CustomText) rootView.findViewById(R.id.restName);
        nombre.setText(sucursal.getRestaurante());

        verCarta= (LinearLayout)rootView.findViewById(R.id.verCarta);

        verCarta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                verCartaFunction();


            }

        });
        CustomText sucursalTxt = (CustomText) rootView.findViewById(R.id.restSucursal);

        sucursalTxt.setText(sucursal.getNombre());

        act =(MainActivity)getActivity();
        // The host activity must be a MainActivity, whose action bar title shows the restaurant
        // name.
        act.getActionBarTittle().setText(sucursal.getRestaurante());

        lascategorias.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Each expansion posts one task to the UI thread, which 500 ms later scrolls 50
                // pixels further down.
                Runnable expandTimer = new Runnable() {
                    public void run() {

                        menuScroll.scrollTo(0, menuScroll.getScrollY()+50);
                    }
                };
                // Each posted task reads getScrollY when it runs, so two expansions within 500 ms
                // end 100 pixels lower than before.
                menuScroll.postDelayed(expandTimer, 500);
            }
        });

        lascategorias.setExpanded(true);

        return rootView;
    }

    /**
     * The lifecycle overrides below only delegate to the superclass.
     */
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause(){
        super.onPause();


    }
    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Shows the loader, then requests the printed menu with the same branch id, slug, mobile flag
     * and API key as Menu but another tp value. Pages from results[0].printed are shown one at a
     * time in a full-screen dialog with previous and next buttons; a reply without pages greys out
     * the button and shows a toast.
     */
    public void verCartaFunction() {

        dialog.show();
        RequestParams params = new RequestParams();
        params.put("tp","23");
        params.put("movil","1");
        params.put("id_resp",sucursal.getId());
        params.put("slug",slug_rest);
        params.put("apikey", Global.get_api_key());

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler's callbacks arrive on the thread that created it, here the UI thread, so
        // they may touch views directly.
        client.get(Global.get_webservice(), params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            super.onFailure(statusCode, headers, errorResponse, e);

            // On a connection error only the loader is closed and a toast shown; carta keeps its
            // earlier contents.
            dialog.dismiss();
            Toast toast = Toast.makeText(activity, "La carta no se encuentra disponible -- Error de Conexión"  , Toast.LENGTH_SHORT);
            toast.show();
            }
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject respuesta = new JSONObject(response);
                    JSONArray resultados = respuesta.getJSONArray("results");
                    // Only the first result is read.
                    JSONObject j_sucursal = resultados.getJSONObject(0);
                    JSONArray cartaTxt = j_sucursal.getJSONArray("printed");
                    // Each opening lists the pages anew.
                    carta.clear();
                    if (cartaTxt.length() > 0) {
                        for (int i = 0; i <= cartaTxt.length() - 1; i++) {
                            JSONObject pagina = cartaTxt.getJSONObject(i);
                            // Each address is "http:" followed by the pictures prefix and its t03
                            // entry. A page missing these keys throws JSONException, which ends
                            // the loop with the pages read so far still in carta.
                            carta.add("http:"+pagina.getJSONObject("pictures").getString("prefix")+pagina.getJSONObject("pictures").getString("t03"));
                        }
                    }


                }catch (JSONException e) {
                    // A parse error is only printed; the code below then works with whatever carta
                    // holds.
                    e.printStackTrace();
                }

                // An empty page list greys out the button. setBackground exists only from API 16,
                // hence the older call for lower versions. The activity kept at onCreateView serves,
                // since the user may have left the screen before the reply came.
                if(carta.size()==0){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        verCarta.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_complete));
                    } else {
                        verCarta.setBackground(activity.getResources().getDrawable(R.drawable.grey_complete));
                    }
                }else{
                    // The viewer opens at page 1, whichever page it was left at.
                    pagina = 0;
                    contadorOriginal=activity.getString(R.string.contador_paginas,pagina+1);
                    paginaOriginal=carta.get(pagina);
                }
                dialog.dismiss();
                // The page count is recorded whether or not any pages came.
                NUM_PAGES = carta.size();
                if (carta.size() > 0) {
                    pagina = 0;
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);

                            // The viewer layout holds a WebView with zoom controls, the page
                            // counter, and the next and previous buttons.
                            View view2 = inflater.inflate(R.layout.slider_carta, null);
                            web = (WebView)view2. findViewById(R.id.webViewCarta);
                            web.getSettings().setBuiltInZoomControls(true);
                            txt = (CustomTextSemiBold) view2.findViewById(R.id.actionSlider);
                            txt.setText(activity.getString(R.string.contador_paginas,pagina+1));
                            next = (ImageView)view2.  findViewById(R.id.sliderNext);
                            // With a single page there is nowhere to go, so next is hidden;
                            // previous starts hidden because the viewer opens at index 0.
                            if(carta.size()==1){
                                next.setVisibility(View.GONE);
                            }
                            previous= (ImageView)view2. findViewById(R.id.sliderPrev);
                            previous.setVisibility(View.INVISIBLE);
                            // Steps one page back; stepping onto index 0 hides this button, and
                            // next is made visible since a later page now exists. Example with 3
                            // pages at index 1: pagina-1 is 0, so previous hides, pagina becomes 0
                            // and the counter shows 1.
                            previous.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(pagina-1==0){
                                        v.setVisibility(View.INVISIBLE);
                                        next.setVisibility(View.VISIBLE);

                                    }
                                    pagina--;
                                    txt.setText(activity.getString(R.string.contador_paginas,pagina+1));
                                    next.setVisibility(View.VISIBLE);
                                    String url=carta.get(pagina);
                                    // Wraps the page image in a minimal HTML page whose style sets
                                    // the image to full width and centres it, then loads that
                                    // markup into the WebView.
                                    String htmlCode="<!DOCTYPE html>" +
                                            "<html>" +
                                            "  <head><style> " +
                                            ".center { "+
                                            "margin-left: auto; "+
                                            "margin-right: auto; "+
                                            "width: 100%; "+
                                            "}"+
                                            "</style></head><body ><img class=\"center\" src=\""+url+"\" alt=\"Smiley face\" >" +
                                            "</body></html>";

                                    web.loadDataWithBaseURL("", htmlCode, "text/html", "UTF-8","");
                                }
                            });

                            // Steps one page forward; moving onto the last index hides next.
                            // Example with 3 pages: at index 0, 0+1 is not 2 and next stays; at
                            // index 1, 1+1 equals 2, so next hides, pagina becomes 2 and the
                            // counter shows 3.
                            next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (pagina+1 ==carta.size() - 1) {
                                arg0.setVisibility(View.INVISIBLE);
                                previous.setVisibility(View.VISIBLE);
                            }
                            pagina++;

                            txt.setText(activity.getString(R.string.contador_paginas,pagina+1));
                            previous.setVisibility(View.VISIBLE);

                            String url=carta.get(pagina);
                            String htmlCode="<!DOCTYPE html>" +
                                    "<html>" +
                                    "  <head><style> " +
                                    ".center { "+
                                    "margin-left: auto; "+
                                    "margin-right: auto; "+
                                    "width: 100%; "+
                                    "}"+
                                    "</style></head><body ><img class=\"center\" src=\""+url+"\" alt=\"Smiley face\">" +
                                    "</body></html>";
                            web.loadDataWithBaseURL("", htmlCode, "text/html", "UTF-8","");

                        }
                    });


                    // The viewer opens with the first page, built the same way as in the button
                    // handlers.
                    String url=paginaOriginal;
                    String htmlCode="<!DOCTYPE html>" +
                            "<html>" +
                            "  <head><style> " +
                            ".center { "+
                            "margin-left: auto; "+
                            "margin-right: auto; "+
                            "width: 100%; "+
                            "}"+
                            "</style></head><body ><img class=\"center\" src=\""+url+"\" alt=\"Smiley face\" >" +
                            "</body></html>";
                    web.getSettings().setJavaScriptEnabled(true);
                    web.loadDataWithBaseURL("", htmlCode, "text/html", "UTF-8","");

                            // A new title-less dialog with a transparent window holds the viewer;
                            // it replaces the loader in the dialog field.
                            dialog = new android.app.Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                            // Copies the window's current attributes and sets width and height to
                            // match the parent, so the viewer fills the screen.
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                            dialog.setContentView(view2);
                    dialog.show();
                            // The attributes are applied after show.
                            dialog.getWindow().setAttributes(lp);} else {


                    // Shown when the reply had no pages, or parsing failed before the first page
                    // was added.
                    Toast toast = Toast.makeText(activity, "La carta no se encuentra disponible -- Arreglo Vacio"  , Toast.LENGTH_SHORT);
                    toast.show();
                        }




            }
    });

    }



    /**
     * Shows the loader and requests the branch menu. Success hands the raw reply to cargaDB;
     * failure rebuilds the list from the local tables and tells the user new products are not
     * available. id is final because both callbacks read it.
     */
    public void Menu(final String id){
		dialog.show();

    	final RequestParams params = new RequestParams();
    	params.put("tp","4");
		params.put("id_resp", id);
		params.put("movil","1");
		params.put("slug",slug_rest);
		params.put("apikey", Global.get_api_key());
		
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            super.onFailure(statusCode, headers, errorResponse, e);

                // On a failed request the menu comes from the local database, which cargaDB filled
                // at the last successful load.
                categorias=db.nombresCategoriasMenuSucursal(id);
                ArrayList<Object> productos = db.productosMenuSucursal(id);
                // Pairs the i-th category name with the i-th product list from the database, so
                // both queries must return groups in the same order and productos may not be
                // longer than categorias.
                for (int i = 0; i < productos.size(); i++) children.put(categorias.get(i), (ArrayList<Producto>) productos.get(i));
                // Same adapter setup as in cargaDB, built from the stored rows instead of the
                // reply.
                New_ExpandableAdapter mNewAdapter = new New_ExpandableAdapter(categorias,children,totalPedido, activity,Integer.parseInt(sucursal.getDelivery()),sucursal);
                mNewAdapter.setInflater(( LayoutInflater )activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) , fragment);

                lascategorias.setAdapter(mNewAdapter);

                dialog.dismiss();
                activity = (FragmentActivity) getActivity();
                Toast toast = Toast.makeText(act, "Nuevos productos no disponibles", Toast.LENGTH_LONG);
                toast.show();
            }

			@Override
			public void onSuccess(String response) {
                   cargaDB(id,response);


			}
		});
	}

    /**
     * Replaces the local menu cache with the reply and then builds the list. It reads the selected
     * office's payment methods, then each product's extras and options, the products and their
     * categories, inserting each into its table once. Products are then grouped by category into
     * children, the adapter is set, the loader closed and db closed.
     */
    public void cargaDB (String id, String response) {
        // Every table is dropped and recreated before the reply is parsed, so only this reply's
        // rows remain, and a reply that fails to parse leaves the tables empty.
        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categoria_producto");
        db.getWritableDatabase().execSQL("CREATE TABLE categoria_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT )");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS producto");
        db.getWritableDatabase().execSQL("CREATE TABLE producto (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,valor TEXT,descripcion TEXT,categoria_producto TEXT, FOREIGN KEY(categoria_producto) REFERENCES categoria_producto(id))");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sucursal_producto");
        db.getWritableDatabase().execSQL("CREATE TABLE sucursal_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,producto TEXT,sucursal TEXT)");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS extra");
        db.getWritableDatabase().execSQL("CREATE TABLE extra (id_extra INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,min TEXT,max TEXT,inc TEXT,show TEXT)");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS opcion");
        // Option ids are stored as the text idOpt;idConf built below, which keeps the same option
        // id apart across extras.
        db.getWritableDatabase().execSQL("CREATE TABLE opcion (id_opcion TEXT_TYPE PRIMARY KEY ,nombre TEXT,price_add TEXT,price_extra TEXT,included TEXT,defaultTxt TEXT,extra TEXT, FOREIGN KEY(extra) REFERENCES extra(id_extra))");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS extra_producto");
        db.getWritableDatabase().execSQL("CREATE TABLE extra_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,extra TEXT,producto TEXT)");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS extra_opcion");
        db.getWritableDatabase().execSQL("CREATE TABLE extra_opcion (id INTEGER PRIMARY KEY AUTOINCREMENT,extra TEXT,opcion TEXT)");

        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sucursal_forma_pago");
        db.getWritableDatabase().execSQL("CREATE TABLE sucursal_forma_pago (id INTEGER PRIMARY KEY AUTOINCREMENT,id_sucursal INTEGER,id_tpago INTEGER,tpago TEXT,icono TEXT)");


        // Clears the in-memory lists this method refills; new_SucPro and children are not cleared
        // here.
        categorias.clear();
        new_productos.clear();
        new_categorias.clear();

        // Ids already seen in this reply, so a product or category listed more than once is stored
        // and shown once.
        ArrayList<String>productoArray= new ArrayList<String>();
        ArrayList<String>categoriaArray= new ArrayList<String>();
        JSONArray jsProductos;
        Producto cProducto;
        try {
            JSONObject respuesta = new JSONObject(response);
            JSONArray resultados = respuesta.getJSONArray("results");
            JSONObject datos_sucursal = resultados.getJSONObject(0);
            jsProductos = datos_sucursal.getJSONArray("products");
            // office_sel names the key of the selected office inside offices; its fpago array
            // lists the payment methods, each inserted under that office's id_resp.
            String office_sel=datos_sucursal.getString("office_sel");
            JSONObject offices=datos_sucursal.getJSONObject("offices");
            JSONObject SucOffice=offices.getJSONObject( office_sel);
            JSONArray SucOfficeFPago=SucOffice.getJSONArray("fpago");
            for( int tp = 0 ; tp < SucOfficeFPago.length() ; tp++){
                JSONObject sucTPago=SucOfficeFPago.getJSONObject(tp);
                db.insertSucursalFormaPago(SucOffice.getInt("id_resp"),sucTPago.getInt("id"),sucTPago.getString("tpago"),sucTPago.getString("icon"));
            }
            // The branch's payment methods are read back from the table just filled, not taken
            // from the JSON.
            sucursal.setFormaspago(db.listaSucursalFormasPago(SucOffice.getString("id_resp")));
            List<SucursalFormaPago>LsFormasPago=sucursal.getFormaspago();
            // With no methods the label shows "Efectivo"; otherwise the names are joined with "/",
            // so Efectivo then Tarjeta gives "Efectivo/Tarjeta".
            if ( LsFormasPago.size()==0){
               lblPayMethod.setText("Efectivo") ;
            }else{
                String formas_pago="";
                for( int fp = 0 ; fp < LsFormasPago.size() ; fp++){
                    SucursalFormaPago cFormaPago=LsFormasPago.get(fp);
                    if (fp==0) {
                        formas_pago=formas_pago+cFormaPago.getTpago();
                    }else{
                        formas_pago=formas_pago+"/"+cFormaPago.getTpago();
                    }
                }
                lblPayMethod.setText(formas_pago) ;
            }

            if (jsProductos.length() > 0) {

                for (int p = 0; p <= jsProductos.length() - 1; p++) {
                    // These lists start fresh for each product, so duplicates are filtered only
                    // within one product: extras by name, options by their composite id.
                    ArrayList<String> extraArray = new ArrayList<String>();
                    ArrayList<String> opcionArray = new ArrayList<String>();
                    ArrayList<Extra> new_extras = new ArrayList<Extra>();

                    JSONObject producto = jsProductos.getJSONObject(p);

                    JSONArray extras=producto.getJSONArray("extra");
                    Extra cExtra;
                    Opcion cOpcion;
                    List<String>LsOpcion= new ArrayList<String>();
                    if(extras.length()>0){

                        for (int e=0;e<extras.length();e++){

                            JSONObject el_extra =extras.getJSONObject(e);
                            // The option object is keyed per option; names() gives those keys so
                            // each option can be read in turn.
                            JSONArray id_opciones =el_extra.getJSONObject("option").names();
                            JSONObject opciones =el_extra.getJSONObject("option");
                            ArrayList<Opcion> new_opciones = new ArrayList<Opcion>();

                            for ( int o=0;o<id_opciones.length();o++){
                                JSONObject laopcion= opciones.getJSONObject(id_opciones.get(o).toString());
                                // Example: idOpt "5" in the extra with idConf "12" gives the id
                                // "5;12".
                                String idOpcion=laopcion.getString("idOpt")+";"+el_extra.getString("idConf");
                                cOpcion = new Opcion(idOpcion,laopcion.getString("name"),laopcion.getString("price_add"),laopcion.getString("price_extra"),laopcion.getString("included"),laopcion.getString("default") );
                                if (!opcionArray.contains(idOpcion)) {
                                    opcionArray.add(idOpcion);
                                    new_opciones.add(cOpcion);
                                    // Builds one record of seven single-quoted fields joined by
                                    // "==": id, name, price_add, price_extra, included, default,
                                    // and the extra's idConf.
                                    LsOpcion.add("'"+idOpcion+"'"+"=="+"'"+laopcion.getString("name")+"'"+"=="+"'"+ laopcion.getString("price_add")+"'"+"=="+  "'"+laopcion.getString("price_extra")+"'"+"=="+"'"+laopcion.getString("included") +"'" +"=="+ "'"+laopcion.getString("default")+"'"+"=='"+el_extra.getString("idConf")+"'");
                                }
                            }

                            String nExtra=el_extra.getString("name");
                            cExtra = new Extra(el_extra.getString("idConf"),nExtra,el_extra.getString("min"),el_extra.getString("max"),el_extra.getString("inc"),el_extra.getString("show"),new_opciones);
                            // A new extra name is inserted into extra with a link from its idConf
                            // to this product. A later extra with the same name on the same
                            // product is skipped, though its options were already added to
                            // LsOpcion above.
                            if (!extraArray.contains(nExtra)) {
                                extraArray.add(nExtra);
                                new_extras.add(cExtra);
                                db.insertExtra(el_extra.getString("idConf"), nExtra, el_extra.getString("min"), el_extra.getString("max"), el_extra.getString("inc"), el_extra.getString("show"));
                                db.insertExtraProducto(el_extra.getString("idConf"), producto.getString("id_product"));
                            }

                        }
                    }
                    // All options of the product are written with one insertOpcionArray call,
                    // using the records built above.
                    if (LsOpcion.size()>0){
                        db.insertOpcionArray(LsOpcion);
                    }
                    String cat = producto.getString("category_name");
                    String nProducto=producto.getString("name");
                    String idCat=producto.getString("category_id");
                    String idPro=producto.getString("id_product");
                    String dePro=producto.getString("desc");
                    // The product keeps its category id, which the grouping loop below matches
                    // against.
                    cProducto = new Producto(idPro,nProducto, producto.getString("val"), producto.getString("category_id"),dePro);
                    cProducto.setExtras(new_extras);
                    SucursalProducto cSucPro=new SucursalProducto(id,idPro);


                    // The first occurrence of a product id wins; the branch link row is inserted
                    // with it.
                    if (!productoArray.contains(idPro)) {
                        productoArray.add(idPro);
                        new_productos.add(cProducto);
                        new_SucPro.add(cSucPro);
                        db.insertProducto(idPro, nProducto, producto.getString("val"), idCat, dePro);
                        db.insertSucursalProducto(id, idPro);
                    }

                    // A category is recorded with the name it has at its first product; a later
                    // product with the same id and another name does not change it.
                    if (!categoriaArray.contains(idCat)) {
                        categoriaArray.add(idCat);
                        categorias.add(cat);
                        Categoria cCat = new Categoria( cat,idCat);
                        new_categorias.add(cCat);
                        db.insertCategoriaProducto(idCat, cat);
                    }

                }
            }


            // For each category in first-seen order, collects the products whose category id
            // matches; a category with no product gets no entry. The scan costs categories times
            // products comparisons.
            for (int i = 0; i < categorias.size(); i++) {
                ArrayList<Producto>cProductos= new ArrayList<Producto>();
                String idCat=new_categorias.get(i).getId();
                String cCat=new_categorias.get(i).getNombre();
                for ( int n = 0; n < new_productos.size();n++){
                    Producto temp=new_productos.get(n);
                    String idCatPro = temp.getCategoryid();


                    if (idCat.equals(idCatPro)){
                        cProductos.add(temp);
                    }

                }
                if (cProductos.size()>0){
                    children.put(cCat,cProductos);
                }
            }
            // This parse relies on the "0" stored in onCreateView for the non-numeric delivery
            // words.
            // The activity kept at onCreateView, since the user may have left the screen before the
            // reply came.
            New_ExpandableAdapter mNewAdapter = new New_ExpandableAdapter(categorias,children,totalPedido, activity, Integer.parseInt(sucursal.getDelivery()),sucursal);
            mNewAdapter.setInflater(( LayoutInflater )activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) , fragment);
            lascategorias.setAdapter(mNewAdapter);

            // Disabled transcript mode keeps the list from scrolling itself to the bottom when its
            // data changes.
            lascategorias.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

            // The loader closes only after the adapter is in place.
            dialog.dismiss();

            // Waits 500 ms after the adapter is set, then scrolls the menu back to the top on the
            // UI thread.
            Runnable expandTimer = new Runnable() {
                public void run() {

                    menuScroll.scrollTo(0, 0);
                }
            };
            menuScroll.postDelayed(expandTimer, 500);


        } catch (JSONException e) {
            // On a parse error the adapter is not set and the loader is closed; the tables stay as
            // recreated above.
            Log.e("JSONException",e.toString());
            dialog.dismiss();
        }

        // db is closed after every load, whether or not parsing succeeded.
        db.close();
    }
}
