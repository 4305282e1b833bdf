/*
 * Feeds a grid with restaurants and, on a tap, opens a dialog with the tapped restaurant's
 * branches. The list can grow a page at a time through addData or be swapped through setData, and
 * both make the grid redraw. mostrarSucursales reads the restaurant's details and branches through
 * the database helper and hands the branches to an ExpandablePopupAdapter inside an AlertDialog.
 * That dialog is stored in Global.
 */
package Adapter;

import Model.CustomText;
import Model.CustomTextCursive;
import Model.Restaurante;
import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renridex.ExpandableHeightExpandableList;
import com.renridex.Global;
import com.renridex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of restaurants, each cell a logo and a name. Tapping a cell opens the popup of the
 * restaurant's branches, as a tap on a banner does (BannersAdapter).
 */
public class SubCategoriaGridAdapter extends BaseAdapter {

	/**
	 * setData replaces this list rather than copying the new one, so later addData calls append to
	 * the list the caller passed in.
	 */
	private ArrayList<Restaurante> restaurantes;
	private Activity activity;
	private RenridexDbHelper db;

	public SubCategoriaGridAdapter(ArrayList<Restaurante> restaurantes, Activity activity) {
		this.restaurantes = restaurantes;
		this.activity = activity;
		// One helper serves every tap; mostrarSucursales calls close on it after each lookup,
		// whether or not a dialog opened.
		this.db = new RenridexDbHelper(activity);
	}

	/** Appends one page of results. */
	public void addData(ArrayList<Restaurante> nuevos) {
		// An empty page adds nothing but still triggers a redraw; ArrayList.addAll throws on a
		// null argument.
		restaurantes.addAll(nuevos);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<Restaurante> nuevos) {
		restaurantes = nuevos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return restaurantes.size();
	}

	@Override
	public Object getItem(int position) {
		return restaurantes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.grid_subcategoria_item, null);
		}
		final Restaurante rest = restaurantes.get(position);
		ImageView logo = (ImageView) convertView.findViewById(R.id.imgVRestLogo);
		// Picasso rejects an empty path, so a restaurant without logo shows the placeholder.
		if (rest.getLogo() != null && !rest.getLogo().equals("")) {
			Picasso.with(activity.getApplicationContext()).load(rest.getLogo()).error(R.drawable.noimageapp).into(logo);
		} else {
			logo.setImageResource(R.drawable.noimageapp);
		}
		((CustomText) convertView.findViewById(R.id.lblRestName)).setText(rest.getNombre());
		// The listener is set again on every bind, so a recycled cell opens the restaurant now at
		// its position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mostrarSucursales(rest.getId());
			}
		});
		return convertView;
	}

	/** Same flow as the click of BannersAdapter: nothing opens when the restaurant has no branch. */
	private void mostrarSucursales(String id) {
		Restaurante cRestInfo = db.informacionRestaurante(id);
		ArrayList<Sucursal> LsSucs = db.nombresSucursalesPorRestaurante(id);
		if (LsSucs.size() > 0) {
			// The popup has a single group titled "Sucursales" whose children are the branches;
			// expandGroup(0) below opens it.
			ArrayList<String> padres = new ArrayList<String>();
			padres.add("Sucursales");
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_sucursales, null);
			ImageView imagen = (ImageView) view.findViewById(R.id.restIcon);
			if (cRestInfo.getLogo() != null && !cRestInfo.getLogo().equals("")) {
				Picasso.with(activity.getApplicationContext()).load(cRestInfo.getLogo()).into(imagen);
			}
			((CustomTextCursive) view.findViewById(R.id.welcomeTxt)).setText("Bienvenidos a " + cRestInfo.getNombre());
			ExpandablePopupAdapter mNewAdapter = new ExpandablePopupAdapter(padres, LsSucs, activity, cRestInfo.getLogo(), cRestInfo.getSlug());
			mNewAdapter.setInflater(inflater);
			ExpandableHeightExpandableList lista = (ExpandableHeightExpandableList) view.findViewById(R.id.sucursalesDropDown);
			lista.setAdapter(mNewAdapter);
			lista.setExpanded(true);
			lista.expandGroup(0);
			AlertDialog alert = new AlertDialog.Builder(activity).setView(view).show();
			// Keeping the dialog in Global lets other code reach it after this method returns.
			Global.setAlert(alert);
		}
		db.close();
	}
}
