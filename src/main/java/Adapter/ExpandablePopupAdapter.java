/*
 * Lists the branches of one restaurant in an expandable list inside a popup. Every group shows the
 * same children list, because both the count and the row binding ignore groupPosition. Each child
 * row shows a branch name and its open or closed state in red or green. Tapping a row reloads that
 * branch from the local db with its payment methods, builds a RestauranteFragment carrying the
 * logo and slug, and appends it to Main's fragment list. It then swaps the fragment into
 * frame_container and dismisses the dialog held in Global. setInflater must be called before the
 * list renders.
 */
package Adapter;

import Model.AwsomeFont;
import Model.CustomText;
import Model.Sucursal;
import Model.SucursalFormaPago;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.renridex.Global;
import com.renridex.Main;
import com.renridex.R;
import com.renridex.RestauranteFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpandablePopupAdapter extends BaseExpandableListAdapter {
	 
	  public ArrayList<String> groupItem;
	  /**
	   * Shared by every group; rows index it by childPosition alone.
	   */
	  public ArrayList<Sucursal> children = new ArrayList<Sucursal>();
	  public LayoutInflater minflater;
	  public  ArrayList<String> tempChild;
	  Activity act;
	  RenridexDbHelper db;
	  /**
	   * The slug and the logo are handed unchanged to every fragment opened from this list.
	   */
	  String slug_rest;
	  String logo;
	  public ExpandablePopupAdapter(ArrayList<String> grList, ArrayList<Sucursal> childItem,Activity act,String logo,String slug) {
	      groupItem = grList;
	      this.children = childItem;
	      this.act=act;
	      this.db = new RenridexDbHelper(act);
	      this.slug_rest=slug;
	      this.logo = logo;
	  }
	 
	  /**
	   * Required before rendering, because both row builders inflate through minflater.
	   */
	  public void setInflater(LayoutInflater mInflater) {
	      this.minflater = mInflater;
	 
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
	  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
	          ViewGroup parent) {
	 
	    
	      if (convertView == null) {
	          convertView = minflater.inflate(R.layout.drawer_popup_child_item, null);
	      }
	      
	      
	      CustomText nombre = (CustomText) convertView
	              .findViewById(R.id.sucursalTxt);
	      nombre.setText(children.get(childPosition).getNombre());
	      // The branch id is stored on the row, so the click handler looks it up from the tapped
	      // view rather than from a captured position.
	      convertView.setTag(children.get(childPosition).getId());
	      CustomText estado_sucursal= (CustomText) convertView.findViewById(R.id.sucursalEstado);
	      AwsomeFont estado_icon  = (AwsomeFont) convertView.findViewById(R.id.sucursalEstadoIcon);
	      // Only "0" counts as closed; any other value, including an empty string, shows the
	      // branch as open. A null value throws here.
	      if(children.get(childPosition).getAbierto().equals("0"))
	      {
	    	  estado_sucursal.setText("Cerrado");
	    	  estado_sucursal.setTextColor(Color.parseColor("#ff0000"));				
	    	  
	    	  estado_icon.setText(act.getResources().getString(R.string.close));
	    	  estado_icon.setTextColor(Color.parseColor("#ff0000"));	
	      }else{
	    	  estado_sucursal.setText("Abierto");
	    	  estado_sucursal.setTextColor(Color.parseColor("#00ff00"));
	    		  
	    	  estado_icon.setText(act.getResources().getString(R.string.open));
	    	  estado_icon.setTextColor(Color.parseColor("#00ff00"));
	      }
	      
	      
	      // The listener is reattached on every bind, so recycled rows always act on their current
	      // tag.
	      convertView.setOnClickListener(new View.OnClickListener(){
	    	  public void onClick(View v) {
	    		  RestauranteFragment fragment = new RestauranteFragment();
	    		  
	    		  // The fragment receives the stored db record for this id, not the list item; its
	    		  // payment methods are attached before it is handed over.
	    		  Sucursal thisSucursal = db.sucursalPorId(v.getTag().toString());
	    		  List<SucursalFormaPago> formasPago = db.listaSucursalFormasPago(thisSucursal.getId());
	    		  thisSucursal.setFormaspago(formasPago);
	    		  fragment.setSucursal(thisSucursal);
	    		  fragment.setLogo(logo);
	    		  
	    		  Global.setLogo_rest(logo);
	    		  
	    		  fragment.setSlug_rest(slug_rest);
	    		  
	    		  // The fragment is appended to Main's list and the list is set back before the
	    		  // transaction replaces the visible fragment.
	    		  List<Fragment> LsFragment = Main.getLsFragments();					
	    		  LsFragment.add(fragment);
	    		  Main.setLsFragments(LsFragment);
	    		  
	    		  FragmentManager fragmentManager = act.getFragmentManager();
	    		  fragmentManager.beginTransaction()
	    		  				  .replace(R.id.frame_container, fragment).commit();
	    		  
	    		  // Closes the dialog kept in Global, if one is set, once the fragment swap has
	    		  // been committed.
	    		  if (Global.getAlert()!=null){
	    			  Global.getAlert().dismiss();
	    		  }
	    			    	
	    			
	    		}
	    
	     });
	      return convertView;
	  }
	 
	  @Override
	  public int getChildrenCount(int groupPosition) {
	     
	      // Returns the same count for every group.
	      return children.size();
	}
	 
	  @Override
	  public Object getGroup(int groupPosition) {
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
	  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	          ViewGroup parent) {
		 
	      if (convertView == null) {
	          convertView = minflater.inflate(R.layout.drawer_popup_parent_item,
	                  null);
	      }
	     CustomText titulo = (CustomText) convertView.findViewById(R.id.popupParentTxt);
	      
	      titulo.setText(groupItem.get(groupPosition));
	     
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
