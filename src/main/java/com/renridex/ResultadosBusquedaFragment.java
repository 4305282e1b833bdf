/*
 * Shows restaurant search results in a paged grid, with a horizontal banner strip above it that
 * scrolls on a timer. onCreateView pushes the caller's settings into Global and rebuilds the local
 * SQLite tables through CleanDB. It then runs one of three fetchers, chosen by isTodos and then
 * isSubcategory, and calls banner() alongside it. Each fetcher asks the web service for one page
 * and passes the "results" array to GetListedRests, which stores every restaurant and office and
 * returns the restaurants for the grid. Page 1 replaces the adapter and later pages append to it;
 * the next page number comes from the response, and the grid's scroll listener requests that page
 * when the list is scrolled to its end.
 */
package com.renridex;

import Adapter.BannersAdapter;
import Adapter.SubCategoriaGridAdapter;

import Model.Banner;
import Model.Categoria;
import Model.CustomEditText;
import Model.CustomTextBold;
import Model.Restaurante;

import Persistencia.RenridexDbHelper;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
 * Callers configure the fragment through its setters before it is shown, because onCreateView
 * reads busqueda, isTodos, isSubcategory, titulo and subTitleText right away.
 */
public class ResultadosBusquedaFragment extends Fragment{
	
	    private ArrayList<Categoria> navDrawerItems;

	    public static final String PREFS_NAME = "Login";
	    /**
	     * Opened in onCreateView and read by every request for the "idArea" value, which falls
	     * back to "1" when the preference is absent.
	     */
	    private SharedPreferences ShPreferences;
	    
	    private String[] navMenuTitles;

	    RenridexDbHelper db;
	    /**
	     * Stays null until the first page arrives or a failure fallback runs. Later pages call
	     * addData on it, so a page-1 response must have created it first.
	     */
	    private SubCategoriaGridAdapter adapter = null;
	    
	    private ExpandableHeightGridView categorias;
	    private RecyclerView rcVBanners;
		private LinearLayoutManager lnLyMngBanners;
		private BannersAdapter mBannersAdapter;
		private LinearLayout 	lyMessageLoadAsync;
		/**
		 * Holds the banner count from the last banner response, or 1 when there are none.
		 * runSliderBanner wraps its counter at this value. It stays 0 until banner() succeeds.
		 */
		private int NUM_PAGES;    
		
	    private LinearLayout lyHeaderBox;
	    private CustomTextBold subTitle;
	    /**
	     * Loading dialog shared by the three fetchers and banner(). Each one shows it only if it
	     * is hidden, and any of their callbacks may dismiss it.
	     */
	    Dialog dialog;
	    Activity activity;
	    
	    private CustomEditText textoBusqueda;
	
//Seccion de Busqueda
		String busqueda;
		
		public String getBusqueda() {
			return busqueda;
		}
		public void setBusqueda(String busqueda) {
			this.busqueda = busqueda;
		}
		
	
		/**
		 * Empty means the default slogan is shown in the header.
		 */
		private String subTitleText = "";
		
		public String getSubTitleText() {
			return subTitleText;
		}
		public void setSubTitleText(String subTitleText) {
			this.subTitleText = subTitleText;
		}
	    
		private CustomTextBold lblMessageAsync;
	    
	    /**
	     * Used as the action bar title only in subcategory mode.
	     */
	    String titulo;
	    
	    public String getTitulo() {
			return titulo;
		}
		public void setTitulo(String titulo) {
			this.titulo = titulo;
		}
	    
		Context context;
	    /**
	     * Sent as "category" in subcategory mode. It is also placed before the search text in that
	     * mode's category key.
	     */
	    String categoria_busqueda;
	    
	//Pagination
	    private int current_page_results = 1;
	    /**
	     * Written by onScroll and read by onScrollStateChanged. A value of 0 means the grid is
	     * showing its first item.
	     */
	    private int firstVItem = 0;
	    
	    /**
	     * True while a results request is in flight. Every response path resets it, so the scroll
	     * listener can start only one page request at a time.
	     */
	    private boolean isLoading = false;    
	    /**
	     * Checked before isSubcategory, so when both are true the fragment lists all restaurants.
	     */
	    private boolean isTodos = false;
	    /**
	     * Sent as "tfilters", and only by busqueda.
	     */
	    int filterType = 0;
	    
	    public int getFilterType() {
			return filterType;
		}
		public void setFilterType(int filterType) {
			this.filterType = filterType;
		}
		public boolean isTodos() {
			return isTodos;
		}
		public void setTodos(boolean isTodos) {
			this.isTodos = isTodos;
		}
		public String getCategoria_busqueda() {
			return categoria_busqueda;
		}
		public void setCategoria_busqueda(String categoria_busqueda) {
			this.categoria_busqueda = categoria_busqueda;
		}
		boolean isSubcategory = false;
	    public boolean isSubcategory() {
			return isSubcategory;
		}
		public void setSubcategory(boolean isSubcategory) {
			this.isSubcategory = isSubcategory;
		}
	
	/**
	 * List shared with mBannersAdapter. banner() appends the fetched items to it and then hands
	 * the same list back to the adapter.
	 */
	public ArrayList<Banner> banner = new ArrayList<Banner>();    
	
	private LinearLayout mDrawerList;
	
	/**
	 * View inside the loading layout. Its background is cast to AnimationDrawable when the dialog
	 * shows, so the layout must give it an animation-list background.
	 */
	ImageView rocketImage;

	
	/**
	 * Order matters here: the preferences, the loading dialog and the grid must exist before the
	 * fetchers run, because they read ShPreferences and use dialog and categorias.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		db = new RenridexDbHelper(this.getActivity());
	
		activity = this.getActivity();
		
		activity.setTitle("Buscar");
		
		context = this.getActivity().getApplicationContext();
		
		// Global receives this fragment's mode before any request starts.
		Global.setDatos_name(null);
		Global.setBusqueda(busqueda);
		Global.setSubcategory(isSubcategory);
		Global.setEstodos(isTodos);
		
        this.ShPreferences = activity.getSharedPreferences(PREFS_NAME, 0);
		View rootView = inflater.inflate(R.layout.fragment_subcategoria,
				container, false);

		//Progress bar
		LayoutInflater dialogInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		// The loading layout is inflated with no parent because it becomes the dialog's whole
		// content view.
		View content = dialogInflater.inflate(R.layout.loading, null);

		//Banners
		/////////////
		this.rcVBanners = (RecyclerView)rootView.findViewById(R.id.rcVBanners);
		this.rcVBanners.setHasFixedSize(true);	
		// Horizontal and not reversed, so banner position 0 is at the left edge, where
		// runSliderBanner starts.
		this.lnLyMngBanners = new LinearLayoutManager(rootView.getContext(),LinearLayoutManager.HORIZONTAL, false);
		this.rcVBanners.setLayoutManager(this.lnLyMngBanners);
		List<Banner> LsBannerDefault = new ArrayList<Banner>();
		LsBannerDefault.add(new Banner("","",""));
		// The adapter wraps the field list, which is empty until banner() fills it.
		this.mBannersAdapter = new BannersAdapter(activity,this.banner);
		this.rcVBanners.setAdapter(this.mBannersAdapter);

		rocketImage = (ImageView) content.findViewById(R.id.loader);
				
		dialog = new Dialog(getActivity());
		// The dialog cannot be cancelled by the user, so only the request callbacks close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		dialog.setContentView(content);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				
				// The animation starts each time the dialog is shown, so every later show from a
				// fetcher restarts it.
				AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
				rocketAnimation.start();
			
			}
		});
		
		// Shown at once, and the fetchers check isShowing before calling show, so it is not shown
		// twice.
		dialog.show();
		this.lyMessageLoadAsync = (LinearLayout)rootView.findViewById(R.id.lyMessageLoadAsync);
		// The async-loading message starts hidden. Only AsyncObtenerRes.onPostExecute hides it
		// again.
		this.lyMessageLoadAsync.setVisibility(View.GONE);
		this.lblMessageAsync = (CustomTextBold)rootView.findViewById(R.id.lblMessageAsync);
		textoBusqueda = (CustomEditText)rootView.findViewById(R.id.searchTxt);		
		
		if(!busqueda.equals("Ver todos"))
		{
			textoBusqueda.setText(busqueda);
		}
		
		LinearLayout botonBuscar = (LinearLayout) rootView
				.findViewById(R.id.searchBtn);

		botonBuscar.setOnClickListener(new View.OnClickListener() {
		
			 @Override
			    public void onClick(View v) {
			        int duration;
			        Toast toast;

					// An empty box shows the "Búsqueda inválida" toast and does not navigate.
					if(textoBusqueda.length() > 0)
					{
						// Searching opens a new fragment instead of reloading this one. With
						// isSubcategory false and isTodos and filterType left at their defaults,
						// it runs a plain text search with filter 0.
						ResultadosBusquedaFragment fragment = new ResultadosBusquedaFragment();
						fragment.setSubcategory(false);
						fragment.setBusqueda(textoBusqueda.getText().toString());
						
						FragmentManager fragmentManager = getFragmentManager();
						
						// The new fragment is added to Main's fragment list before it replaces
						// this one in frame_container.
						List<Fragment> LsFragment = Main.getLsFragments();
						
						LsFragment.add(fragment);
						
						Main.setLsFragments(LsFragment);
						
						fragmentManager
						.beginTransaction()
						.replace(R.id.frame_container, fragment)
						.commit();
					}
					else
					{
						
						duration = Toast.LENGTH_SHORT;
						toast = Toast.makeText(activity.getApplicationContext(), "Búsqueda inválida" ,duration);
						toast.show();
						
					}	
					
					InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

					// The keyboard is hidden on both paths. A null token is passed when no view
					// has focus.
					inputManager.hideSoftInputFromWindow((null == activity.getCurrentFocus()) ? null :activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			        
			    }

		});

		categorias = (ExpandableHeightGridView) rootView.findViewById(R.id.gridSubcategoria);		
		categorias.setExpanded(true);
		this.lyHeaderBox = (LinearLayout)rootView.findViewById(R.id.lyHeaderBox);
		Boolean layoutFullview = false; 		
		//ScrollNavigation
		categorias.setOnScrollListener(new AbsListView.OnScrollListener() {
			  
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// The header fades back in only when the grid rests at its first item.
            	if (firstVItem == 0 && scrollState == SCROLL_STATE_IDLE ) {
					lyHeaderBox.animate()
					.alpha(1.0f)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
							lyHeaderBox.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animator arg0) {}
						@Override
						public void onAnimationEnd(Animator arg0) {}
						@Override
						public void onAnimationCancel(Animator arg0) {}
					});		
            	}
				else if(scrollState == SCROLL_STATE_IDLE){ //Reposo
					// The header fades out only if it is visible, so repeated idle events do not
					// restart the animation. onAnimationEnd sets it to GONE so it stops taking
					// layout space.
					if(lyHeaderBox.getVisibility() ==  View.VISIBLE)
					{
						lyHeaderBox.animate()
						.alpha(0.0f)
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator arg0) {}
							@Override
							public void onAnimationRepeat(Animator arg0) {}
							@Override
							public void onAnimationEnd(Animator arg0) {
								lyHeaderBox.setVisibility(View.GONE);	
							}
							@Override
							public void onAnimationCancel(Animator arg0) {}
						});				
					}
					
					// The next page is requested only when no request is pending and the grid is
					// scrolled to its very end. That means the adapter's last position is visible
					// and its view's bottom fits inside the grid's height. For example, with 30
					// items, last visible position 29 and a child bottom at or below the grid
					// height, the page in current_page_results is fetched.
					if(!isLoading)
					{
						//Verificar si se llego al final
						if ((categorias.getLastVisiblePosition() == categorias.getAdapter().getCount() -1) &&
								          (categorias.getChildAt(categorias.getChildCount() - 1).getBottom() <= categorias.getHeight()))
						{
							//Comprobare si el proximo valor a buscar es 0 no se hara la llamada
							if(current_page_results > 0)
							{
								// isLoading is set before the call so that further idle events are
								// ignored until a callback clears it.
								isLoading = true;
								
								// Uses the same mode precedence as onCreateView: isTodos first,
								// then isSubcategory.
								if(!isTodos)
								{
									if(!isSubcategory)
									{
										busqueda(current_page_results);
									}
									else
									{
										subbusqueda(current_page_results);
									}
								}
								else
								{
									 verTodos(current_page_results);
								}
							}
						}
					}

				}
			}
			  
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, 
                    int visibleItemCount, int totalItemCount) {

            	  // Only the first visible position is kept. The end-of-list test reads the grid
            	  // directly.
            	  firstVItem=firstVisibleItem;
            	
            }
		});	
		
		
		//Titulo parte Superior
		subTitle = (CustomTextBold) rootView.findViewById(R.id.subTitle);
		
		// The default "" means no caller-supplied subtitle, so the quoted slogan is used instead.
		if(getSubTitleText().equals(""))
		{
			subTitle.setText("\"Tu comida a un click\"");
		}
		else
		{
			subTitle.setText(getSubTitleText());
		}	
		
		// load slide menu items
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		
		navDrawerItems = new ArrayList<Categoria>();
		
		// The tables are rebuilt before the first fetch, so page 1 writes into empty tables.
		CleanDB();
		
		if(!isTodos)
		{
			if(!isSubcategory)
			{
				isLoading = true;
				
				// Resetting to 1 makes the success callback treat the response as the first page,
				// so it creates the adapter instead of appending to a null one.
				current_page_results = 1;
				
				//Apply filter
				busqueda(current_page_results);	

			}
			
			else
			{
				this.activity.getActionBar().setTitle(titulo);
				
				isLoading = true;
				
				current_page_results = 1;
				
				subbusqueda(current_page_results);	
			}
		}
		else
		{
			this.activity.getActionBar().setTitle("Resultados");
			
			isLoading = true;
			
			current_page_results = 1;
			
			verTodos(current_page_results);	
		}
		// banner() runs in parallel with the results request. Both dismiss the shared dialog, so
		// whichever finishes first hides it.
		banner();
		return rootView;
	}

	/**
	 * Drops and recreates four tables, which discards every row stored before, including rows from
	 * earlier searches. After this, the failure fallbacks can only show rows saved by this
	 * fragment's own earlier pages. The UNIQUE name column in categoria_restaurante makes SQLite
	 * reject duplicate names.
	 */
	public void CleanDB()
	{
		//Clear Temp Table	   
		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS restaurante");  
		db.getWritableDatabase().execSQL("CREATE TABLE restaurante (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,isnew INTEGER,sucursaldef TEXT,picture TEXT,abierto TEXT,logo TEXT)");
		//Clear Temp Table	   
		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categoria_restaurante");  
		db.getWritableDatabase().execSQL("CREATE TABLE categoria_restaurante (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE)");
		//Clear Temp Table	   
		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categoriares_restaurante");  
		db.getWritableDatabase().execSQL("CREATE TABLE categoriares_restaurante (id INTEGER PRIMARY KEY AUTOINCREMENT,categoriares TEXT,restaurante TEXT)");
		//Clear Temp Table	   
		db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sucursal");  
		db.getWritableDatabase().execSQL("CREATE TABLE sucursal (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,picture TEXT,icon TEXT,direccion TEXT,telefono TEXT,ciudad TEXT,pais TEXT,delivery TEXT,distrito TEXT,abierto TEXT,latitud TEXT,longitud TEXT,restaurante TEXT,descuento TEXT,minimo TEXT,tiempo_entrega TEXT, FOREIGN KEY(restaurante) REFERENCES restaurante(id))");
	}

	/**
	 * Text search. Its category key is "buscar: " + busqueda, and the failure fallback reads rows
	 * back under that same key.
	 */
	public void busqueda(final int cPageResults)
	{
		if(!dialog.isShowing())
		{
			dialog.show();
		}
	    
		RequestParams params = new RequestParams();
		params.put("tp", "4");
		params.put("search", busqueda);
		params.put("movil", "1");
		params.put("id_area", ShPreferences.getString("idArea", "1"));
		// The page size is fixed at 30. The page number is the argument, and every caller passes
		// current_page_results.
		params.put("MaxPPage", "30");
		params.put("page", String.valueOf(cPageResults));
		params.put("apikey", Global.get_api_key());
		params.put("tfilters", String.valueOf(filterType));
		
		 AsyncHttpClient client = new AsyncHttpClient();
		
		 client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() 
		 {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				super.onFailure(statusCode, headers, responseBody, error);
			    // On failure, the grid is rebuilt from the rows stored under this search's key, so
			    // pages saved earlier stay visible and a toast reports the error.
			    adapter = new SubCategoriaGridAdapter(db.listaRestaurantes("buscar: " + busqueda), activity);
			    categorias.setAdapter(adapter);
			    db.close();
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(activity,"No se ha podido realizar nueva búsqueda", duration);
				toast.show(); 
				isLoading = false;
				
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) 
			{          
				try {
					JSONObject respuesta = new JSONObject(response);
					String categoria = "buscar: " + busqueda;
					
					try {
						// Tests the field rather than cPageResults; the two match because callers
						// pass the field. The category row is inserted only for page 1, and a
						// duplicate insert's SQLiteConstraintException is logged and ignored.
						if(current_page_results == 1)
						db.insertCategoriares(categoria);
					} catch (SQLiteConstraintException e) {
						e.printStackTrace();
					}
					
					JSONArray restaurantes = respuesta.getJSONArray("results");
					
					// This call both writes to the database and returns the parsed list for the
					// grid.
					ArrayList<Restaurante> LsListedRest = GetListedRests(restaurantes,categoria,db);
					
					// Values below 1 cannot reach this point, because onCreateView starts at 1 and
					// the scroll listener requires a positive page before calling.
					if(current_page_results > 1)
					{
						adapter.addData(LsListedRest);
					}
					else
					{
						if(current_page_results == 1)
						{
				            adapter = new SubCategoriaGridAdapter(LsListedRest, activity);
						    categorias.setAdapter(adapter);
						}
					}

					// The next page number always comes from the response, so the client never
					// computes it. A JSONException here skips to the isLoading reset in the catch.
					current_page_results = respuesta.getInt("next_page");
					
					isLoading = false;
					
					db.close();
					
					if(dialog.isShowing())
					 {
						 dialog.dismiss();
					 }
					
				} catch (JSONException e) {
					e.printStackTrace();
					// current_page_results is not advanced on this path. For example, if page 3
					// has no "results" array, the next end-of-list scroll asks for page 3 again.
					isLoading = false;
					
					if(dialog.isShowing())
					 {
						 dialog.dismiss();
					 }
				}  
			}
		 });
	}

	/**
	 * Subcategory search. It works like busqueda but adds "category" and omits "tfilters". Its key
	 * joins both values; for example, category "pizza" and text "x" give "buscar: pizza-x".
	 */
	public void subbusqueda(final int cPageResults)
	{    
		if(!dialog.isShowing())
		{
			dialog.show();
		}
		
		RequestParams params = new RequestParams();
		params.put("tp", "4");
		params.put("movil", "1");
		params.put("category", categoria_busqueda);
		params.put("search", busqueda);
		params.put("id_area", ShPreferences.getString("idArea", "1"));
		params.put("MaxPPage", "30");
		params.put("page", String.valueOf(cPageResults));
		params.put("apikey", Global.get_api_key());
		
		AsyncHttpClient subCategory = new AsyncHttpClient();
		
		 subCategory.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() 
		 {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				super.onFailure(statusCode, headers, responseBody, error);
			    // Falls back to rows stored under the combined key, the same key the success path
			    // uses for its category row.
			    adapter = new SubCategoriaGridAdapter(db.listaRestaurantes("buscar: " + categoria_busqueda + "-" + busqueda), activity);
			    categorias.setAdapter(adapter);
			    db.close();
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(activity,"No se ha podido realizar nueva búsqueda", duration);
				toast.show(); 
				isLoading = false;
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) 
			{          
				try {
					JSONObject respuesta = new JSONObject(response);
					String categoria = "buscar: " + categoria_busqueda + "-" + busqueda;
					
					try 
					{
						if(current_page_results == 1)
						db.insertCategoriares(categoria);
					} 
					catch (SQLiteConstraintException e)
					{
						e.printStackTrace();
					}
					
					JSONArray restaurantes = respuesta.getJSONArray("results");
					
					ArrayList<Restaurante> LsListedRest = GetListedRests(restaurantes,categoria,db);
					
					if(current_page_results > 1)
					{
						adapter.addData(LsListedRest);
					}
					else
					{
						if(current_page_results == 1)
						{
							adapter = new SubCategoriaGridAdapter(LsListedRest, activity);						
							categorias.setAdapter(adapter);
						}
					}
					
					// A JSONException here leaves the page number unchanged, and the catch below
					// still clears isLoading.
					current_page_results = respuesta.getInt("next_page");
					
					isLoading = false;
					
					db.close();
					
					 if(dialog.isShowing())
		             {
		            	  dialog.dismiss();
		             }
					
				} catch (JSONException e) {
					e.printStackTrace();
					// The page number is not advanced here, so the next end-of-list scroll retries
					// the same page.
					isLoading = false;
					 if(dialog.isShowing())
		             {
		            	  dialog.dismiss();
		             }
				}  
			}
		 });

	}

	public void verTodos(final int cPageResults)
	{
		if(!dialog.isShowing())
		{
			dialog.show();
		}
		
		RequestParams params = new RequestParams();
		params.put("tp", "4");
		params.put("movil", "1");
		params.put("id_area", ShPreferences.getString("idArea", "1"));
		params.put("MaxPPage", "30");
		params.put("page", String.valueOf(cPageResults));
		params.put("apikey", Global.get_api_key());
		
		 AsyncHttpClient client = new AsyncHttpClient();
		
		 client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() 
		 {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				super.onFailure(statusCode, headers, responseBody, error);
			    adapter = new SubCategoriaGridAdapter(db.listaRestaurantes("buscar: todos"), activity);
			    categorias.setAdapter(adapter);
			    db.close();
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(activity,"No se ha podido realizar nueva búsqueda", duration);
				toast.show(); 
				isLoading = false;
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(String response) 
			{          
				try{
					JSONObject respuesta = new JSONObject(response);
					String categoria = "buscar: todos";
					
					try 
					{
						if(current_page_results == 1)
						db.insertCategoriares(categoria);
					} 
					catch (SQLiteConstraintException e)
					{
						e.printStackTrace();
					}
					
					JSONArray restaurantes = respuesta.getJSONArray("results");
					
					ArrayList<Restaurante> LsListedRest = GetListedRests(restaurantes,categoria,db);
					
					if(current_page_results > 1)
					{
						adapter.addData(LsListedRest);
					}
					else
					{
						if(current_page_results == 1)
						{
				            adapter = new SubCategoriaGridAdapter(LsListedRest, activity);
						    categorias.setAdapter(adapter);
						}
					}
					current_page_results = respuesta.getInt("next_page");
					
					isLoading = false;
					
					db.close();
					
					if(dialog.isShowing())
		             {
		            	  dialog.dismiss();
		             }
					
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					isLoading = false;
					if(dialog.isShowing())
		            {
		            	  dialog.dismiss();
		            }
				}  
			}
		 });
	}
	
	/**
	 * For each restaurant it links the category key to the restaurant if no link exists yet,
	 * builds a Restaurante, stores it, adds it to the result list, and then stores each of its
	 * offices. A JSONException anywhere stops the loop, and the restaurants collected before it
	 * are still returned. A restaurant is added to the list before its offices are read, so a bad
	 * office keeps that restaurant but drops every later one.
	 */
	public ArrayList<Restaurante> GetListedRests(JSONArray rests,String cat,RenridexDbHelper AppDBHelper)
	{
		
		ArrayList<Restaurante> LsListedRests = new ArrayList<Restaurante>();
		try {
						
			for(int i = 0; i < rests.length(); i++)
			{
				JSONObject cRest = rests.getJSONObject(i);
	             
				if(!AppDBHelper.existeCategoriaResRestaurante(cat, cRest.getString("id")))
				{
					try 
					{
						AppDBHelper.insertCategoriares_Restaurante(cat, cRest.getString("id"));
					} 
					catch (SQLiteConstraintException e) 
					{
						e.printStackTrace();
					}
				}
				
				Restaurante inRest;
				// "1" when the "open" array has at least one entry, otherwise "0".
				String abierto = "0";
				
				if(cRest.getJSONArray("open").length() > 0)
				{
					abierto = "1";
				}

				inRest = new Restaurante();
				inRest.setId(cRest.getString("id"));
				inRest.setNombre(cRest.getString("name"));
				inRest.setSlug(cRest.getString("slug"));
				inRest.setNuevo(cRest.getBoolean("isnew"));
				// Image URLs are "http:" followed by the picture or logo object's "prefix" and
				// "t02" values.
				inRest.setPicture("http:"+cRest.getJSONObject("picture").getString("prefix") + cRest.getJSONObject("picture").getString("t02"));
				inRest.setLogo("http:"+cRest.getJSONObject("logo").getString("prefix") + cRest.getJSONObject("logo").getString("t02"));
				inRest.setSucursaldef(cRest.getString("office_def"));
				inRest.setAbierto(abierto);
				
				try 
	            {
					// Inserting an existing restaurant raises SQLiteConstraintException. In that
					// case only its open flag is updated, and the other stored columns keep their
					// values.
					AppDBHelper.insertRestaurante(inRest.getId(), inRest.getNombre(), inRest.getSlug(), inRest.getNuevo(), inRest.getPicture(), inRest.getLogo(), inRest.getSucursaldef(), inRest.getAbierto());
				} catch (SQLiteConstraintException e) {
					AppDBHelper.updateEstatusRestaurante(inRest.getAbierto(),inRest.getId());
				}

				LsListedRests.add(inRest);

				//Obtengo las sucursales			
				JSONArray id_sucursales = cRest.getJSONObject("offices").names();
				JSONObject sucursales = cRest.getJSONObject("offices");

				
				for(int j = 0; j <= id_sucursales.length()-1; j++ )
				{
					JSONObject sucursal = sucursales.getJSONObject(id_sucursales.get(j).toString());							
					
					
					//Verificar el estatus de la sucursal						
					String status_sucursal = "0";

					try
					{
						// An office with no "open" value keeps status "0".
						status_sucursal = sucursal.getString("open");
					}
					catch(JSONException ex)
					{

					}
					
		            try 
		            {
		            	//Delivery
		            	String suc_delivery = "0";
 
		            	// Delivery is read from the restaurant, not the office, so every office of
		            	// a restaurant gets the same delivery text, minimum and "ttd". Type "1"
		            	// gives "No incluido". Type "2" gives "Gratis" when the price is "0" and
		            	// the price string otherwise. Any other type gives "0".
		            	if(cRest.getJSONObject("delivery").getString("type").equals("1"))
		            	{
		            		suc_delivery = "No incluido";
		            	}
		            	else if(cRest.getJSONObject("delivery").getString("type").equals("2"))
		            	{
		            		if(cRest.getJSONObject("delivery").getString("price").equals("0"))
		            		{
		            			suc_delivery = "Gratis";
		            		}
		            		else
		            		{
		            			suc_delivery = cRest.getJSONObject("delivery").getString("price");
		            		}
		            	}

		            	AppDBHelper.insertSucursal(sucursal.getString("id_resp"), sucursal.getString("name"), 
		            	sucursal.getString("slug"), "", "", sucursal.getString("dir"), sucursal.getString("phone"), 
		            	sucursal.getString("city"), sucursal.getString("country"), sucursal.getString("district"),
		            	sucursal.getJSONObject("loc").getString("lat"), sucursal.getJSONObject("loc").getString("lon"),
		            	inRest.getId(), status_sucursal, suc_delivery, 
		            	String.valueOf(sucursal.getInt("discount")), 
		            	cRest.getString("minimum"),cRest.getJSONObject("delivery").getString("ttd"));
					}
		            catch (SQLiteConstraintException e) 
		            {
						// A duplicate office updates only its status. A JSONException in this
						// block is not caught here; it ends the whole restaurant loop.
						AppDBHelper.updateEstatusSucursal(status_sucursal, sucursal.getString("id_resp"));
					}   

				}
				
			}
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return LsListedRests;
	}
	
	/**
	 * Stores restaurants at indices numIni up to numOfRes - 1 without building a list. For
	 * example, numIni 20 and 30 items store indices 20 to 29. It follows the same insert-or-update
	 * rules as GetListedRests.
	 */
	public void ObtenerRestaurantes(int numIni,int numOfRes,JSONArray restaurantes,String categoria,RenridexDbHelper Appdb){
		
		for(int i = numIni; i < numOfRes; i++)
		{
	        try {
				JSONObject restaurante = restaurantes.getJSONObject(i);
				
	             
				if(!Appdb.existeCategoriaResRestaurante(categoria, restaurante.getString("id")))
				{
					try 
					{
						Appdb.insertCategoriares_Restaurante(categoria, restaurante.getString("id"));
					} 
					catch (SQLiteConstraintException e) 
					{
						e.printStackTrace();
					}
				}
				String abierto = "0";
				
				if(restaurante.getJSONArray("open").length() > 0)
				{
					abierto = "1";
				}
				
	            try 
	            {
					Appdb.insertRestaurante(restaurante.getString("id"), restaurante.getString("name"), restaurante.getString("slug"), restaurante.getBoolean("isnew"), "http:"+restaurante.getJSONObject("picture").getString("prefix") + restaurante.getJSONObject("picture").getString("t02"), "http:"+restaurante.getJSONObject("logo").getString("prefix") + restaurante.getJSONObject("logo").getString("t02"), restaurante.getString("office_def"),abierto);
				} catch (SQLiteConstraintException e) {
					// An existing restaurant keeps its stored row except for the open flag.
					Appdb.updateEstatusRestaurante(abierto,restaurante.getString("id"));
				}

				//Obtengo las sucursales			
				JSONArray id_sucursales = restaurante.getJSONObject("offices").names();
				JSONObject sucursales = restaurante.getJSONObject("offices");

				
				for(int j = 0; j <= id_sucursales.length()-1; j++ )
				{
					JSONObject sucursal = sucursales.getJSONObject(id_sucursales.get(j).toString());							
					
					
					//Verificar el estatus de la sucursal						
					String status_sucursal = "0";

					try
					{
						status_sucursal = sucursal.getString("open");
					}
					catch(JSONException ex)
					{

					}
					
		            try 
		            {
		            	//Delivery
		            	String suc_delivery = "0";
 
		            	if(restaurante.getJSONObject("delivery").getString("type").equals("1"))
		            	{
		            		suc_delivery = "No incluido";
		            	}
		            	else if(restaurante.getJSONObject("delivery").getString("type").equals("2"))
		            	{
		            		if(restaurante.getJSONObject("delivery").getString("price").equals("0"))
		            		{
		            			suc_delivery = "Gratis";
		            		}
		            		else
		            		{
		            			suc_delivery = restaurante.getJSONObject("delivery").getString("price");
		            		}
		            	}

		            	Appdb.insertSucursal(sucursal.getString("id_resp"), sucursal.getString("name"), 
		            	sucursal.getString("slug"), "", "", sucursal.getString("dir"), sucursal.getString("phone"), 
		            	sucursal.getString("city"), sucursal.getString("country"), sucursal.getString("district"),
		            	sucursal.getJSONObject("loc").getString("lat"), sucursal.getJSONObject("loc").getString("lon"),
		            	restaurante.getString("id"), status_sucursal, suc_delivery, 
		            	String.valueOf(sucursal.getInt("discount")), 
		            	restaurante.getString("minimum"),restaurante.getJSONObject("delivery").getString("ttd"));
					}
		            catch (SQLiteConstraintException e) 
		            {
						Appdb.updateEstatusSucursal(status_sucursal, sucursal.getString("id_resp"));
					}   

				}
	             
					
			} catch (JSONException e) {
				e.printStackTrace();
				// The first malformed restaurant ends the loop. Restaurants stored before it
				// remain in the database.
				break;
			}
		}
	}
	
	  /**
	   * Stores restaurants off the UI thread with its own RenridexDbHelper. On success it reloads
	   * the adapter from the rows stored under this category, and it always hides the
	   * async-loading message and closes its helper.
	   */
	  public class AsyncObtenerRes extends AsyncTask<String, Void, Boolean> 
	   {  
		  private String categoria;
          private JSONArray restaurantes;
          private Activity Acty;
          private RenridexDbHelper db;
	      
		  /**
		   * getActivity is called here, so the task must be created while the fragment is
		   * attached. It opens its own helper instead of using the fragment's db.
		   */
		  public AsyncObtenerRes(String _cat,JSONArray _rests)
	      {
	    	  categoria = _cat;
	    	  restaurantes = _rests;
	    	  Acty = getActivity();
	          db = new RenridexDbHelper(Acty);
	      }
		  
	      @Override  
	      protected void onPreExecute() 
	      {		           
	          super.onPreExecute();			    	  
	      }

	      @Override  
	      protected Boolean doInBackground(String... params) 
	      {	    	    		
	    	   Boolean b;
	    	   
	    	   try
	    	   {
	    		 // Starts at index 20, so this task never processes items before it. Any
	    		 // exception, not only a JSON one, is turned into false.
	    		 ObtenerRestaurantes(20,restaurantes.length(),restaurantes,categoria,db);		    	   
		    	 b = true;
	    	   }
	    	   catch(Exception Ex)
	    	   {
	    		  Ex.printStackTrace();
		    	  b = false;
	    	   }
	    	   
	    	   return b;

	      }

	      @Override  
	      protected void onPostExecute(Boolean aResult) 
	      {
	    	  super.onPostExecute(aResult);

	    	  if(aResult)
	    	  {
	    		// Writes into the fragment's adapter field, which must already exist when the task
	    		// finishes.
	    		adapter.setData(db.listaRestaurantes(categoria));
	    	  }
	    	  
	    	  lyMessageLoadAsync.setVisibility(View.GONE);
	    	  db.close();
	      }
	   }

	  
	 /**
	  * The Handler is created with the fragment, so runSliderBanner runs on that thread's looper.
	  */
	 private Handler handler = new Handler();
	 
	   /**
	    * Each run advances Global's banner count, resets it to 0 once it equals NUM_PAGES, scrolls
	    * to that position and schedules itself again 4000 ms later. With NUM_PAGES 3 and the count
	    * reset to -1, positions run 0, 1, 2, 3 and then 0 again.
	    */
	   private Runnable runSliderBanner = new Runnable() {

			@Override
			public void run() {
	        	if(Global.getBannerCount() == NUM_PAGES)
	        	{
	        		Global.setBannerCount(0);
	        	}
	        	else
	        	{
	        		Global.setBannerCount(Global.getBannerCount() + 1);
	        	}
	        	
	        	rcVBanners.scrollToPosition(Global.getBannerCount());
	        	
	 	        // Rescheduling itself keeps the loop running until onPause removes the callback.
	 	        handler.postDelayed(runSliderBanner, 4000);
			}
	    };
	    
	    @Override
	    public void onResume() {
	      super.onResume();
	      // onResume starts the loop and onPause stops it, so the strip only scrolls while the
	      // fragment is resumed.
	      handler.post(runSliderBanner);    
	    }

	    @Override
	    public void onPause() {
	      super.onPause();
	      handler.removeCallbacks(runSliderBanner);
	     }
	    
	/**
	 * Fetches banners once, with no paging. Failure only dismisses the shared dialog and leaves
	 * the strip empty.
	 */
	public void banner(){

	    RequestParams params = new RequestParams();
		params.put("tp", "9");
		params.put("movil", "1");
		params.put("id_area", ShPreferences.getString("idArea", "1"));
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient client = new AsyncHttpClient();
				
		client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() 
		{
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
			  super.onFailure(statusCode, headers, responseBody, error);
			  dialog.dismiss();
			}

			@Override
			public void onSuccess(String response) 
			{

				try {
					JSONObject respuesta = new JSONObject(response);
					
					JSONArray pub = respuesta.getJSONArray("advertise");
					
					// Global receives the raw banner count, which is 0 when none came back, while
					// NUM_PAGES is set to at least 1.
					Global.setTotal(pub.length());
					
					if(pub.length()>0)
					{
						NUM_PAGES = pub.length();

						for(int i = 0; i < pub.length(); i++ )
						{
						 JSONObject item = pub.getJSONObject(i);
						 // Each banner takes its id and slug from "recommended" and its image from
						 // the picture's "prefix" and "t03" values after "http:".
						 Banner banner_item = new Banner(item.getJSONObject("recommended").getString("id"), "http:"+item.getJSONObject("picture").getString("prefix") + item.getJSONObject("picture").getString("t03"), item.getJSONObject("recommended").getString("slug"));

						 banner.add(banner_item);
						}
					}
					else
					{
						// A single empty placeholder gives the strip one item when the response
						// has no banners.
						NUM_PAGES = 1;
						Banner banner_item = new Banner("", "", "");

						 banner.add(banner_item);
					}
					
					// The count is set to -1 so the slider's first run moves it to 0 and shows the
					// first banner.
					Global.setBannerCount(-1);
					
					mBannersAdapter.setData(banner);
					// Removing before posting keeps a single loop. It is only posted while
					// resumed; otherwise onResume starts it.
					handler.removeCallbacks(runSliderBanner);
					if (isResumed()) handler.post(runSliderBanner);
        	
					dialog.dismiss();
					
				} 
				catch (JSONException e) {
				e.printStackTrace();
				}	
				
			}
		});
	 
 }

}
