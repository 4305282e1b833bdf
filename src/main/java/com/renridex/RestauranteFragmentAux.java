/*
 * Shows one restaurant branch: its payment methods, minimum order, delivery cost and time, open or
 * closed status, the running order total, a menu grouped by category, and a viewer for the printed
 * menu pages. The caller must pass in the branch, slug and logo through the setters before the
 * view is created, because onCreateView reads the branch at once. onCreateView fills the labels,
 * builds the loading dialog and the database helper, then calls Menu. Menu fetches the menu from
 * the web service: on success cargaDB rebuilds the local menu tables, groups products by category
 * and sets the list adapter; on failure the same adapter is built from the tables already stored.
 * verCartaFunction fetches the page image URLs into carta and opens a full-screen dialog whose
 * previous and next buttons move the shared pagina index.
 */
package com.renridex;

import Adapter.CategoryListAdapter;
import Adapter.New_ExpandableAdapter;

import Model.Categoria;
import Model.CustomText;
import Model.CustomTextBold;
import Model.CustomTextSemiBold;
import Model.Extra;
import Model.Opcion;
import Model.Producto;
import Model.Sucursal;
import Model.SucursalFormaPago;
import Model.SucursalProducto;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared between view setup, click handlers and the two network callbacks: the
 * branch, the dialog field, the database helper, the category lists and the printed-menu page list
 * with its index.
 */
public class RestauranteFragmentAux  extends Fragment{
	
	/**
	 * Category names in display order and the group list handed to the adapter. cargaDB appends
	 * only names not already present, while the Menu failure path replaces the whole list with
	 * names read from the database.
	 */
	public ArrayList<String> categorias = new ArrayList<String>();
	private CategoryListAdapter adapter;
	/**
	 * Category name to the products in it, used as the adapter's children. Because the key is the
	 * name, two categories with the same name would share one entry.
	 */
	public Map<String, ArrayList<Producto>> children = new HashMap<String, ArrayList<Producto>>();
	ExpandableHeightExpandableList lascategorias;
	CustomText lblDeliveryCost, lblDeliveryTime, lblMinimunOrder, lblPayMethod;
	CustomTextBold lblRestaurantMenu, lblRestaurantComments, estado_sucursal;
	LinearLayout lyCategories, lyComments;
	ImageView next,previous, rocketImage;
	WebView web;
	/**
	 * Counter text and URL of the first page, captured when the printed menu loads; paginaOriginal
	 * is the page the viewer shows when it opens.
	 */
	String contadorOriginal,paginaOriginal;
	/**
	 * Starts as the loading dialog with the animated image. After the printed menu has loaded,
	 * verCartaFunction assigns the viewer dialog to this field, so later show and dismiss calls
	 * act on the viewer dialog.
	 */
	Dialog dialog;
	CustomTextSemiBold txt;
	Bundle saved;

	/**
	 * new_productos and new_categorias are cleared and refilled by each cargaDB call, while
	 * new_SucPro keeps growing. For options and extras, cargaDB fills local lists with the same
	 * names, not these fields.
	 */
	public ArrayList<Producto> new_productos = new ArrayList<Producto>();
	public ArrayList<Categoria> new_categorias = new ArrayList<Categoria>();
	public ArrayList<Opcion> new_opciones = new ArrayList<Opcion>();
	public ArrayList<Extra> new_extras = new ArrayList<Extra>();
	public ArrayList<SucursalProducto> new_SucPro = new ArrayList<SucursalProducto>();
	/**
	 * One absolute image URL per printed menu page, in page order; it is cleared and rebuilt on
	 * each verCartaFunction response.
	 */
	public ArrayList<String> carta = new ArrayList<String>();

	private Sucursal sucursal;
	/**
	 * Zero-based index into carta of the page the viewer shows; the on-screen counter shows
	 * pagina+1.
	 */
	int pagina = 0;
	/**
	 * Pixel width as a string, chosen from the screen-size class in onCreateView.
	 */
	String size;

	ScrollView menuScroll;
    private LinearLayout mDrawerList;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private String[] navMenuTitles;
    FragmentActivity hostActivity;
    AlertDialog alert;
    Fragment fragment;

    RenridexDbHelper db;
    /**
     * Set to carta.size() after each printed-menu response and returned by the pager adapter as
     * its page count.
     */
    private int NUM_PAGES;
    private CustomText nearRest;
    private String logo;
    private String slug_rest;
    CustomTextBold totalPedido;
	LinearLayout lyRestaurantMenu;
	LinearLayout lyRestaurantComments;
	LinearLayout verdomicilio;
	LinearLayout verCarta;
    
    
    /**
     * Returns whatever setSucursal stored, which is null until it is called.
     */
    Sucursal getSucursal(){
    	return sucursal;
    }
    
    
    
    
    public String getSlug_rest() {
		return slug_rest;
	}




	public void setSlug_rest(String slug_rest) {
		this.slug_rest = slug_rest;
	}




	public String getLogo() {
		return logo;
	}


	public void setLogo(String logo) {
		this.logo = logo;
	}




	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them. The
	 * branch, slug and logo come through the setters instead and must be set before the fragment
	 * is attached.
	 */
	public RestauranteFragmentAux() {
    }
    
    /**
     * Must be called before onCreateView, which dereferences sucursal without a null check.
     */
    public void setSucursal(Sucursal sucursal){
    	this.sucursal = sucursal;
    	
    }


	
	
	 /**
	  * Builds the branch screen. The steps run in order: labels and tab handlers first, then the
	  * loading dialog, then hostActivity, fragment and db, and only then Menu, because Menu shows
	  * the dialog and its callbacks use all of those fields.
	  */
	 @Override
		@SuppressLint("NewApi")
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 
 	       
	        View rootView = inflater.inflate(R.layout.fragment_restaurante, container, false);
	        
	        lblPayMethod = (CustomText) rootView.findViewById(R.id.lblPayMethod);
	        
	        // An empty list shows the single default label; a null list would throw at size().
	        List<SucursalFormaPago> LsFormasPago = this.sucursal.getFormaspago();
	        
	        // For example, no payment types gives "Efectivo", and types "A" and "B" give "A,B".
	        if(LsFormasPago.size()==0){
	        	lblPayMethod.setText("Efectivo");
	        }else {
	        	String formas_pago="";
	        	for(int fp=0;fp<LsFormasPago.size();fp++){
		        	SucursalFormaPago cFormaPago = LsFormasPago.get(fp);
		        	// Only the first type gets no leading comma, so "A", "B" and "C" join as
		        	// "A,B,C" with no trailing separator.
		        	if(fp==0) {
		        		formas_pago += cFormaPago.getTpago() ;
		        	}else {
		        		formas_pago +=","+cFormaPago.getTpago() ;
		        	}
		        	
	        	}
	        	lblPayMethod.setText(formas_pago);
	        }
	        
	        
	        lblMinimunOrder = (CustomText) rootView.findViewById(R.id.lblMinimumOrder);
	        // The minimum and the delivery cost are shown exactly as returned, behind a "$".
	        // Later, the order button parses getMinimo as an int and the adapter setup parses
	        // getDelivery as an int, so both must hold whole-number strings.
	        lblMinimunOrder.setText("$"+this.sucursal.getMinimo());
	        lblDeliveryCost = (CustomText) rootView.findViewById(R.id.lblDeliveryCost);
	        lblDeliveryCost.setText("$"+this.sucursal.getDelivery());
	        lblDeliveryTime = (CustomText) rootView.findViewById(R.id.lblDeliveryTime);
	        lblDeliveryTime.setText(this.sucursal.getEntrega()+" mins aprox");
	        estado_sucursal = (CustomTextBold) rootView.findViewById(R.id.estatusSucursal);
	    	
	        lyRestaurantMenu = (LinearLayout) rootView.findViewById(R.id.lyRestaurantMenu);
	        lblRestaurantMenu = (CustomTextBold) rootView.findViewById(R.id.lblRestaurantMenu);
	    	
	        lyRestaurantComments = (LinearLayout) rootView.findViewById(R.id.lyRestaurantComments);
	        lblRestaurantComments = (CustomTextBold) rootView.findViewById(R.id.lblRestaurantComments);
	        
	        lyCategories = (LinearLayout) rootView.findViewById(R.id.lyCategories);
	        lyComments = (LinearLayout) rootView.findViewById(R.id.lyComments);
	        
	     
	        
	        // Menu tab: shows the category list, hides comments, and swaps the highlight
	        // background and text colors so only this tab looks selected. The comments handler
	        // below mirrors it.
	        lyRestaurantMenu.setOnClickListener(new View.OnClickListener() {
		   		 public void onClick(View v) {
		   			lyCategories.setVisibility(View.VISIBLE);
		        	lyComments.setVisibility(View.GONE);
		   			
		   			lyRestaurantMenu.setBackgroundColor(Color.parseColor("#FFB400"));
		   			lyRestaurantComments.setBackgroundColor(Color.parseColor("#FFFFFF"));
		   			
		   			lblRestaurantMenu.setTextColor(Color.parseColor("#FFFFFF"));	
		   			lblRestaurantComments.setTextColor(Color.parseColor("#6C6E70"));
		   			
		   		 }
		   		});
		   	 
		   	 
		   	lyRestaurantComments.setOnClickListener(new View.OnClickListener() {
		   		 public void onClick(View v) {
		   			lyComments.setVisibility(View.VISIBLE);
		        	lyCategories.setVisibility(View.GONE);
		   			
		   			lyRestaurantComments.setBackgroundColor(Color.parseColor("#FFB400"));
		   			lyRestaurantMenu.setBackgroundColor(Color.parseColor("#FFFFFF"));
		   			
		   			lblRestaurantComments.setTextColor(Color.parseColor("#FFFFFF"));
		   			lblRestaurantMenu.setTextColor(Color.parseColor("#6C6E70"));
		   			
		   		 }
		   		});
	        	
		   	menuScroll = (ScrollView) rootView.findViewById(R.id.menuScroll);
			
			
			// The screen-size class is masked out of screenLayout. Large gives "650", normal
			// "450", small "250", and anything else, such as extra-large or undefined, gives
			// "350". For example, a normal phone screen yields "450".
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				size = "650"; 
				
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				size = "450"; 
			} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				size = "250"; 
			} else {
			    size = "350";
			}
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
	        
			
			// loading dialog with an animated image
			View view = mInflater.inflate(R.layout.loading, null);
			
			// Kept in a field so the show listener can reach the loader's background animation.
			rocketImage = (ImageView) view.findViewById(R.id.loader);
		    

			dialog = new Dialog(getActivity());
			
	        
	        // requestWindowFeature must run before setContentView, or Android throws, so the
	        // no-title request comes first.
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(view);
			// Starts the frame animation each time the dialog appears. The loader's background
			// must be an AnimationDrawable, or the cast throws.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					AnimationDrawable rocketAnimation = (AnimationDrawable)	rocketImage.getBackground();
					rocketAnimation.start();
				}
			});
	        
	        verdomicilio = (LinearLayout) rootView.findViewById(R.id.midomicilioBtn);
	        totalPedido = (CustomTextBold) rootView.findViewById(R.id.totalPedido);
	        // Order button. It goes on to checkout only when the branch is open and the stored
	        // order total reaches the minimum. For example, with minimum "150", a plain total of
	        // 120 plus an extras total of 40 gives 160, which moves on to checkout, while 120 plus
	        // 20 gives 140, which shows the minimum-order toast.
	        verdomicilio.setOnClickListener(new View.OnClickListener() {
	   		 public void onClick(View v) {
	   			 Log.e(this.toString(),"onClick");
	   			 // "0" marks a closed branch, the same test the status label below uses.
	   			 if(!sucursal.getAbierto().equals("0")){
	   				 // db is assigned later in onCreateView; a click can only arrive after the
	   				 // view is returned, so it is set by then.
	   				 int calculo_pedido = db.calculoPedido(sucursal.getId());
	   				 calculo_pedido+= db.calculoPedidoConExtra(sucursal.getId());
	   				 if(calculo_pedido>=Integer.parseInt(sucursal.getMinimo())){
		   				MiDomicilioFragment fragment = new MiDomicilioFragment();
		   				fragment.setLogo(RestauranteFragmentAux.this.logo);
		   				fragment.setSucursal(sucursal);
		   				fragment.setSlug_rest(slug_rest);
		   				if (fragment != null) {
		                	 // Replaces whatever fills frame_container with the checkout fragment,
		                	 // which gets the same logo, branch and slug this screen was given.
		                	 FragmentManager fragmentManager = getFragmentManager();
		                     fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
		                 }
	   				 }else {
	   					Toast toast = Toast.makeText(hostActivity, "El pedido m\u00ednimo es de $"+RestauranteFragmentAux.this.sucursal.getMinimo(), Toast.LENGTH_LONG);
	   						toast.show();
	   					 
	   				 }
	   				 
	   			 }else {
	   				Toast toast = Toast.makeText(hostActivity, "Restaurante cerrado",Toast.LENGTH_LONG);
						toast.show();
	   			 }
	   			
	   			
	   		 }
	   		});
	   		
	   		
	   		// These are set before Menu() and before any click can happen, because the network
	   		// callbacks read hostActivity, also after the user has left the screen, and the order
	   		// button toasts on hostActivity.
	   		RestauranteFragmentAux.this.fragment = this;
	   		RestauranteFragmentAux.this.hostActivity = (FragmentActivity) (getActivity());
	        // The status label and its red or green rounded background follow the same "0" test as
	        // the order button.
	        if (sucursal.getAbierto().equals("0")){
	        	estado_sucursal.setText("Cerrado");	
	        	estado_sucursal.setBackground(getActivity().getResources().getDrawable(R.drawable.round_both_red));
	        }else{
	        	estado_sucursal.setText("Abierto");
	        	estado_sucursal.setBackground(getActivity().getResources().getDrawable(R.drawable.round_both_green));
	        }
	        
	        //populate calculo total pedido
	    	FragmentActivity activity =	(FragmentActivity) (getActivity());
	        saved = savedInstanceState;
	        // Created here, before Menu and before any click, because both the network callbacks
	        // and the order button query it.
	        db = new RenridexDbHelper(getActivity());
	        // The total is the plain product sum plus the extras sum for this branch. The label
	        // changes only when the total is positive, so zero leaves the layout's default text.
	        int calculo_pedido =db.calculoPedido(sucursal.getId());
			calculo_pedido += db.calculoPedidoConExtra(sucursal.getId());
			if(calculo_pedido>0){
				totalPedido.setText("$ "+calculo_pedido);
			}
	        
	        lascategorias = (ExpandableHeightExpandableList) rootView.findViewById(R.id.categoriasMenu);
	   		
	        // Starts the asynchronous menu load; the adapter is attached later, inside a network
	        // callback.
	        this.Menu(sucursal.getId());
	        
	        String dirLogo = getLogo();
	        
	        // Logs the path given through setLogo. The image below is loaded from
	        // Global.getLogo_rest(), not from this value.
	        Log.e("Direccion Logo", dirLogo);
	        
	        
	        ImageView imagen = (ImageView) rootView.findViewById(R.id.logoRestaurante);
	        // Picasso loads the logo asynchronously into the view, using the application context.
	        Picasso.with(this.hostActivity.getApplicationContext()).load(Global.getLogo_rest()).into(imagen);
	        
	        CustomText nombre = (CustomText) rootView.findViewById(R.id.restName);
	        nombre.setText(sucursal.getRestaurante());
	        
	        verCarta = (LinearLayout) rootView.findViewById(R.id.verCarta);
	        verCarta.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					verCartaFunction();
				}
			});
	        
	        CustomText sucursalTxt = (CustomText) rootView.findViewById(R.id.restSucursal);
	        sucursalTxt.setText(sucursal.getNombre());
	        
	        
	        getActivity().getActionBar().setTitle("Banner Restaurante");
	        // When a category expands, scrolls the outer ScrollView down 400 px from where it is,
	        // bringing the newly shown products toward view.
	        lascategorias.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() { 
	            @Override
	            public void onGroupExpand(int groupPosition) {

	            	menuScroll.smoothScrollTo(0, menuScroll.getScrollY()+400);
	            }
	        });
	       
	        lascategorias.setExpanded(true);
	        return rootView;
    }
	    
	 @Override
		public void onDestroy() { 
			super.onDestroy();
	 }

	@Override
		public void onLowMemory() {
			super.onLowMemory();
		}

		@Override
		public void onPause() {
			super.onPause();
		}



		@Override
	    public void onResume() {
	        super.onResume();
	    }
	 
	/**
	 * Fetches url with a blocking GET and returns the image scaled to 160x160, ignoring its aspect
	 * ratio. It returns null on a non-200 status, on a missing body, on a decode or out-of-memory
	 * error, or on any exception. It does network I/O on the calling thread, so it has to run off
	 * the main thread.
	 */
	static Bitmap downloadBitmap(String url) {
        // initialize the default HTTP client object
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
 
        //forge the HTTP request
        final HttpGet getRequest = new HttpGet(url);
        
    	InputStream inputStream = null;
        try {
            HttpResponse response = client.execute(getRequest);
             
            //check 200 OK for success
            final int statusCode = response.getStatusLine().getStatusCode();
             
            // For example, a 404 returns null at once, without reading the body.
            if (statusCode != HttpStatus.SC_OK) { 
                Log.w("ImageDownloader", "Error " + statusCode + 
                        " while retrieving bitmap from " + url);  
                return null;
            }
            
            final HttpEntity entity = response.getEntity();
            if (entity != null) {

                try {
                    inputStream = entity.getContent(); 

                    // decode the input stream in a bitmap scaled to 160x160
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), 160, 160, false);
                }catch(RuntimeException e){
                	System.out.println("Error memoria");
                } 
                catch(OutOfMemoryError e){
                	System.out.println("Error memoria");
                }
                finally {
                    if (inputStream != null)
                        inputStream.close();  
                    entity.consumeContent();
                                        
                }
            }
        } catch (Exception e) {
        	System.out.println(e.toString());
            getRequest.abort();
             Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);    
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
	}
	
	
    /**
     * Shows the loading dialog and requests the branch's printed menu. The response's "printed"
     * array becomes carta, which then opens the viewer or, with no pages, greys out the button and
     * shows a toast.
     */
    public void verCartaFunction() {
		dialog.show();
		RequestParams params = new RequestParams();
		// Same parameters as Menu sends; only the part of the response that is read differs
		// ("printed" here, "products" there).
		params.put("tp","4");
		params.put("movil","1");
        params.put("id_resp",sucursal.getId());
		params.put("slug",slug_rest);
		params.put("apikey", Global.get_api_key());
		
		Log.e(this.toString(), "verCartaFunction()");
		// Make RESTful webservice call using AsyncHttpClient object
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(Global.get_webservice(), params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								super.onFailure(arg0, arg1, arg2, arg3);
								
								dialog.dismiss();
								Toast toast = Toast.makeText(
										hostActivity,
										"La carta no se encuentra disponible -- Error de Conexi\u00f3n",
										Toast.LENGTH_SHORT);
								toast.show();
							}

							@SuppressLint("NewApi")
							@Override
							public void onSuccess(String response) {
					        	
					        	try {
					        		JSONObject resultado = new JSONObject(response);
					        		JSONArray sucursales = resultado.getJSONArray("results");
					        		
					        		// Only the first result is read. A missing key throws
					        		// JSONException, which is caught below and leaves carta with
					        		// the pages added before the error.
					        		JSONObject sucursal = sucursales.getJSONObject(0);
					        		
					        		JSONArray cartaTxt = sucursal.getJSONArray("printed");
					        		
					        		// Each opening lists the pages anew.
					        		carta.clear();
					        		if(cartaTxt.length() > 0){
					        			
					        			for (int j=0; j <=cartaTxt.length()-1; j++) {
							        		JSONObject pagina = cartaTxt.getJSONObject(j);
							        		String url = "http:"+pagina.getJSONObject("pictures").getString("prefix")+pagina.getJSONObject("pictures").getString("t03");
							        		carta.add(url);
							        		
					        			}
							        	
					        		}
					        		
					        			
					        	
					        	} catch (JSONException e) {
					        		e.printStackTrace();
					        	
					        	}
		        		
					        	
			        			// With no pages, the button gets the grey background. Before Jelly
			        			// Bean, setBackgroundDrawable is used, since setBackground only
			        			// exists from API 16.
			        			if(carta.size() == 0){
			        				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			        					verCarta.setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.grey_complete));
			        				}else {
			        					verCarta.setBackground(hostActivity.getResources().getDrawable(R.drawable.grey_complete));
			        					
			        				}
			        				
			        			}else {
					        		// The viewer opens at page 1, whichever page it was left at.
					        		pagina = 0;
					        		// Formats the counter resource with pagina+1, so the first
					        		// page is reported as 1.
					        		contadorOriginal = hostActivity.getString(R.string.contador_paginas,pagina+1);
									paginaOriginal = carta.get(pagina);
			        				
			        			}
					        	    
					        	
					        	
					        	
					       	
				        	// Dismisses the dialog shown at the start of this call before the
				        	// viewer is built.
				        	dialog.dismiss();
				        	
					        NUM_PAGES = carta.size();
					        if (carta.size() > 0) {
					        	
					        	pagina=0;
					        	
					          	  
					        	
								LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View view = inflater.inflate(R.layout.slider_carta, null); 

								web = (WebView) view.findViewById(R.id.webViewCarta);
								// Built-in zoom lets the page image be pinched and enlarged.
								web.getSettings().setBuiltInZoomControls(true);

								txt = (CustomTextSemiBold) view.findViewById(R.id.actionSlider);
								
								txt.setText(hostActivity.getString(R.string.contador_paginas,pagina+1)); 

								next = (ImageView) view.findViewById(R.id.sliderNext);
								// With one page, next is hidden and previous stays invisible, so
								// no paging is offered.
								if(carta.size() ==1){
									next.setVisibility(View.GONE);
								}
								previous = (ImageView) view.findViewById(R.id.sliderPrev);
								
								// INVISIBLE keeps the button's layout space, so the counter and
								// next button do not shift when it appears.
								previous.setVisibility(View.INVISIBLE);
								// Steps back one page. For example, with 3 pages at pagina 1,
								// pagina-1 is 0, so previous is hidden; pagina becomes 0 and the
								// counter shows 1. Next is made visible again in every case.
								previous.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Log.e(this.toString(),"onClick");
										if((pagina-1)==0){
									    	previous.setVisibility(View.INVISIBLE);
									    	next.setVisibility(View.VISIBLE);
									    }
										
										pagina--;
										txt.setText(hostActivity.getString(R.string.contador_paginas,pagina+1));
										next.setVisibility(View.VISIBLE);
										
										String url = carta.get(pagina);
										
										// Wraps the page URL in a full-width centered image.
										// htmlEncode escapes quotes and ampersands, so the URL
										// cannot break out of the src attribute.
										String html = "<!DOCTYPE html>"+
												"<html>"+  
												"  <head>"+
												"<style>"+  
												" .center {"+
												" margin-left: auto;"+
												" margin-right: auto;"+
												" width: 100%;"+
												" }"+
												"</style>"+
												"</head>"+  
												"<body >"+
												"<img class=\"center\" src=\""+TextUtils.htmlEncode(url)+   "\" alt=\"Smiley face\" >"+
												"</body></html>";
										// The src is an absolute URL, so an empty base URL is
										// enough to load it.
										web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
									    
									}
								});
								// Steps forward one page. For example, with 3 pages at pagina 1,
								// pagina+1 equals the last index 2, so next is hidden; pagina
								// becomes 2 and the counter shows 3.
								next.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										Log.e(this.toString(),"onClick");
										if((pagina+1)==(carta.size()-1)){
									    	arg0.setVisibility(View.INVISIBLE);
									    	previous.setVisibility(View.VISIBLE);
									    }
										
										pagina++;
										txt.setText(hostActivity.getString(R.string.contador_paginas,pagina+1));
										previous.setVisibility(View.VISIBLE);
										
										String url = carta.get(pagina);
										
										String html = "<!DOCTYPE html>"+
												"<html>"+  
												"  <head>"+
												"<style>"+  
												" .center {"+
												" margin-left: auto;"+
												" margin-right: auto;"+
												" width: 100%;"+
												" }"+
												"</style>"+
												"</head>"+  
												"<body >"+
												"<img class=\"center\" src=\""+TextUtils.htmlEncode(url)+   "\" alt=\"Smiley face\">"+
												"</body></html>";
										web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
									    
											
										}
								});
								// The first page shown is the one captured at index 0 above.
								String url = paginaOriginal;
								String html = "<!DOCTYPE html>"+
										"<html>"+  
										"  <head>"+
										"<style>"+  
										" .center {"+
										" margin-left: auto;"+
										" margin-right: auto;"+
										" width: 100%;"+
										" }"+
										"</style>"+
										"</head>"+  
										"<body >"+
										"<img class=\"center\" src=\""+TextUtils.htmlEncode(url)+   "\" alt=\"Smiley face\" >"+
										"</body></html>";
								web.getSettings().setJavaScriptEnabled(true);
								web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
								
								// Replaces the loading dialog in the shared field with the viewer
								// dialog.
								dialog = new Dialog(hostActivity);
								
							      
					   	        
					   	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					   			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					   			
					   			
					   			// Copies the current window attributes, sets width and height to
					   			// MATCH_PARENT, and applies them after show(), so the viewer fills
					   			// the screen.
					   			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					   			lp.copyFrom(dialog.getWindow().getAttributes());
					   			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					   			lp.height = WindowManager.LayoutParams.MATCH_PARENT;

					   			dialog.setContentView(view);
					   			dialog.show();
					   			dialog.getWindow().setAttributes(lp);
							  	  
		        		}else {
		       	        	
		     				
		     				// Reached when the response listed no pages or failed to parse before
		     				// adding any.
		     				Toast toast = Toast.makeText(hostActivity, "La carta no se encuentra disponible -- Arreglo Vacio" , Toast.LENGTH_SHORT);
		     						toast.show();
		       	        }
		      			  	
					       						 	
	  	}

	   	
					});
}
	
    /**
     * Shows the loading dialog and requests the branch's menu. A successful response goes to
     * cargaDB; a failure falls back to the menu stored by an earlier successful load.
     */
    public void Menu(final String id){
    	dialog.show();
		RequestParams params = new RequestParams();
		params.put("tp","4");
		params.put("id_resp",id);
		params.put("movil","1");
		params.put("slug",slug_rest);
		params.put("apikey", Global.get_api_key());
		
		// Make RESTful webservice call using AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Global.get_webservice(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						
						super.onFailure(arg0, arg1, arg2, arg3);
						
						// The i-th product list is paired with the i-th category name, so both
						// queries must return the same order and length; more lists than names
						// would throw IndexOutOfBoundsException.
						categorias = db.nombresCategoriasMenuSucursal(id);
		   		        ArrayList<Object> productos = db.productosMenuSucursal(id);
		   		        for (int i = 0; i < productos.size(); i++) children.put(categorias.get(i), (ArrayList<Producto>) productos.get(i));
		   		         
		   		        // The delivery value is parsed as an int for the adapter; a non-integer
		   		        // string throws here.
		   		        New_ExpandableAdapter mNewAdapter = new New_ExpandableAdapter(categorias, children,totalPedido, hostActivity,Integer.parseInt(sucursal.getDelivery()),sucursal);
		   		        // The adapter gets the inflater and this fragment; the inflater comes from
		   		        // hostActivity, which was captured in onCreateView.
		   		        mNewAdapter.setInflater((LayoutInflater) ( hostActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ),fragment);
		   		        lascategorias.setAdapter(mNewAdapter);
		   		        dialog.dismiss();
		   		        Toast toast = Toast.makeText(
								hostActivity,
								"Nuevos productos no disponibles",
								Toast.LENGTH_SHORT);
						toast.show(); 
						
					}

					@Override
					public void onSuccess(String response) {
						cargaDB(id,response);
				}
    });
    }	
				
    /**
     * Drops and recreates the seven menu tables, so each successful response replaces the whole
     * cached menu, whatever branch it belonged to. It then parses the products with their extras
     * and options, inserts them, and groups the products by category into children for a new
     * adapter.
     */
    public void cargaDB(String id, String response){
		// recreate the menu tables
		SQLiteDatabase clean =  this.db.getWritableDatabase();
		// Each CREATE assumes its table is absent, so every drop has to come before its create.
		clean.execSQL("DROP TABLE IF EXISTS categoria_producto");
		this.db.getWritableDatabase().execSQL("CREATE TABLE categoria_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT )");

		clean =  this.db.getWritableDatabase();
		clean.execSQL("DROP TABLE IF EXISTS producto");
		this.db.getWritableDatabase().execSQL("CREATE TABLE producto (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,valor TEXT,descripcion TEXT,categoria_producto TEXT, FOREIGN KEY(categoria_producto) REFERENCES categoria_producto(id))");
		
		clean =  this.db.getWritableDatabase();
		clean.execSQL("DROP TABLE IF EXISTS sucursal_producto");
		this.db.getWritableDatabase().execSQL("CREATE TABLE sucursal_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,producto TEXT,sucursal TEXT)");
		
		clean =  this.db.getWritableDatabase();
		clean.execSQL("DROP TABLE IF EXISTS extra");
		this.db.getWritableDatabase().execSQL("CREATE TABLE extra (id_extra INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,min TEXT,max TEXT,inc TEXT,show TEXT)");
		
		clean =  this.db.getWritableDatabase();
		clean.execSQL("DROP TABLE IF EXISTS opcion");
		this.db.getWritableDatabase().execSQL("CREATE TABLE opcion (id_opcion TEXT_TYPE PRIMARY KEY ,nombre TEXT,price_add TEXT,price_extra TEXT,included TEXT,defaultTxt TEXT,extra TEXT, FOREIGN KEY(extra) REFERENCES extra(id_extra))");
		
		clean =  this.db.getWritableDatabase();
		clean.execSQL("DROP TABLE IF EXISTS extra_producto");
		this.db.getWritableDatabase().execSQL("CREATE TABLE extra_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,extra TEXT,producto TEXT)");
		
		clean =  this.db.getWritableDatabase();
		clean.execSQL("DROP TABLE IF EXISTS extra_opcion");
		this.db.getWritableDatabase().execSQL("CREATE TABLE extra_opcion (id INTEGER PRIMARY KEY AUTOINCREMENT,extra TEXT,opcion TEXT)");
		
		
		// categorias and children are not cleared here, so names from an earlier load stay in
		// categorias and are skipped by the contains check below.
		new_productos.clear();
		new_categorias.clear();
		// Product names already handled in this response, used to skip repeated names.
		ArrayList<String> productoArray = new ArrayList<String>();
		
		try {
       		JSONObject respuesta = new JSONObject(response);
       		JSONArray resultados = respuesta.getJSONArray("results");
       		
       		JSONObject datos_sucursal = resultados.getJSONObject(0);
       		
        	
       		JSONArray jsProductos = datos_sucursal.getJSONArray("products");
       		if(jsProductos.length() > 0){
       			
        		for (int p=0; p <=jsProductos.length()-1; p++) {
        			// These lists are reset for each product, so an extra shared by two products
        			// is inserted and linked once per product.
        			ArrayList<String> extraArray = new ArrayList<String>();
        			ArrayList<String> opcionArray = new ArrayList<String>();
        			ArrayList<Extra> new_extras = new ArrayList<Extra>();
            		JSONObject producto = jsProductos.getJSONObject(p);
            		
            		JSONArray extras = producto.getJSONArray("extra");  
            		if(extras.length() > 0){
            			for(int e = 0; e < extras.length();e++){
                			JSONObject el_extra = extras.getJSONObject(e);
                			// names() gives the keys of the option object, and each key looks up
                			// one option.
                			JSONArray id_opciones = el_extra.getJSONObject("option").names();
                			JSONObject opciones = el_extra.getJSONObject("option");
                			//opciones
                			ArrayList<Opcion> new_opciones = new ArrayList<Opcion>();
                			for(int o = 0; o < id_opciones.length();o++){
                				 
                				 JSONObject laopcion = opciones.getJSONObject(id_opciones.get(o).toString());
                				 // The option id joins idOpt and the extra's idConf, so the same
                				 // option under two extras stays distinct. For example, idOpt "7"
                				 // and idConf "3" give "7;3".
                				 String idOpcion = laopcion.getString("idOpt")+";"+el_extra.getString("idConf");
                				 Opcion cOpcion = new Opcion(idOpcion, laopcion.getString("name"), laopcion.getString("price_add"), laopcion.getString("price_extra"), laopcion.getString("included"), laopcion.getString("default"));
                				 // Within one product, an option id is stored and inserted only
                				 // the first time it is seen.
                				 if (!opcionArray.contains(idOpcion)){
                					 opcionArray.add(idOpcion);
                					 new_opciones.add(cOpcion);
                					 db.insertOpcion(idOpcion, laopcion.getString("name"), laopcion.getString("price_add"), laopcion.getString("price_extra"), laopcion.getString("included"), laopcion.getString("default"), el_extra.getString("idConf"));
                				 }
                				 
                			 }
                			
                			String nExtra = el_extra.getString("name");
                			// The extra carries the options just collected. Only the first extra
                			// with a given name per product is kept, inserted and linked to the
                			// product.
                			Extra cExtra = new Extra(el_extra.getString("idConf"), nExtra,el_extra.getString("min"),el_extra.getString("max"),el_extra.getString("inc"),el_extra.getString("show"), new_opciones);	
                			if(!extraArray.contains(nExtra)){
                				extraArray.add(nExtra);
                				new_extras.add(cExtra);
                				db.insertExtra(el_extra.getString("idConf"), nExtra, el_extra.getString("min"), el_extra.getString("max"), el_extra.getString("inc"), el_extra.getString("show"));
                				db.insertExtraProducto(el_extra.getString("idConf"), producto.getString("id_product"));
                			}
                			
                			
            			}
            		}
            		
            		
            		//id - nombre - valor - descripcion - categoria
            		String cat = producto.getString("category_name");
            		String nProducto = producto.getString("name");
            		String idCat = producto.getString("category_id");
            		String idPro = producto.getString("id_product");
            		String dePro = producto.getString("desc");
            		
            		Producto cProducto = new Producto(idPro, nProducto, producto.getString("val"), producto.getString("category_id"), dePro);
            		cProducto.setExtras(new_extras);
            		
            		SucursalProducto cSucPro = new SucursalProducto(id,idPro);
            		// A product whose name was already seen is skipped, even if its id differs;
            		// its extras were already inserted above.
            		if(!productoArray.contains(nProducto)){
            			productoArray.add(nProducto);
            			new_productos.add(cProducto);
            			new_SucPro.add(cSucPro);
            			db.insertProducto(idPro, nProducto, producto.getString("val"), idCat, dePro);
            			db.insertSucursalProducto(id, idPro);
            		}

            		// A category is recorded, with its id, and inserted only when its name first
            		// appears.
            		if (!categorias.contains(cat)) {
            			categorias.add(cat);
            			Categoria cCat = new Categoria(cat, idCat);
            			new_categorias.add(cCat);
            			db.insertCategoriaProducto(idCat, cat);
            			
            			}
        		}
       			
       		}
        	  // Indexes new_categorias by position in categorias, so every name in categorias must
        	  // have been added in this call, in the same order; on a first load both lists grow
        	  // together. For each category, this collects the products whose category id matches.
        	  // For example, categories Pizzas(1) and Drinks(2) with products A(1), B(2) and C(1)
        	  // give Pizzas [A, C] and Drinks [B].
        	  for(int i=0;i<categorias.size();i++){
        		  
        		  ArrayList<Producto> cProductos = new ArrayList<Producto>();
        		  String idCat = new_categorias.get(i).getId();
        		  String cCat = new_categorias.get(i).getNombre();
        		  
                  for(int n=0;n<new_productos.size();n++){
                	  Producto temp = new_productos.get(n);
                	  String idCatPro = temp.getCategoryid();
                	  if(idCat.equals(idCatPro)){
                		 
                     cProductos.add(temp);
                        }
                  }
                  // A category with no matching products gets no children entry.
                  if(cProductos.size()>0){
                	  children.put(cCat, cProductos);
                  }
               
            	}
                
         
           
       // The adapter gets every category name; the delivery cost must parse as an int here as
       // well.
       New_ExpandableAdapter mNewAdapter = new New_ExpandableAdapter(categorias, children,totalPedido,hostActivity,Integer.parseInt(sucursal.getDelivery()),sucursal);
       mNewAdapter.setInflater((LayoutInflater) ( hostActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ),fragment);
       lascategorias.setAdapter(mNewAdapter);
       
       dialog.dismiss();
    	  		
			
		} catch (JSONException e) {
			Log.e("JSONException", e.toString());
			dialog.dismiss();
		}
		// Closes the helper after both the success path and the JSON-error path.
		this.db.close();
	}
	
	
	/**
	 * Pager adapter over the printed menu pages. Each page comes from
	 * ScreenSlidePageFragment.create, and the count is NUM_PAGES as last set from carta.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	        public ScreenSlidePagerAdapter(android.support.v4.app.FragmentManager fm) {
	            super(fm);
	            // Calls create once for position 1 and discards the result.
	            ScreenSlidePageFragment.create(1,mPager,NUM_PAGES, hostActivity,carta);
	        }

	        @Override
	        public android.support.v4.app.Fragment getItem(int arg0) {
	        	return ScreenSlidePageFragment.create(arg0,mPager,NUM_PAGES, hostActivity,carta);
	        }

	        @Override
	        public int getCount() {
	            return NUM_PAGES;
	        }
	    }
	 
		/**
		 * Downloads one bitmap on a background thread and puts it on an ImageView held through a
		 * WeakReference, so a view that is gone does not stay in memory while the task runs.
		 */
		class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
			private final WeakReference imageViewReference;
	 
			public ImageDownloaderTask(ImageView imageView) {
				imageViewReference = new WeakReference(imageView);
			}
			
			/**
			 * Without a view, the downloaded bitmap is simply dropped in onPostExecute.
			 */
			public ImageDownloaderTask() {
				imageViewReference = null;
				
			}
	 
			@Override
			// Actual download method, run in the task thread
			protected Bitmap doInBackground(String... params) {
				// params comes from the execute() call: params[0] is the url.
				return RestauranteFragmentAux.downloadBitmap(params[0]);
			}
	 
			@SuppressLint("NewApi") @Override
			// Once the image is downloaded, associates it to the imageView
			protected void onPostExecute(Bitmap bitmap) {
				// A cancelled task's result is treated as a failure, so the view gets the
				// placeholder.
				if (isCancelled()) {
					bitmap = null;
				}
	 
				if (imageViewReference != null) {
					ImageView imageView = (ImageView) imageViewReference.get();
					if (imageView != null) {
						// A downloaded bitmap becomes the view's background, while a failure sets
						// the noimageapp placeholder as its image content.
						if (bitmap != null) {
							Drawable d = new BitmapDrawable(bitmap);
							imageView.setBackgroundDrawable(d);
						} else {
							imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.noimageapp));
						}
					}
				}
			}
		}
}
