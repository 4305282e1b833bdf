package Adapter;

import Model.Categoria;
import Model.CustomTextBold;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.renridex.R;

import java.util.ArrayList;

/**
 * One group per category; the children of group i are the subcategories in children.get(i) (an
 * ArrayList<Categoria>, as RenridexDbHelper.listasubCategorias builds it, one list per category in
 * the same order as listaCategorias). Child rows are drawn, and open SubRestauranteFragment, as in
 * BuscarListAdapter.
 */
public class BuscarExpandableAdapter extends BaseExpandableListAdapter {
	public ArrayList<Categoria> groupItem = new ArrayList<Categoria>();
	public ArrayList<Object> children = new ArrayList<Object>();
	public LayoutInflater minflater;
	public Fragment activity;
	Activity a;

	public BuscarExpandableAdapter(Activity a) {
		this.a = a;
	}

	public void setInflater(LayoutInflater mInflater, Fragment act) {
		this.minflater = mInflater;
		activity = act;
	}

	public void setGroupItem(ArrayList<Categoria> groupItem) {
		this.groupItem = groupItem;
		notifyDataSetChanged();
	}

	public void setChildren(ArrayList<Object> children) {
		this.children = children;
		notifyDataSetChanged();
	}

	/** listasubCategorias gives null when there is no category at all. */
	@SuppressWarnings("unchecked")
	private ArrayList<Categoria> subcategorias(int groupPosition) {
		if (children == null || groupPosition >= children.size()) {
			return new ArrayList<Categoria>();
		}
		return (ArrayList<Categoria>) children.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return subcategorias(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The third part of the row's tag is the category name, which SubRestauranteFragment shows
		// as the title of a search.
		return new BuscarListAdapter(a, subcategorias(groupPosition), groupItem.get(groupPosition).getNombre())
				.getView(childPosition, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return subcategorias(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupItem.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupItem.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.drawer_buscar_group_item, null);
		}
		CustomTextBold nombre = (CustomTextBold) convertView.findViewById(R.id.lblCategoriaBuscar);
		nombre.setText(groupItem.get(groupPosition).getNombre());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
