/*
 * Shows one group per Extra, and each group has exactly one child row. The child's layout depends
 * on the extra's show value: "0" gives an options spinner plus a quantity spinner, "1" a checkbox
 * list capped at the extra's max, and "2" a single options spinner. Spinner choices are written
 * straight into a temporary table through the database helper. Each change deletes the previously
 * chosen option id and inserts the new one. The children list must hold, at each group index, an
 * ArrayList of Opcion for that group. setInflater must be called before any view is built.
 */
package Adapter;

import Model.CustomText;
import Model.Extra;
import Model.Opcion;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Fragment;
import android.database.sqlite.SQLiteConstraintException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.renridex.ExpandableHeightList;
import com.renridex.R;

import java.util.ArrayList;

public class AdicionalesAdapter extends BaseExpandableListAdapter {
	
	private int propio = 0;
	public ArrayList<Object> children = new ArrayList<Object>();
	public Fragment activity;
	CustomText textoAgregar;
	public LayoutInflater minflater;
	public ArrayList<Extra> groupItem;
	private int delivery;
	public ArrayList<Opcion> tempChild;
    RenridexDbHelper db;
    AdicionalesAdapter adapter;
    Activity a;
	
	/**
	 * childItem is indexed by group position, and getChildView casts each entry to an ArrayList of
	 * Opcion.
	 */
	public AdicionalesAdapter(ArrayList<Extra> grList, ArrayList<Object> childItem, Activity act){
		groupItem = grList;
		children = childItem;
        db = new RenridexDbHelper(act);
        adapter = this;
        a = act;
	}
	
	/**
	 * Both getGroupView and getChildView inflate through minflater, so building a view before this
	 * call throws a NullPointerException.
	 */
	public void setInflater(LayoutInflater mInflater, Fragment act) {
		 minflater = mInflater;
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

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, final ViewGroup parent) {
		// tempChild is a shared field that is overwritten on every child bind. The listeners below
		// copy names and ids into local arrays, so they do not depend on it later.
		tempChild = (ArrayList<Opcion>) children.get(groupPosition);	
		
		if (view == null) {
			view = minflater.inflate(R.layout.tiposdeadicionales, null);
		}
		LinearLayout show1 = (LinearLayout) view.findViewById(R.id.show1);
		LinearLayout show0 = (LinearLayout) view.findViewById(R.id.show0);
		LinearLayout show2 = (LinearLayout) view.findViewById(R.id.show2);
		CustomText textoAgregar = (CustomText) view.findViewById(R.id.textoAgregar);
		// A show value other than "0", "1" or "2" leaves all three sections with the visibility
		// the inflated or recycled view already had.
		if(groupItem.get(groupPosition).getShow().equals("0")){
			show1.setVisibility(View.GONE);
			show2.setVisibility(View.GONE);
			show0.setVisibility(View.VISIBLE);
			textoAgregar.setVisibility(View.GONE);
			// The array has one more slot than there are options, for the trailing "Ninguno"
			// entry. For example, 3 options fill entries 0 to 2 with names and entry 3 with
			// "Ninguno", while the id array has length 3.
			String[] array_spinner = new String[tempChild.size()+1];
			for (int i=0;i<=tempChild.size()-1;i++){
				array_spinner[i] = tempChild.get(i).getNombre();
			}
			array_spinner[tempChild.size()] = "Ninguno";
			 final String[] array_idsa = new String[tempChild.size()];
			 // A one-element array lets the anonymous listeners update the value. It starts at 0,
			 // so the first delete targets the first option's id.
			 final int[] ultimoa = {0};
		        for (int j=0;j<=tempChild.size()-1;j++){
		        	array_idsa[j] = tempChild.get(j).getId();
		        }
		        final Spinner opciones = (Spinner) view.findViewById(R.id.spinerOpciones);
		         final Spinner cantidad = (Spinner) view.findViewById(R.id.spinerCantidad);
		        ArrayAdapter adapter = new ArrayAdapter(a,
		                android.R.layout.simple_spinner_item, array_spinner);
		        // A quantity change rewrites the temporary row of the last chosen option with the
		        // quantity text now selected.
		        cantidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> arg0, View arg1,
	                                           int arg2, long arg3) {
	                    db.updateTemporal(array_idsa[ultimoa[0]].toString(), arg0.getSelectedItem().toString());
	                    cantidad.setSelection(arg2);
	                }
	                @Override
	                public void onNothingSelected(AdapterView<?> arg0) { }
	            });
		        opciones.setAdapter(adapter);
		        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> arg0, View arg1,
	                                           int arg2, long arg3) {
	                    // A position equal to the id count is the "Ninguno" entry. It only deletes
	                    // the last chosen option, and ultimoa keeps its value.
	                    if(arg2==array_idsa.length){
	                    	db.deleteTemporal(array_idsa[ultimoa[0]].toString());

	                    }
	                    else {
	                            // Deleting before inserting leaves this extra with at most one
	                            // option in the temporary table. A Spinner reports its initial
	                            // selection once laid out, so position 0 inserts the first option
	                            // without a tap.
	                            db.deleteTemporal(array_idsa[ultimoa[0]].toString());
                            try {
                            System.out.println("Temporal 1");
                            // The quantity stored is whatever the quantity spinner shows at the
                            // moment the option is chosen.
                            db.insertTemporal(array_idsa[arg2].toString(),  cantidad.getSelectedItem().toString() );
                            } catch (SQLiteConstraintException s){
                                //already in the database.
                            }                              
	                          opciones.setSelection(arg2);
	                        // ultimoa names the id to delete on the next change. Each show "0"
	                        // row has its own, as it has its own spinners and ids.
	                        ultimoa[0] = arg2;

	                    }

	                }

	                @Override
	                public void onNothingSelected(AdapterView<?> arg0) { }
	            });
		}
		
		else if(groupItem.get(groupPosition).getShow().equals("1")){	
			show0.setVisibility(View.GONE);
			show2.setVisibility(View.GONE);
			show1.setVisibility(View.VISIBLE);
			textoAgregar.setVisibility(View.VISIBLE);
			// The heading shows the extra's max so the user sees the cap before ticking boxes.
			textoAgregar.setText("Agregar m\u00e1ximo "+groupItem.get(groupPosition).getMax());
			final ExpandableHeightList listaChecks = (ExpandableHeightList)view.findViewById(R.id.listaChecks);
			 // max is parsed with Integer.parseInt, so a non-numeric max throws
			 // NumberFormatException while the row is being bound.
			 CheckBoxAdapter adapter = new CheckBoxAdapter(a.getApplicationContext(),  a, groupItem.get(groupPosition).getOpciones(),  Integer.parseInt(groupItem.get(groupPosition).getMax()),   groupItem.get(groupPosition).getId()) ;
			 listaChecks.setExpanded(true);
			 listaChecks.setAdapter(adapter);
		}
		
		else if(groupItem.get(groupPosition).getShow().equals("2")){
			show0.setVisibility(View.GONE);
			show2.setVisibility(View.VISIBLE);
			show1.setVisibility(View.GONE);
			textoAgregar.setVisibility(View.GONE);
			final Spinner opciones_propio = (Spinner) view.findViewById(R.id.spinnerShow2);
			// Each show "2" row tracks its own last choice in this array, separate from the show
			// "0" arrays.
			final int[] ultimo = {0};
			String[] array_spinner2 = new String[tempChild.size()+1];
		        final String[] array_ids = new String[tempChild.size()];
			for (int k=0;k<=tempChild.size()-1;k++){
					array_spinner2[k] = tempChild.get(k).getNombre();
				}
		        for (int j=0;j<=tempChild.size()-1;j++){
		        	array_ids[j] = tempChild.get(j).getId();
		        }
			array_spinner2[tempChild.size()] = "Ninguno";
			ArrayAdapter adapter2 = new ArrayAdapter(a,
	                android.R.layout.simple_spinner_item, array_spinner2);
		        opciones_propio.setAdapter(adapter2);
		        opciones_propio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		                @Override
		                public void onItemSelected(AdapterView<?> arg0, View arg1,
		                                           int arg2, long arg3) {
		                    // Same replace-or-clear logic as the show "0" spinner, tracked through
		                    // this row's own ultimo.
		                    if(arg2==array_ids.length){
		                    	db.deleteTemporal(array_ids[ultimo[0]].toString());
		                    }
		                    else {
		                            db.deleteTemporal(array_ids[ultimo[0]].toString());
		                            try {
		                            System.out.println("Temporal 2");
		                            // Options of a show "2" extra have no quantity spinner and are
		                            // always stored with quantity "1".
		                            db.insertTemporal(array_ids[arg2].toString(),  "1" );
		                            } catch (SQLiteConstraintException s){
		                                //already in the database.
		                            }
		                            opciones_propio.setSelection(arg2);
		                        ultimo[0] = arg2;
		                    }

		                }

		                @Override
		                public void onNothingSelected(AdapterView<?> arg0) { }
		            });

		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child: the composite row built in getChildView.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		// Items and ids are not exposed. Rows are built directly from groupItem and children.
		return null;
	}

	@Override
	public int getGroupCount() {
	
		return groupItem.size();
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		
		if (view == null) {
			view = minflater.inflate(R.layout.extra, null);
		}
	    CustomText extra = (CustomText) view.findViewById(R.id.extra);
		// The group header shows only the extra's name. The options appear in the child row.
		extra.setText(groupItem.get(groupPosition).getNombre());
				return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Child rows are not selectable, so input goes to the spinners and checkboxes inside the
		// row.
		return false;
	}
	
	
	public boolean onChildClick(ExpandableListView arg0, View arg1,
			int arg2, int arg3, long arg4) {
		
		return true;
	}
}
