/*
 * Shows order lines in one of two modes, chosen by the constructor used. With the first
 * constructor, flag stays false: rows come from detalle, and each price adds the entry's extras
 * read from the database. In that mode the trash button deletes the entry from the database and
 * the list, then rewrites the subtotal and total. With the second constructor, flag is true: rows
 * come from productos with their own price and quantity, and the trash button does nothing.
 * getCount, getItem and getView all branch on flag, so only the list for the active mode is read.
 */
package Adapter;

import Model.AwsomeFont;
import Model.CustomTextSemiBold;
import Model.Producto;
import Model.Producto_vap;
import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renridex.ExpandableHeightList;
import com.renridex.R;

import java.util.ArrayList;

public class PedidoListAdapterDomicilio extends BaseAdapter {

	private Context context;
	private Activity main;
	private ListView mDrawerList;
	ArrayList<Producto>detalle = new ArrayList<Producto>();
	ArrayList<Producto_vap>productos = new ArrayList<Producto_vap>();
	RenridexDbHelper db;
	ExpandableHeightList lista;
	CustomTextSemiBold total; 
	CustomTextSemiBold subtotal;
	Sucursal sucursal;
	PedidoListAdapterDomicilio adapter;

	/**
	 * Set to true only by the second constructor, and it selects which list every method reads.
	 */
	boolean flag = false;
	/**
	 * Set only by the second constructor. The first mode reads the branch id through
	 * sucursal.getId() instead.
	 */
	String id_sucursal;


	public PedidoListAdapterDomicilio(Context context, Activity a,ArrayList<Producto> detalle,ExpandableHeightList lista,CustomTextSemiBold subtotal,CustomTextSemiBold total,Sucursal sucursal) {
		this.context = context;
		main = a;
		db = new RenridexDbHelper(context);
		this.detalle = detalle;
		this.lista = lista;
		this.total = total;
		this.subtotal = subtotal;
		this.sucursal = sucursal;
		adapter = this;
	}
	/**
	 * This constructor leaves sucursal null and detalle empty. Because flag is true, neither is
	 * read, since every use of them sits on the false branch. It takes total before subtotal.
	 */
	public PedidoListAdapterDomicilio(Context context, Activity a,ArrayList<Producto_vap> productos,ExpandableHeightList lista,CustomTextSemiBold total,CustomTextSemiBold subtotal,String id_sucursal) {
		this.context = context;
		main = a;
		db = new RenridexDbHelper(context);
		this.lista = lista;
		this.total = total;
		this.productos = productos ;
		this.subtotal = subtotal;
		this.id_sucursal =id_sucursal ;
		adapter = this;
		flag = true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_detalle_item_domicilio, null);
		}
		CustomTextSemiBold nombre = (CustomTextSemiBold) convertView.findViewById(R.id.nombre);
		CustomTextSemiBold precio = (CustomTextSemiBold) convertView.findViewById(R.id.precio);
		CustomTextSemiBold cantidad = (CustomTextSemiBold) convertView.findViewById(R.id.cantidad);
		AwsomeFont trash = (AwsomeFont) convertView.findViewById(R.id.trash);

		// Recycled rows must point at their current position
		trash.setTag(position);

		// A new listener replaces the old one on every bind, and it reads the position from the
		// tag at click time.
		trash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!flag) {
					// The database row is deleted by its cart id before the list element at the
					// same index is removed. eliminar then redraws the list, so the remaining rows
					// get new positions and tags.
					db.deleteItemCarrito(detalle.get(Integer.parseInt(arg0.getTag().toString())).getId_carrito());
					detalle.remove(Integer.parseInt(arg0.getTag().toString()));
					eliminar();
					// The subtotal is read back from the database, so it already excludes the
					// deleted entry.
					Integer SubTotal = db.calculoPedido(sucursal.getId())+db.calculoPedidoConExtra(sucursal.getId());
					subtotal.setText("$ "+SubTotal);
					// An empty cart shows a total of 0 without the delivery fee. Otherwise total
					// is delivery plus the subtotal less the branch discount, as the checkout
					// computes it. With delivery "2000", products 8000, extras 1000 and no
					// discount, the subtotal is 9000 and the total 11000.
					if (SubTotal==0) {
						total.setText("$ 0");
					} else {
						total.setText("$ "+ Integer.toString(Integer.parseInt(sucursal.getDelivery()) + SubTotal - (SubTotal * sucursal.getDescuento()) / 100));
					}
					
				}
			}
		});

		if (!flag) {
			nombre.setText(detalle.get(position).getNombre());
			// The row price is the product value plus the extras stored for that cart entry. For
			// example, "8000" with 1000 in extras shows "$ 9000". This local total hides the field
			// of the same name.
			int total = Integer.parseInt(detalle.get(position).getValor())+ db.calculoPedidoConExtraPorProducto(sucursal.getId(),detalle.get(position).getId_carrito()); 
			precio.setText(" $  "+ total);
			cantidad.setText("1");
		}else{
			nombre.setText(productos.get(position).getNombre());
			precio.setText(" $  "+ productos.get(position).getPrecio());
			// In this mode the quantity comes from the line itself, not a fixed 1.
			cantidad.setText(productos.get(position).getCantidad());
		}

		return convertView;
	}
	
	/**
	 * Asks the list to rebind its rows after detalle has changed.
	 */
	public void eliminar(){
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return !flag ? detalle.size() : productos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return !flag ? detalle.get(arg0) : productos.get(arg0);
	}

}
