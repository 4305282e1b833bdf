/*
 * Lists order products read-only, showing each product's name, its price after a "$" prefix and a
 * quantity of 1.
 */
package Adapter;

import Model.CustomTextSemiBold;
import Model.Producto;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renridex.R;

import java.util.ArrayList;

public class PedidoListAdapter extends BaseAdapter {

	private Context context;
	private Activity main;
	private ListView mDrawerList;
	/**
	 * The list passed to the constructor replaces this empty one and is kept by reference.
	 */
	ArrayList<Producto>detalle = new ArrayList<Producto>();
	RenridexDbHelper db;

	public PedidoListAdapter(Context context, Activity a,ArrayList<Producto> d) {
		this.context = context;
		main = a;
		db = new RenridexDbHelper(context);
		detalle = d;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when no recycled row is given. Every field is then rewritten,
		// so a recycled row shows no stale data.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_detalle_item, null);
		}
			CustomTextSemiBold nombre = (CustomTextSemiBold) convertView.findViewById(R.id.nombre);
			CustomTextSemiBold precio = (CustomTextSemiBold) convertView.findViewById(R.id.precio);
			CustomTextSemiBold cantidad = (CustomTextSemiBold) convertView.findViewById(R.id.cantidad);

			nombre.setText(detalle.get(position).getNombre());
			precio.setText(" $  "+ detalle.get(position).getValor());
			// Quantity is always shown as 1, because each element of detalle is drawn as a single
			// unit.
			cantidad.setText("1");

		return convertView;
	}

	@Override
	public int getCount() {
		return detalle.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the product itself, unlike getItemId, which returns the position.
		return detalle.get(arg0);
	}

}
