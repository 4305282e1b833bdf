/*
 * Fills drawer_detalle_item rows from a list of Detalle, showing each entry's name, its price
 * after a "$  " prefix, and its quantity.
 */
package Adapter;

import Model.CustomTextSemiBold;
import Model.Detalle;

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

public class DetalleListAdapter extends BaseAdapter {
	
	private ListView mDrawerList;
    private Context context;
    private Activity main;
    RenridexDbHelper db;
    /**
     * The constructor replaces this empty list with its argument. The adapter keeps the caller's
     * list by reference, so later changes to it appear after notifyDataSetChanged.
     */
    ArrayList<Detalle> detalle = new ArrayList<>();
    
	
	public DetalleListAdapter(Context context, Activity a, ArrayList<Detalle> detalle) {
        this.context = context;
        main = a;
		db = new RenridexDbHelper( context );
		this.detalle = detalle;
    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView recycles rows. The three text views are looked up again on every bind, and
		// each bind overwrites all three, so no stale text remains.
		if(convertView==null)
		{LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.drawer_detalle_item, null);
		}
		
		CustomTextSemiBold nombre= (CustomTextSemiBold)convertView.findViewById(R.id.nombre);
		
		CustomTextSemiBold precio= (CustomTextSemiBold)convertView.findViewById(R.id.precio);
		CustomTextSemiBold cantidad= (CustomTextSemiBold)convertView.findViewById(R.id.cantidad);
		
		nombre.setText(detalle.get(position).getNombre());
		
		precio.setText("$  "+ detalle.get(position).getPrecio());
		
		cantidad.setText(detalle.get(position).getCantidad());
		
		
		return convertView;
	}
	
	


	@Override
	public int getCount() {
		return detalle.size();
	}

	@Override
	public Object getItem(int arg0) {
		return detalle.get(arg0);
	}

}
