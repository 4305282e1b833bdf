/*
 * Lists subcategories, each with an icon and a name. The image container and the title container
 * carry the same tag, "name;slug;categoria", and both use this adapter as their click listener. A
 * click builds a SubRestauranteFragment named with that tag. It records the fragment as the
 * current one in Global and as the only entry in Main's fragment list, then replaces the content
 * of frame_container.
 */
package Adapter;

import Model.Categoria;
import Model.CustomText;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renridex.Global;
import com.renridex.Main;
import com.renridex.R;
import com.renridex.SubRestauranteFragment;

import java.util.ArrayList;
import java.util.List;

public class BuscarListAdapter extends BaseAdapter implements View.OnClickListener{

	
	private Context context;

	private Activity activity;
	private ArrayList<Categoria> subcategorias;
	private boolean isInternational;
	private String categoria;

	public BuscarListAdapter(Activity a, ArrayList<Categoria> subcategorias, String categoria) {
		this.activity = a;
		this.context = a.getApplicationContext();
		this.subcategorias = subcategorias;
		this.categoria = categoria;
	}

	@Override
	public int getCount() {
		return subcategorias.size();
	}

	@Override
	public Object getItem(int position) {
		return subcategorias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_subcategoria_list_item, null);
		}

		Resources resources = this.context.getResources();
		LinearLayout contenedorImagen = (LinearLayout) convertView.findViewById(R.id.contenedorImagenSubCategoria);
		LinearLayout contenedorTitulo = (LinearLayout) convertView.findViewById(R.id.contenedorTituloSubCategoria);
		
		CustomText titulo = (CustomText) convertView.findViewById(R.id.tituloSubCategoria);
		titulo.setText(subcategorias.get(position).getNombre());
		// The tag joins three fields with semicolons. For example, name "Pizza", slug "pizza" and
		// categoria "comida" give "Pizza;pizza;comida".
		contenedorTitulo.setTag(subcategorias.get(position).getNombre()+";"+subcategorias.get(position).getSlug()+";"+categoria);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iconSubcategoria);
		// The icon is looked up by drawable resource name at bind time. getIdentifier returns 0
		// when no drawable has that name.
		icon.setImageResource(resources.getIdentifier(subcategorias.get(position).getIcon(), "drawable", context.getPackageName()));
		contenedorImagen.setTag(subcategorias.get(position).getNombre()+";"+subcategorias.get(position).getSlug()+";"+categoria);
		
		contenedorImagen.setOnClickListener(this);
		contenedorTitulo.setOnClickListener(this);


		return convertView;
	}
	
	public void onClick(View v) {
		SubRestauranteFragment fragment = new SubRestauranteFragment();
		// Because the tag carries all three fields, one listener serves both containers in every
		// row.
		fragment.setName(v.getTag().toString());
		Global.setCFragment("SubRestauranteFragment()");
		    // The new list holds only this fragment, so whatever Main held before is replaced.
		    List<Fragment> LsFragments = new ArrayList<Fragment>();
	        LsFragments.add(fragment);
	        Main.setLsFragments(LsFragments);

		    FragmentManager fragmentManager = activity.getFragmentManager();
			// commit() schedules the replacement rather than running it immediately.
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
		
	}
}
