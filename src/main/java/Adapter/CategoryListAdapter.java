package Adapter;

import Model.CustomText;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renridex.Global;
import com.renridex.R;
import com.renridex.SubRestauranteFragment;

public class CategoryListAdapter {

	private Context context;
	private int cont = 0;
	private boolean isInternational;
	private int sub = 0;
	LinearLayout todo;
	Activity activity;
	LayoutInflater mInflater;
	View v;

	public CategoryListAdapter(Context context, LinearLayout todo, Activity a) {
		this.todo = todo;
		this.context = context;
		activity = a;
	}
	
	public View getView(View convertView, String tittle, boolean flag) {
		if (convertView == null) {
			// cont counts only inflated rows and starts at 1. A convertView passed in keeps its
			// own id and tag.
			cont+=1;
			// mInflater is set only here, so the click handler relies on at least one row having
			// been inflated by this object.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_category_item, null);
			convertView.setId(cont);
			convertView.setTag("notUsed");
			v=convertView;
		}

		ImageView view = (ImageView) convertView.findViewById(R.id.icon);

		CustomText txtTitle = (CustomText) convertView.findViewById(R.id.title);
		if (flag)
		{
			

			// Toggles an extra row below the item: added on first click, removed on the next
			convertView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The tag "used" means the extra row currently sits right after this
							// one.
							if(!arg0.getTag().equals("used"))
							{	
								View rootView = mInflater.inflate(R.layout.paises,  null);
								rootView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Fragment fragment = new SubRestauranteFragment();
								          FragmentManager fragmentManager = activity.getFragmentManager();
								          Global.setCFragment("SubRestauranteFragment()");
								          fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
										
									}
								});
								todo.addView(rootView,todo.indexOfChild(arg0)+1);
								arg0.setTag("used");

							}
							else
							{
								// Removal assumes the extra row is still the next child. Any view
								// inserted between them would be removed instead.
								todo.removeViewAt(todo.indexOfChild(arg0)+1);
								arg0.setTag("notUsed");
							}
						}
					});
		}
		txtTitle.setText(tittle);
		return convertView;

	}



}
