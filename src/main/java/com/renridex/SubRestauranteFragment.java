/*
 * Shows the restaurants of one subcategory in a grid, with a loading dialog, a search box and a
 * horizontal banner slider. onCreateView reads the subcategory context from the
 * semicolon-separated name (or from Global), builds the views, then starts two web service
 * requests: banner() and subCategoryList(). A successful list response rebuilds the local SQLite
 * tables, stores the restaurants through ObtenerRestaurantes (the first 20 at once, the rest in
 * AsyncObtenerRes) and fills the grid from the database; a failed one shows whatever rows are
 * already stored. The slider runs on a Handler between onResume and onPause, and rest() fetches
 * one restaurant by slug and opens it in a RestauranteFragment.
 */
package com.renridex;

import Adapter.BannersAdapter;
import Adapter.SubCategoriaGridAdapter;

import Model.Banner;
import Model.Categoria;
import Model.CustomEditText;
import Model.CustomTextBold;
import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must call setName before the fragment's view is created, because onCreateView
 * splits name at once.
 */
public class SubRestauranteFragment extends Fragment{

	private LinearLayout mDrawerList;
	private String[] navMenuTitles;
	private ArrayList<Categoria> navDrawerItems;
	/**
	 * Loading dialog with an animated image, shown by subCategoryList and dismissed by the list
	 * and banner callbacks.
	 */
	Dialog dialog;
	Activity activity;
	String dato;
	private CustomEditText textoBusqueda;
	/**
	 * Banner pixel size chosen from the screen density in onCreateView; it stays 0 above 640 dpi.
	 */
	public int banner_x;
	public int banner_y;
	private SubCategoriaGridAdapter adapter; 
	private ExpandableHeightGridView categorias;
	RenridexDbHelper db;
	ImageView rocketImage;
	/**
	 * Semicolon-separated context such as "a;b;c": the subtitle text, the subcategory and the
	 * category, in that order.
	 */
	private String name;
	String category;
	String subcategory;
	Context context;
	private LinearLayout lyMessageLoadAsync;
	private CustomTextBold lblMessageAsync;
	private CustomTextBold subTitle;

	//Banner
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Number of banner slots; runSliderBanner wraps its position back to 0 when Global's count
	 * reaches this value.
	 */
	private int NUM_PAGES;
	private RecyclerView rcVBanners;
	private LinearLayoutManager lnLyMngBanners;
	private BannersAdapter mBannersAdapter;
	/**
	 * The same list object is handed to mBannersAdapter, so banner() adds items here and then
	 * passes the list again through setData.
	 */
	public ArrayList<Banner> banner = new ArrayList<Banner>();
    /**
     * Runs runSliderBanner on the thread that created the fragment, so the RecyclerView scroll
     * happens on the UI thread.
     */
    private Handler handler=new Handler();

	public String getName(){
		return name;
	}

	public void setName(String s){
		name = s;
	}

	/**
	 * Moves one step per run and reposts itself every 4000 ms. With NUM_PAGES = 3 and the count
	 * reset to -1 by banner(), the positions run 0, 1, 2, 3, then back to 0.
	 */
	private Runnable runSliderBanner = new Runnable() {
		public void run() {
			if(Global.getBannerCount() == NUM_PAGES){
				Global.setBannerCount(0);
			}else{
				Global.setBannerCount(Global.getBannerCount() + 1);
			}
			rcVBanners.scrollToPosition(Global.getBannerCount());

			handler.postDelayed(runSliderBanner, 4000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// densityDpi turns the density factor back into dpi, e.g. density 2.0 gives 320, which
		// selects the 635 x 320 banner size.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		final int densityDpi = (int) (metrics.density * 160f);

		if (densityDpi <= 120) {
			banner_x = 229;
			banner_y = 115;
		}
		else if (densityDpi <= 160) {
			banner_x = 316;
			banner_y = 160;
		}
		else if (densityDpi <= 240) {
			banner_x = 471;
			banner_y = 237;
		}
		else if (densityDpi <= 320) {
			banner_x = 635;
			banner_y = 320;
		}
		else if (densityDpi <= 480) {
			banner_x = 995;
			banner_y = 480;
		}
		else if (densityDpi <= 640) {
			banner_x = 1273;
			banner_y = 640;
		}
		
        db = new RenridexDbHelper(getActivity());
        
        // A null name throws NullPointerException here; split always gives at least one part, so
        // d[0] is always present for the subtitle.
        String[] d = this.name.split(";");
        Global.setDatos_name(this.name);
        
		activity = this.getActivity();
		activity.setTitle("Resultados");
		this.context = this.getActivity().getApplicationContext();

		// With three or more parts the context comes from name and is saved in Global. With fewer
		// parts the last saved Global values are reused, so returning to this screen keeps the
		// earlier subcategory.
		if (d.length > 2) {
			this.subcategory = d[1];
			this.category = d[2];
			this.dato = d[0];
            Global.setNew_Dato(this.dato);
			Global.setNew_Category(this.category);
			Global.setNew_SubCategory(this.subcategory);
		}
		else
		{
			this.subcategory = Global.getNew_SubCategory();
			this.category = Global.getNew_Category();
            this.dato = Global.getNew_Dato();
		}
				
		View rootView = inflater.inflate(R.layout.fragment_subcategoria, container, false);
		
		categorias = (ExpandableHeightGridView) rootView.findViewById(R.id.gridSubcategoria);
		categorias.setExpanded(true);

		rcVBanners = (RecyclerView) rootView.findViewById(R.id.rcVBanners);
		rcVBanners.setHasFixedSize(true);
		lnLyMngBanners = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
		rcVBanners.setLayoutManager(lnLyMngBanners);
		List<Banner> LsBannerDefault = new ArrayList<Banner>();
		LsBannerDefault.add(new Banner("","",""));
		mBannersAdapter = new BannersAdapter(activity,banner);
		rcVBanners.setAdapter(mBannersAdapter);

		subTitle = (CustomTextBold) rootView.findViewById(R.id.subTitle);
		subTitle.setText(d[0]);
		rcVBanners.setVisibility(View.GONE);

		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.loading, null);
		rocketImage = (ImageView) view.findViewById(R.id.loader);

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
		// The animation is started on show, because the loader's background drawable only animates
		// after start().
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				AnimationDrawable rocketAnimation = (AnimationDrawable)
						rocketImage.getBackground();
				rocketAnimation.start();                
			}
		});

		lyMessageLoadAsync = (LinearLayout) rootView.findViewById(R.id.lyMessageLoadAsync);
		lyMessageLoadAsync.setVisibility(View.GONE);
		lblMessageAsync = (CustomTextBold) rootView.findViewById(R.id.lblMessageAsync);

		//TextBox to text Search
		textoBusqueda = (CustomEditText) rootView.findViewById(R.id.searchTxt);
		
		LinearLayout botonBuscar = (LinearLayout) rootView.findViewById(R.id.searchBtn);
		
		botonBuscar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Log.e(this.toString(), "onClick");

				// An empty search box only shows a toast. Otherwise the results fragment replaces
				// this one and gets the text, category as its title and subcategory as the
				// category to search in.
				if (textoBusqueda.length() > 0){
					ResultadosBusquedaFragment sr = new ResultadosBusquedaFragment();
					sr.setBusqueda(textoBusqueda.getText().toString());
					sr.setSubcategory(true);
					sr.setTitulo(category);
					sr.setCategoria_busqueda(subcategory);
					// Insert the fragment by replacing any existing fragment
					android.app.FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction()
					.replace(R.id.frame_container, sr)
					.commit();
				}
				else {
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(activity.getApplicationContext(), "Búsqueda inválida", duration);
					toast.show();
				}

				InputMethodManager inputManager = (InputMethodManager)
						activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

				// The keyboard is hidden in both cases; with no focused view a null token is
				// passed.
				inputManager.hideSoftInputFromWindow((null == activity.getCurrentFocus()) ? null : activity.getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);

			}

		});

	   /*
		* Navigation functionality
		*/
		
		// Navigation Drawer Menu Titles
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		
		navDrawerItems = new ArrayList<Categoria>();
        
		// Both requests are asynchronous, so the banner and the list responses may come back in
		// either order; each one dismisses the dialog.
		banner();
		
		this.subCategoryList();

		return rootView;
	}
		
	/**
	 * Asks the service (tp = 4) for the restaurants of subcategory in the area saved in the
	 * preferences, defaulting to area "1". The dialog is shown first and both callbacks dismiss
	 * it.
	 */
	public void subCategoryList() {
		
		dialog.show();
		
        RequestParams params = new RequestParams();
        
        params.put("tp", "4");
        params.put("movil", "1");
        params.put("category", subcategory);
        params.put("id_area", activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("idArea", "1"));
        params.put("apikey", Global.get_api_key());	
        		
        AsyncHttpClient subCategory = new AsyncHttpClient();
                
		subCategory.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {

    	    @Override
    	    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
    	    		Throwable arg3) {
    	    	   	
    	    	super.onFailure(arg0, arg1, arg2, arg3);
    	    	
    	    	// With no response, the grid is filled from the rows already stored for
    	    	// subcategory, so earlier results still show offline.
    	    	adapter = new SubCategoriaGridAdapter(db.listaRestaurantes(subcategory), activity);
    	        categorias.setAdapter(adapter);
    	        db.close();

    	        dialog.dismiss();

    	        Toast toastInternetFail = Toast.makeText(activity, "Nuevos restaurantes no disponibles",Toast.LENGTH_SHORT);
    	        toastInternetFail.show();
    	    }
    	    
            // Every successful response drops and recreates the restaurant, category, link and
            // branch tables, so rows from earlier responses are gone before the new ones are
            // stored.
            @Override
            public void onSuccess(String response) {
            	/*
            	 * Creando BD Renridex
            	 */

            	db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS restaurante");
        		db.getWritableDatabase().execSQL("CREATE TABLE restaurante (" +
        				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
        				"name TEXT," +
        				"slug TEXT," +
        				"isnew INTEGER," +
        				"sucursaldef TEXT," +
        				"picture TEXT," +
        				"abierto TEXT," +
        				"logo TEXT)");
        		
        		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categoria_restaurante");
        		db.getWritableDatabase().execSQL("CREATE TABLE categoria_restaurante (" +
        				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
        				"name TEXT UNIQUE)");

        		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categoriares_restaurante");
        		db.getWritableDatabase().execSQL("CREATE TABLE categoriares_restaurante (" +
        				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
        				"categoriares TEXT," +
        				"restaurante TEXT)");

        		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sucursal");
        		db.getWritableDatabase().execSQL("CREATE TABLE sucursal (" +
        				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
        				"name TEXT," +
        				"slug TEXT," +
        				"picture TEXT," +
        				"icon TEXT," +
        				"direccion TEXT," +
        				"telefono TEXT," +
        				"ciudad TEXT," +
        				"pais TEXT," +
        				"delivery TEXT," +
        				"distrito TEXT," +
        				"abierto TEXT," +
        				"latitud TEXT," +
        				"longitud TEXT," +
        				"restaurante TEXT," +
        				"descuento TEXT," +
        				"minimo TEXT," +
        				"tiempo_entrega TEXT, FOREIGN KEY(restaurante) REFERENCES " +
        				"restaurante(id))");
            	
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					
					// The "titles" value becomes the category key for the links and for the grid
					// query. The categoria_restaurante name is UNIQUE, so a repeated title throws
					// SQLiteConstraintException, which is only logged.
					String categoria = jo.getString("titles");
					try{
			            db.insertCategoriares(categoria);
		            }
	        		catch(SQLiteConstraintException Ex){
	        			Ex.printStackTrace();
	        		}
					JSONArray restaurantes = jo.getJSONArray("results");
					
					// At most 20 restaurants are stored on the main thread before the grid
					// appears. For example, 35 results store indexes 0 to 19 here, show the
					// loading message, and leave 20 to 34 to AsyncObtenerRes.
					if (restaurantes.length()<= 20){
						lyMessageLoadAsync.setVisibility(View.GONE);
						ObtenerRestaurantes(0, restaurantes.length(), restaurantes, categoria, db);
						
					}
					else {
						ObtenerRestaurantes(0, 20, restaurantes, categoria, db);
						lyMessageLoadAsync.setVisibility(View.VISIBLE);
						new AsyncObtenerRes(categoria, restaurantes).execute();
					}
					
					// The grid shows only what is stored so far; AsyncObtenerRes later replaces
					// the adapter data with the full list.
					adapter = new SubCategoriaGridAdapter(db.listaRestaurantes(categoria), activity);
			        
			        categorias.setAdapter(adapter);
				
			        // Closing this helper does not affect AsyncObtenerRes, which opens its own
			        // RenridexDbHelper.
			        db.close();
			        
			        dialog.dismiss();
			        
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} 
    	});
	}

	/*
	Banner
	 */


	@Override
	public void onResume() {
		super.onResume();
		// Starts the slider when the screen is visible; onPause removes the pending run so it
		// stops while hidden.
		handler.post(runSliderBanner);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runSliderBanner);
	}

	/**
	 * Asks the service (tp = 9) for the area's advertising and turns each entry into a Banner for
	 * the slider.
	 */
	public void banner(){

        RequestParams params = new RequestParams();

        params.put("tp", "9");
        params.put("movil", "1");
        params.put("id_area", activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("idArea", "1"));
        params.put("apikey", Global.get_api_key());

        AsyncHttpClient bannerClient = new AsyncHttpClient();

		bannerClient.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {

    	    @Override
    	    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
    	    		Throwable arg3) {

    	    	super.onFailure(arg0, arg1, arg2, arg3);

    	    	// On failure the banner list stays empty and only the shared loading dialog is
    	    	// closed.
    	    	dialog.dismiss();
    	    }

            @Override
            public void onSuccess(String response) {
				try {
					JSONArray publicidad = new JSONObject(response).getJSONArray("advertise");
					Global.setTotal(publicidad.length());

					if (publicidad.length() > 0){
						NUM_PAGES = publicidad.length();

						for (int i=0; i<publicidad.length(); i++){
							JSONObject item = publicidad.getJSONObject(i);

							// Each banner keeps the recommended restaurant's id and slug, plus an
							// image URL built as "http:" + picture prefix + the "big" size.
							Banner bannerItem = new Banner(item.getJSONObject("recommended").getString("id"),
									"http:" + item.getJSONObject("picture").getString("prefix") + item.getJSONObject("picture").getString("big"),
									item.getJSONObject("recommended").getString("slug"));
							banner.add(bannerItem);
						}
					}
					else {
						// No advertising: show a single empty banner
						NUM_PAGES = 1;
						Banner bannerItem = new Banner("","","");
						banner.add(bannerItem);
					}

					// Starting at -1 makes the first slider run scroll to position 0.
					Global.setBannerCount(-1);
					mBannersAdapter.setData(banner);
					// One slider chain: the one onResume posted restarts here, and a paused screen
					// starts it in onResume.
					handler.removeCallbacks(runSliderBanner);
					if (isResumed()) handler.post(runSliderBanner);

					dialog.dismiss();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	});
	}
	
	/**
	 * Stores the restaurants beyond the first 20 off the main thread, then refreshes the grid
	 * adapter.
	 */
	public class AsyncObtenerRes extends AsyncTask<String, Void, Boolean>{

		private JSONArray restaurantes;
		private String categoria;
		private Activity Acty;
		private RenridexDbHelper db;

		public AsyncObtenerRes(String _cat, JSONArray _rests) {
			super();
			this.categoria = _cat; 
			this.restaurantes = _rests;
			// Created in the constructor, which runs on the main thread while the fragment is
			// attached, so getActivity() is available here.
			this.Acty = getActivity();
			this.db = new RenridexDbHelper(Acty);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		
		
		@Override
	    protected Boolean doInBackground(String... params) {
						
			Boolean Resp = false;
			
			try{
				// Continues from index 20, where the synchronous batch in subCategoryList stopped,
				// up to the last result.
				ObtenerRestaurantes(20, restaurantes.length(), restaurantes, categoria, db);
				Resp = true;
			}
			catch(Exception Ex){
				Resp = false;
				Ex.printStackTrace();
			}
			
			
			return Resp;
		}
	
		@Override
		protected void onPostExecute(Boolean aResult) {
			super.onPostExecute(aResult);

			// The loading message is hidden even on failure; the grid is refreshed only when the
			// whole batch finished without an exception.
			lyMessageLoadAsync.setVisibility(View.GONE);
			
			if(aResult) {
				adapter.setData(db.listaRestaurantes(categoria));
			}
			
			db.close();
			
		}

	}
	
	/*
	 * Method to get full the restaurant data base
	 */
	
	public void ObtenerRestaurantes(int numIni, int numOfRes, JSONArray restaurantes, String categoria, RenridexDbHelper Appdb){
		
		// Handles indexes numIni up to numOfRes - 1. A JSONException on one restaurant skips to
		// the next, so a malformed entry does not stop the rest of the batch.
		for (int i=numIni; i< numOfRes; i++){
			JSONObject restaurante;
			
			try {
				restaurante = restaurantes.getJSONObject(i);

				// The category-restaurant link is added only when it is not already there; a
				// constraint error on insert is only logged.
				if(!Appdb.existeCategoriaResRestaurante(categoria, restaurante.getString("id"))){
					try{
						Appdb.insertCategoriares_Restaurante(categoria, restaurante.getString("id"));
					}
					catch(SQLiteConstraintException Ex){
						Ex.printStackTrace();
					}
				}
				
				String abierto = "0";
				// A restaurant counts as open ("1") when its "open" array has at least one entry.
				if (restaurante.getJSONArray("open").length() > 0){
					abierto = "1";
				}
				
				try{
					Appdb.insertRestaurante(restaurante.getString("id"), restaurante.getString("name"), restaurante.getString("slug"),
							restaurante.getBoolean("isnew"), "http:" + restaurante.getJSONObject("picture").getString("prefix") + restaurante.getJSONObject("picture").getString("t02"), 
							"http:" + restaurante.getJSONObject("logo").getString("prefix") + restaurante.getJSONObject("logo").getString("t02"),
							restaurante.getString("office_def"), abierto);
				}
				catch(SQLiteConstraintException Ex){
					// A restaurant already stored hits a constraint, so only its open status is
					// updated and the other fields keep their first values.
					Appdb.updateEstatusRestaurante(abierto, restaurante.getString("id"));
				}
				
				
				// Branch ids are the keys of the "offices" object; each key is looked up again to
				// get that branch's data.
				JSONArray id_sucursales = restaurante.getJSONObject("offices").names();
				
				JSONObject sucursales = restaurante.getJSONObject("offices");
				
				for (int j=0; j<= id_sucursales.length()-1; j++){
					
					JSONObject sucursal;
					sucursal = sucursales.getJSONObject(id_sucursales.get(j).toString());
					
					String status_sucursal = "0";
					try{

						// A branch without an "open" field is stored as closed ("0").
						status_sucursal = sucursal.getString("open");
					}
					catch(JSONException Ex){
						
					}

					try{

						String suc_delivery = "0";
						// Delivery text comes from the restaurant: type "1" gives "No incluido",
						// type "2" gives "Gratis" for price "0" and the price otherwise, and any
						// other type leaves "0".
						if (restaurante.getJSONObject("delivery").getString("type").equals("1")){
							suc_delivery = "No incluido";
						}
						else{
							
							if (restaurante.getJSONObject("delivery").getString("type").equals("2")){
										if (restaurante.getJSONObject("delivery").getString("price").equals("0")) {
											suc_delivery = "Gratis";
										}
										else{
											suc_delivery = restaurante.getJSONObject("delivery").getString("price");
										}
							}
						}
						//Insertar sucursal en la base de datos
						Appdb.insertSucursal(sucursal.getString("id_resp"), sucursal.getString("name"),
								sucursal.getString("slug"), "", "",
								sucursal.getString("dir"), sucursal.getString("phone"), 
								sucursal.getString("city"), sucursal.getString("country"), 
								sucursal.getString("district"), sucursal.getJSONObject("loc").getString("lat"), 
								sucursal.getJSONObject("loc").getString("lon"), restaurante.getString("id"),
								status_sucursal, suc_delivery, String.valueOf(sucursal.getInt("discount")), 
								restaurante.getString("minimum"), restaurante.getJSONObject("delivery").getString("ttd"));
					}
					catch(SQLiteConstraintException Ex){
						
						// A branch that is already stored only gets its open status updated.
						Appdb.updateEstatusSucursal(status_sucursal, sucursal.getString("id_resp"));
						
						System.out.println("SUCURSAL REPETIDA");
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}			
		}
	}
	
	/**
	 * Loads one restaurant by slug (tp = 4) and opens its default branch in a RestauranteFragment.
	 */
	public void rest(String slug){
        
        RequestParams params = new RequestParams();
        
        params.put("tp", "4");
        params.put("movil", "1");
        params.put("slug", slug);
        params.put("apikey", Global.get_api_key());	
        		
        AsyncHttpClient client = new AsyncHttpClient();
                
		client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {

    	    @Override
    	    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
    	    		Throwable arg3) {
    	    	   	
    	    	super.onFailure(arg0, arg1, arg2, arg3);
    	        
    	    }
    	    
            @Override
            public void onSuccess(String response) {
            	
                JSONObject jo = null;
				try {
					jo = new JSONObject(response);
					
					JSONArray restaurantes = jo.getJSONArray("results");
					
					for (int i=0; i<=restaurantes.length()-1; i++){
						JSONObject restaurante = restaurantes.getJSONObject(i);
						
						String suc = restaurante.getString("office_def");
						JSONObject sucursales = restaurante.getJSONObject("offices");
						// office_def holds the key of the default branch inside "offices".
						JSONObject sucursal = restaurante.getJSONObject("offices").getJSONObject(suc);
		            	
						Sucursal s = new Sucursal();
						
		                String status_sucursal = "0";
						
						try{
							status_sucursal = sucursal.getString("open");
						}
						catch (JSONException Ex){
						}

		                s.setId(sucursal.getString("id_resp"));
		                s.setNombre(sucursal.getString("name"));
		                s.setSlug(sucursal.getString("slug"));
						s.setDireccion(sucursal.getString("dir"));
						s.setTelefono(sucursal.getString("phone"));
					    s.setCiudad(sucursal.getString("city"));
					    s.setPais(sucursal.getString("country"));
					    s.setLatitud(sucursal.getJSONObject("loc").getString("lat"));
					    s.setDistrito(sucursal.getString("district"));
					    s.setLongitud(sucursal.getJSONObject("loc").getString("lon"));
					    s.setAbierto(status_sucursal);
					    // Here delivery holds the raw price and the discount comes from the
					    // restaurant, unlike ObtenerRestaurantes, which uses the delivery text and
					    // each branch's discount.
					    s.setDelivery(restaurante.getJSONObject("delivery").getString("price"));
					    s.setDescuento(restaurante.getInt("discount"));
					    s.setMinimo(restaurante.getString("minimum"));
					    s.setEntrega(restaurante.getJSONObject("delivery").getString("ttd"));
					    s.setRestaurante(restaurante.getString("name"));

		                RestauranteFragment rp = new RestauranteFragment();
		                
		                rp.setSucursal(s);
		                rp.setSlug_rest(restaurante.getString("slug"));

				        // Each result commits its own replace, so with several results the last
				        // one ends up on screen.
				        android.app.FragmentManager fragmentManager2 = activity.getFragmentManager();
				        fragmentManager2.beginTransaction()
				        .replace(R.id.frame_container, rp).commit();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} 
    	});
	}
}
