/*
 * Shows a menu of products grouped by category in an expandable list, with each group row showing
 * a category name and each child row showing a product with an add button. Adding writes to the
 * local database cart: it makes sure a cart row exists, copies the product into the cart through
 * buscarProducto, links it to the branch and writes the recomputed order total into the shared
 * total view. A product with extras instead opens a dialog that lists its extras through
 * AdicionalesAdapter. The options chosen there sit in a temporary table that the dialog's own add
 * button turns into cart entries and then clears. setInflater must be called before any row is
 * drawn, because rows inflate with minflater and toasts use that fragment's activity.
 */
package Adapter;

import Model.Auxiliar;
import Model.CustomText;
import Model.CustomTextBold;
import Model.Extra;
import Model.Producto;
import Model.Sucursal;
import Model.Temporal;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.renridex.ExpandableHeightExpandableList;
import com.renridex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class New_ExpandableAdapter extends BaseExpandableListAdapter{

	public LayoutInflater minflater;
	public Fragment activity;
	/**
	 * Keyed by the category names in categorias. Each name must have an entry, or getChildrenCount
	 * and getChildView fail on a null list.
	 */
	public Map<String, ArrayList<Producto>> children = new HashMap<String, ArrayList<Producto>>();
	public ArrayList<String> categorias;
	/**
	 * Products of the group bound most recently. Click listeners read product data from view tags,
	 * not from this field.
	 */
	public ArrayList<Producto> tempChild;
	CustomTextBold totalPedido;
	RenridexDbHelper db;
	New_ExpandableAdapter adapter;
	Activity a;
	/**
	 * Branch id that scopes every cart link and total query made by this adapter.
	 */
	String id_sucursal;
	Sucursal sucursal;

	/**
	 * sucursal must not be null, because its id is read here. The lists are kept by reference, not
	 * copied.
	 */
	public New_ExpandableAdapter(ArrayList<String> grList,Map<String, ArrayList<Producto>> childItem,CustomTextBold total,Activity act,int delivey,Sucursal sucursal){
		categorias = grList;
		children = childItem;
		totalPedido = total;
		db = new RenridexDbHelper(act);
		adapter = this;
		a = act;
		id_sucursal = sucursal.getId();
		this.sucursal = sucursal;
	}
	public void setInflater(LayoutInflater mInflater,Fragment act) {
		this.minflater = mInflater;
		activity = act;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Each row looks up its product list by the category name at its group position.
		String cCat = categorias.get(groupPosition);  
		tempChild = children.get(cCat);
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.drawer_menu_list_item, null);

		}

		CustomTextBold nombre = (CustomTextBold) convertView.findViewById(R.id.nombreProducto);
		CustomTextBold valor = (CustomTextBold) convertView.findViewById(R.id.valorProducto);
		CustomText desc = (CustomText) convertView.findViewById(R.id.descProducto);
		anadirBtn = (CustomText) convertView.findViewById(R.id.anadirBtn);
		// A product without extras is added straight to the cart. The tag carries the product id
		// to the listener so that it does not depend on row state that changes when the row is
		// recycled.
		if (tempChild.get(childPosition).getExtras().size()==0) {
			anadirBtn.setTag(tempChild.get(childPosition).getId());
			anadirBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// A constraint failure is logged and treated as the cart already existing, so
					// the add carries on.
					try {
						db.insertCarrito();
					}
					catch (SQLiteConstraintException e) {
						Log.e("setOnClickListener", "Carrito ya creado");
					}

					// buscarProducto copies the product into the cart's product table. A
					// constraint failure there means the product is already stored.
					try {
						buscarProducto(arg0.getTag().toString());
					}
					catch (SQLiteConstraintException e) {
						Log.e("setOnClickListener", "Producto ya creado");
					}

					// Resolves the database record for the product. It is then linked to the
					// branch as one unit, and the empty last argument means no extra option.
					String idRegistro = db.buscarProductoId(arg0.getTag().toString());


					db.insertCarritoProductoCarrito("1",idRegistro,id_sucursal,"");

					// The total is the sum of entries without extras and entries with extras. For
					// example, 8000 and 1000 show "$ 9000".
					int calculo_pedido = db.calculoPedido(id_sucursal);

					calculo_pedido += db.calculoPedidoConExtra(id_sucursal);

					totalPedido.setText("$ "+ Integer.toString(calculo_pedido));
					Toast toasts = Toast.makeText(activity.getActivity(), "Añadido al carrito",Toast.LENGTH_LONG); 
					toasts.show(); 


				}

			});
		}else{
			// The tag pairs the extras with the product id, and the dialog needs both.
			Auxiliar aux = new Auxiliar(tempChild.get(childPosition).getExtras(),tempChild.get(childPosition).getId());
			anadirBtn.setTag(aux);
			anadirBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Auxiliar aux = (Auxiliar) v.getTag();
					
					// Choices left by a dialog closed without "añadir" must not reach this product.
					db.limpiarTemporal();
					
					final ArrayList<Extra> extras = aux.getExtras();
					
					// Holds one options entry per extra, in the same order as extras, so
					// AdicionalesAdapter can match each group to its options.
					ArrayList<Object> opciones = new ArrayList<Object>();
					for (int i = 0; i <= extras.size()-1; i++) {
						opciones.add(extras.get(i).getOpciones());
					}
					AlertDialog.Builder adicionales = new AlertDialog.Builder(a);
					
					LayoutInflater inflater = (LayoutInflater) a.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.adicionales,null);
					
					// This button lives in the dialog's own inflated layout, so sharing the id
					// with the row button causes no clash.
					CustomText anadir = (CustomText) view.findViewById(R.id.anadirBtn);
					anadir.setTag(aux);
					
					anadir.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// alert is assigned when the dialog is shown at the end of the outer
							// click, so it is already set by the time this button can be tapped.
							alert.dismiss();
							Auxiliar aux  = (Auxiliar) arg0.getTag();
							try {
								db.insertCarrito();
							}
							catch (SQLiteConstraintException e) {
								System.out.println("Carrito ya creado");
							}

							try {
								buscarProducto(aux.getProducto());
							}
							catch (SQLiteConstraintException e) {
								System.out.println("Producto ya creado");
							}

							// The base product is linked once with no option, and each chosen
							// option then adds its own rows against the same record.
							idRegistroG = db.buscarProductoId(aux.getProducto());
							
							db.insertCarritoProductoCarrito("1",idRegistroG,id_sucursal,"");
							ArrayList<Temporal> temporal = db.temporal();
							for(int i=0; i <temporal.size(); i++){
								
								// Counts are stored as strings, so a value that is not numeric
								// throws NumberFormatException here.
								int cantidad = Integer.parseInt(temporal.get(i).getCantidad());
								
								// A count above one adds that many rows for the option: a count of
								// 3 gives three rows with that option id. A count of 1 adds one
								// row, and 0 or less adds nothing.
								if (cantidad>1) {
									for (int o = 0; o < cantidad; o++) {
										try {
											buscarProducto(aux.getProducto());
										}
										catch (SQLiteConstraintException e) {
											Log.e("Adicionales", "Producto ya creado");
										}
										try {
											// Links the option to the product record. A constraint
											// failure is logged as the extra already existing.
											db.buscarOpcion(temporal.get(i).getId(),idRegistroG);
										}
										catch (SQLiteConstraintException e) {
											Log.e("Adicionales", "extra ya creado");
										}
										db.insertCarritoProductoCarrito("1",idRegistroG,id_sucursal,temporal.get(i).getId());
									}
								}else if( cantidad == 1 ){
									try {
										buscarProducto(aux.getProducto());
									}
									catch (SQLiteConstraintException e) {
										System.out.println("Producto ya creado");
									}
									try {
										db.buscarOpcion(temporal.get(i).getId(),idRegistroG);
									}
									catch (SQLiteConstraintException e) {
										System.out.println("extra ya creado");
									}
									db.insertCarritoProductoCarrito("1",idRegistroG,id_sucursal,temporal.get(i).getId());
								}
							}
							
							int calculo_pedido = db.calculoPedidoConExtra(id_sucursal);
							calculo_pedido += db.calculoPedido(id_sucursal);
							totalPedido.setText("$ "+Integer.toString(calculo_pedido));
							Toast toasts = Toast.makeText(activity.getActivity(), "Añadido al carrito",Toast.LENGTH_LONG); 
							toasts.show();

							
							// Clears the chosen options so the next dialog starts empty.
							db.limpiarTemporal();
							db.close();
						}
					});
					
					ExpandableHeightExpandableList lista = (ExpandableHeightExpandableList) view.findViewById(R.id.listaAdicionales);
					lista.setExpanded(true);
					
					// Returning true consumes the group click, so groups cannot collapse. Because
					// every group is expanded below, all option lists stay open.
					lista.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView arg0, View arg1,
								int arg2, long arg3) {
							return true;
						}
					}); 

					AdicionalesAdapter mNewAdapter = new AdicionalesAdapter(extras,opciones,a);
					mNewAdapter.setInflater((LayoutInflater) a.getSystemService (Context.LAYOUT_INFLATER_SERVICE), activity);
					lista.setAdapter(mNewAdapter);
					
					// Runs from 1 to the group count and expands position minus one, which covers
					// groups 0 through count minus 1.
					for(int position = 1; position <= mNewAdapter.getGroupCount(); position++)
						lista.expandGroup(position - 1);
					
					
					adicionales.setView(view);
					// show returns the dialog, which is kept so the dialog's add button can
					// dismiss it.
					alert = adicionales.show();
					
				}
				
				
			});
		}   
		// The texts are set after either branch, so every row gets them whether or not the product
		// has extras.
		nombre.setText(tempChild.get(childPosition).getNombre());
		valor.setText("$ "+tempChild.get(childPosition).getValor());
		desc.setText(tempChild.get(childPosition).getDescripcion());
		
		// When getAbierto is "0", the button is greyed and its listener is replaced. Only the last
		// listener set stays active, so a closed branch only shows a message.
		if (sucursal.getAbierto().equals("0")) {
			anadirBtn.setBackgroundColor(Color.parseColor("#c1c1c1"));
			anadirBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Toast toasts = Toast.makeText(activity.getActivity(), "Este restaurante se encuentra cerrado",Toast.LENGTH_LONG); 
					toasts.show();
					
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String cCat = categorias.get(groupPosition);  
		return children.get(cCat).size();
		
	}
	/**
	 * Holds the button of the most recently bound row. The listeners act on the view passed to
	 * them instead.
	 */
	CustomText anadirBtn;

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return categorias.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = minflater.inflate(R.layout.drawer_categoria_list_item, null);
		}
		CustomText titulo = (CustomText) convertView.findViewById(R.id.categoria_menu);
		titulo.setText(categorias.get(groupPosition).toString());
		return convertView;


	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2,
			int arg3, long arg4) {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Child rows cannot be selected, so actions only come through each row's add button.
		return false;
	}

	/**
	 * Scans every category for products whose id equals id and inserts each match into the cart's
	 * product table. productosArray ensures that a product listed under two categories is inserted
	 * once per call. No match inserts nothing.
	 */
	public void buscarProducto(String id){

		ArrayList<String> productosArray = new ArrayList<String>();

		for (int i=0; i<categorias.size(); i++){

			String cCat = categorias.get(i);  
			ArrayList<Producto> tempP = children.get(cCat);

			for (int jj=0; jj<tempP.size(); jj++){

				Producto temp = tempP.get(jj);
				String idPro = temp.getId();
				String noPro = temp.getNombre();
				String vaPro = temp.getValor();


				if(idPro.equals(id) && ! productosArray.contains(idPro)){


					productosArray.add(idPro);
					db.insertProductoCarrito(idPro,noPro,vaPro);

				}   
			} 
		}
	}
	/**
	 * Record id of the product most recently added through the extras dialog.
	 */
	String idRegistroG;
	AlertDialog alert;
}
