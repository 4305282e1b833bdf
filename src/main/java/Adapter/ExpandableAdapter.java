/*
 * Builds a menu screen as an expandable list: each group is a category title from groupItem, and
 * its children are the Producto list at the same index in children. Each product row shows name,
 * price, description and an add button. For a product without extras the button only shows a
 * toast. For a product with extras it opens a dialog listing their options through
 * AdicionalesAdapter; confirming it writes cart rows from the db helper's temporal table,
 * recomputes the order total into totalPedido, then clears the temporal table and closes the db.
 * When the branch is closed, the button is greyed and answers with a closed-restaurant toast
 * instead. setInflater must be called before the list renders, because both row builders inflate
 * through minflater.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renridex.ExpandableHeightExpandableList;
import com.renridex.R;

import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	 
	  public ArrayList<String> groupItem;
	  /**
	   * Each element must be an ArrayList<Producto> for the group at the same index in groupItem;
	   * getChildView casts it to that type.
	   */
	  public ArrayList<Object> children = new ArrayList<Object>();
	  public LayoutInflater minflater;
	  public  Fragment activity;
	  /**
	   * Overwritten with the current group's products on every getChildView call, so click
	   * handlers must not read it later.
	   */
	  public  ArrayList<Producto> tempChild;
	  /**
	   * Reassigned for each bound row; the closed-branch block at the end of getChildView acts on
	   * the button of the row just bound.
	   */
	  CustomText anadirBtn;
	  CustomTextBold totalPedido;
	  /**
	   * Shared by every row and dialog of this adapter; it is closed at the end of each extras
	   * confirmation.
	   */
	  RenridexDbHelper db;
	  ExpandableAdapter adapter;
	  Sucursal sucursal;
	  /**
	   * Holds the most recently shown extras dialog, so the confirm handler can dismiss it.
	   */
	  AlertDialog alert;
	  private int delivery;
	  String id_sucursal;
	  Activity act; 
	  /**
	   * Cart-row id of the product being confirmed; every option row inserted in the confirm loop
	   * uses it as its parent.
	   */
	  String idRegistroG;
	  
	
	  
	  /**
	   * sucursal must be non-null, since its id is read at once; act serves as both the db context
	   * and the host for the extras dialog.
	   */
	  public ExpandableAdapter(ArrayList<String> grList, ArrayList<Object> childItem,CustomTextBold total,Activity act,int delivey,Sucursal sucursal) {
	      groupItem = grList;
	      this.children = childItem;
	      this.totalPedido = total;
	      this.db = new RenridexDbHelper(act);
	      this.adapter=this;
	      this.delivery=delivey;
	      this.act=act;
	      this.id_sucursal=sucursal.getId();
	      this.sucursal=sucursal;
	  }
	 
	  /**
	   * Must run before rendering; the fragment is also the source of the context for every toast,
	   * through getActivity().
	   */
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
	 
	  @Override
	  public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, 
	          View convertView, ViewGroup parent) {
		  
	      this.tempChild = (ArrayList<Producto>) this.children.get(groupPosition);
	      // Inflates only when no recycled row is offered; otherwise the old row's views are
	      // rebound below.
	      if (convertView == null) {
	          convertView = minflater.inflate(R.layout.drawer_menu_list_item, null);
	      }
	      CustomTextBold nombre = (CustomTextBold)convertView.findViewById(R.id.nombreProducto);
	      CustomTextBold valor = (CustomTextBold)convertView.findViewById(R.id.valorProducto);
	      CustomText desc = (CustomText)convertView.findViewById(R.id.descProducto);
	      LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.contenedorAdicional);
	      anadirBtn = (CustomText)convertView.findViewById(R.id.anadirBtn);
	      
	      // Chooses the button behaviour by extras count: for example, 0 extras tags the button
	      // with the product id, while 2 extras tag it with an Auxiliar.
	      if (this.tempChild.get(childPosition).getExtras().size()==0){
	    	  anadirBtn.setTag(this.tempChild.get(childPosition).getId());
		      anadirBtn.setOnClickListener(new View.OnClickListener(){
		    	  public void onClick(View v) {	   			
					  	Toast toasts = Toast.makeText(activity.getActivity(), "Añadido al carrito", Toast.LENGTH_LONG);
						   toasts.show(); 
		        }
		    });
	      }else{
	    	  // Bundles the extras and the product id on the button's tag, so the click reads them
	    	  // from the clicked view rather than from tempChild, which changes as other rows
	    	  // bind.
	    	  Auxiliar aux = new Auxiliar(this.tempChild.get(childPosition).getExtras(),this.tempChild.get(childPosition).getId());
	    	  anadirBtn.setTag(aux);
	    	  anadirBtn.setOnClickListener(new View.OnClickListener(){
	    		  
		    	  public void onClick(View v) {	   
		    		 Auxiliar aux = (Auxiliar) v.getTag();
		    		 ArrayList<Extra> extras =aux.getExtras();
		    		
		    		 // Parallel to extras: index i holds the options of extras.get(i), and
		    		 // AdicionalesAdapter receives these as its per-group children.
		    		 ArrayList<Object> opciones = new ArrayList<Object>();
		    			
			    		for (int i=0;i<=extras.size()-1;i++){
			    			opciones.add(extras.get(i).getOpciones());
			    			
			    		}
			    		AlertDialog.Builder adicionales = new AlertDialog.Builder(act);
			    		
			    		LayoutInflater inflater = (LayoutInflater)act.
			    				   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        	
				        	  View view = inflater.inflate(
									R.layout.adicionales, null); 
				        	  
				        	  CustomText anadir = (CustomText) view
										.findViewById(R.id.anadirBtn);
				        	  
				        	  
				        	  // Passes the same Auxiliar on to the dialog's confirm button, which
				        	  // reads the product id from it.
				        	  anadir.setTag(aux);
				        	  
				        	  anadir.setOnClickListener(new View.OnClickListener(){
				    			  

								@Override
								public void onClick(View boton) {

								// Dismisses the dialog first, so it closes even if the database
								// work below throws.
								alert.dismiss();

								Auxiliar tag = (Auxiliar)boton.getTag();
								// The product's cart row, which each chosen option below hangs on.
								db.buscarProducto(tag.getProducto());
								idRegistroG = db.buscarProductoId(tag.getProducto());
								int o=0;
								// Each Temporal row carries an id and a quantity string;
								// Integer.parseInt throws NumberFormatException if that string is
								// not numeric.
								ArrayList<Temporal> temporal= db.temporal();
								for (int i=0;i<=temporal.size()-1;i++){
									
									int cantidad= Integer.parseInt(temporal.get(i).getCantidad());
									
									// A quantity above 1 repeats the lookup and insert steps that
									// many times, each insert with quantity "1". For example,
									// cantidad 3 gives o = 0, 1, 2 and so three inserts. A
									// quantity of 0 or less matches neither branch and is skipped.
									if (cantidad > 1){
										
										for (o=0;o<=cantidad-1;o++){
											
											// Constraint failures from the lookups are swallowed
											// so that the loop goes on; the insert after them has
											// no such guard, so its exceptions propagate.
											try {
												
												db.buscarProducto(tag.getProducto());
												
											 } catch ( SQLiteConstraintException e ) {
												 
												
												
											 }
											
											try {
												db.buscarOpcion(temporal.get(i).getId(),idRegistroG);
												
										}catch (SQLiteConstraintException e){
											
												
											
										}
											db.insertCarritoProductoCarrito("1", idRegistroG,id_sucursal,temporal.get(i).getId());
								    }
									
									}else if (cantidad==1){
										
										try {
											
											db.buscarProducto(tag.getProducto());
											
										 } catch ( SQLiteConstraintException e ) {
											
									
										 }
										try {
											
											db.buscarOpcion(temporal.get(i).getId(),idRegistroG);
											
									}catch (SQLiteConstraintException e){
										
											
										
									}
                                        db.insertCarritoProductoCarrito("1", idRegistroG,id_sucursal,temporal.get(i).getId());	
										
									}
									
								}
								
								// The total is the extras sum plus the base sum for this branch.
								// For example, 1500 and 8000 display as "$ 9500".
								int calculo_pedido = db.calculoPedidoConExtra(id_sucursal);
								calculo_pedido+=db.calculoPedido(id_sucursal);
								totalPedido.setText("$ "+Integer.toString(calculo_pedido));
							  	
							  	Toast toasts = Toast.makeText(activity.getActivity(), "Añadido al carrito", Toast.LENGTH_LONG);
								   toasts.show(); 
						        // Runs after the loop has read the temporal rows and after the
						        // totals, leaving the table empty for the next dialog.
						        db.limpiarTemporal();
						        db.close();
							 	
								}
				    			
				            
				        });

				        
				        	
				        ExpandableHeightExpandableList lista =(ExpandableHeightExpandableList) view.findViewById(R.id.listaAdicionales); 
				        
						lista.setExpanded(true);
						
						// Returning true consumes group taps, so the extras groups cannot be
						// collapsed by tapping their headers.
						lista.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							public boolean onGroupClick(ExpandableListView parent, View clicked,
									int groupPosition, long id) {
								return true;
							}

				        	});
							
				         	
				        AdicionalesAdapter mNewAdapter = new AdicionalesAdapter(extras,opciones,act);
							mNewAdapter
									.setInflater((LayoutInflater) act
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE),activity);					
				            lista.setAdapter( mNewAdapter );
				            
				            	// Runs position from 1 to the group count and expands position-1,
				            	// which opens indexes 0 through count-1, i.e. every group.
				            	for(int position=1;position<=mNewAdapter.getGroupCount();position++){
				            		lista.expandGroup(position-1);
				            	}
				    			
				            adicionales.setView(view);
				            
				            // show() returns the displayed dialog; it is kept in alert so the
				            // confirm handler can dismiss it.
				            alert =adicionales.show();    	  
		        }
		    });
		      
		     
	      	  }
	     
	      nombre.setText(this.tempChild.get(childPosition).getNombre());
	      valor.setText("$ "+this.tempChild.get(childPosition).getValor());
	      desc.setText(this.tempChild.get(childPosition).getDescripcion());
	      // An abierto value of "0" marks the branch as closed. This check must come after the
	      // if/else, because setOnClickListener replaces whichever add listener was set above.
	      if(sucursal.getAbierto().equals("0"))
	      {
	    	  anadirBtn.setBackgroundColor(Color.parseColor("#c1c1c1"));
		      anadirBtn.setOnClickListener(new View.OnClickListener(){
		    	  public void onClick(View v) {	   			
		    		    	
		    			Toast toasts = Toast.makeText(activity.getActivity(), "Este restaurante se encuentra cerrado", Toast.LENGTH_LONG);
		    			toasts.show();  	  	  	 			
		    			
		    		}
		    
		    });
	     
		      
	      }
	      

	      return convertView;
	  }
	 
	  @Override
	  public int getChildrenCount(int groupPosition) {
	     
	      // Only size() of the group's product list is used; the unchecked cast has no effect on
	      // it.
	      return ((ArrayList<String>) children.get(groupPosition)).size();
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
	          convertView = minflater.inflate(R.layout.drawer_categoria_list_item,
	                  null);
	      }
	      CustomText titulo = (CustomText) convertView.findViewById(R.id.categoria_menu);
	      titulo.setText(groupItem.get(groupPosition).toString());
	     
	      return convertView;
	  }
	 
	  @Override
	  public boolean hasStableIds() {
	      return false;
	  }
	 
	  /**
	   * Rows are not selectable; taps are handled only by the button listeners.
	   */
	  @Override
	  public boolean isChildSelectable(int groupPosition, int childPosition) {
	      return false;
	  }
	
	public boolean onChildClick(ExpandableListView parent, View clicked, int groupPosition,
			int childPosition, long id) {
		return true;
	}
	}
