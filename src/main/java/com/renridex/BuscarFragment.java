/*
 * Shows the category-search screen: a loading dialog, a horizontal banner carousel, a search box,
 * shortcuts to "see all" results and nearby restaurants, and an expandable category list.
 * onCreateView wires the views and calls categorias(). That fetches categories from the web
 * service, rebuilds the local categoria and subcategoria tables, fills the list from the database
 * and then chains into banner(). banner() loads the advertised banners and starts the timed
 * slider. The loading dialog stays up across both requests and is dismissed by banner() or by the
 * categories failure path. The slider's position lives in Global, and onResume/onPause start and
 * stop it.
 */
package com.renridex;

import Adapter.BannersAdapter;
import Adapter.BuscarExpandableAdapter;
import Adapter.CategoryListAdapter;

import Model.Banner;
import Model.Categoria;
import Model.CustomEditText;
import Model.CustomTextBold;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BuscarFragment extends Fragment
{
    /**
     * Fed from the database after each categories request (or its failure), then set as the
     * adapter of lascategorias.
     */
    private BuscarExpandableAdapter mNewAdapter;
    /**
     * Holds this fragment so that the anonymous listeners and ImageDownloaderTask can reach its
     * activity; it is assigned near the end of onCreateView, before any click can run.
     */
    private Fragment context;
    private CategoryListAdapter adapter;
    private ExpandableHeightExpandableList lascategorias;
    public ArrayList<Categoria> listaCategorias = new ArrayList<Categoria>();
    public ArrayList<Object> children = new ArrayList<Object>();
    /**
     * Shared list: the BannersAdapter is built on this same instance, and banner() appends to it
     * before calling setData.
     */
    public ArrayList<Banner> banner = new ArrayList<Banner>();
    private LinearLayoutManager lnLyMngBanners;
    private RecyclerView rcVBanners;
    private CustomEditText textoBusqueda;
    private CustomTextBold nearRest;
    ScrollView menuScroll;
    public RenridexDbHelper db;
    public int banner_y;
    public int banner_x;
    Dialog dialog;
    Activity activity;
    MainActivity act;
    private BannersAdapter mBannersAdapter;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread;
     * runSliderBanner uses it to reschedule itself.
     */
    private Handler handler = new Handler();
    /**
     * Number of banners from the last banner() response, or 1 when it returned none; the slider
     * wraps on this value.
     */
    private int NUM_PAGES;
    public int currentPage = -1;
    private int width_layout;
    private String link;
    private LinearLayout mDrawerList;
    private String titulo;
    private String[] navMenuTitles;
    private ArrayList<Categoria> navDrawerItems;
    ImageView rocketImage;
    @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	  // Builds a borderless, transparent loading dialog around R.layout.loading; categorias()
    	  // shows it and the banner/category callbacks dismiss it.
    	  LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          @SuppressLint("InflateParams") 
          View view = li.inflate(R.layout.loading, null);
          rocketImage = (ImageView) view.findViewById(R.id.loader);
          
          dialog = new Dialog(getActivity());
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.getWindow().setBackgroundDrawable(
                  new ColorDrawable(android.graphics.Color.TRANSPARENT));
          dialog.setContentView(view);     
          
          // The loader animation is started on show, once the view is attached to the dialog's
          // window; the image background must be an AnimationDrawable or the cast throws.
          dialog.setOnShowListener(new DialogInterface.OnShowListener() {

              public void onShow(DialogInterface dialog) {
              AnimationDrawable rocketAnimation =
                  (AnimationDrawable) rocketImage.getBackground();
              rocketAnimation.start();
              }
          });

		View rootView = inflater.inflate(R.layout.fragment_buscar, container, false);
		act=(MainActivity) getActivity();
        act.setTitle("Categorias");
        menuScroll= (ScrollView) rootView.findViewById(R.id.menuScroll);

        db = new RenridexDbHelper(getActivity());
        rcVBanners = (RecyclerView) rootView.findViewById(R.id.rcVBanners);
        rcVBanners.setHasFixedSize(true);

        lnLyMngBanners = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rcVBanners.setLayoutManager(lnLyMngBanners);

        List<Banner> LsBannerDefault = new ArrayList<>();
        LsBannerDefault.add(new Banner("", "", ""));

        // The adapter starts on the empty banner list and is filled later by banner() through
        // setData.
        mBannersAdapter = new BannersAdapter(act, banner);
        rcVBanners.setAdapter(mBannersAdapter);
        
        LinearLayout verTodos= (LinearLayout)rootView.findViewById(R.id.verTodosBtn); 
        verTodos.setOnClickListener(new View.OnClickListener() {
		

		
			public void onClick(View v) {
				
				
		    	act.getActionBarTittle().setText("Ver Todos");
				

  FragmentManager fragmentManager =BuscarFragment.this.getFragmentManager();
				 Fragment fragment = new ResultadosBusquedaFragment();
				 
				 ((ResultadosBusquedaFragment) fragment).setTodos(true);
				 ((ResultadosBusquedaFragment) fragment).setBusqueda("Ver todos");
				 
				 Global.setCFragment("ResultadosBusquedaFragment()");
				 

				 List<Fragment> LsFragment = new ArrayList<Fragment>();
				            LsFragment.add(fragment);
				 Main.setLsFragments(LsFragment);
				 
				 fragmentManager.beginTransaction()
				    .replace(R.id.frame_container, fragment).commit();
				
			}
		});
        
        
        
        textoBusqueda = (CustomEditText) rootView.findViewById(R.id.searchTxt);
        
        
        LinearLayout botonBuscar= (LinearLayout)rootView.findViewById(R.id.searchBtn); 
				
        botonBuscar.setOnClickListener(new View.OnClickListener() {
        	
			// A non-empty query opens the results fragment as a plain search (not a subcategory)
			// and resets Main's fragment list; an empty one only shows a toast. The keyboard is
			// hidden in both cases.
			public void onClick(View v) {
				
				
		    	act.getActionBarTittle().setText("Resultados");
				
		    	Fragment fragment;

				if (textoBusqueda.length() > 0) {
					
					FragmentManager fragmentManager =BuscarFragment.this.getFragmentManager();
					fragment = new ResultadosBusquedaFragment();
					((ResultadosBusquedaFragment) fragment)
							.setBusqueda(textoBusqueda.getText().toString());
					
					
					((ResultadosBusquedaFragment) fragment)
					.setSubcategory(false);
					
					List<Fragment> LsFragment = new ArrayList<Fragment>();
					            LsFragment.add(fragment);
					Main.setLsFragments(LsFragment);
					
					 fragmentManager.beginTransaction()
						    .replace(R.id.frame_container, fragment).commit();
				
				} else {
					Toast toast1 = Toast.makeText(context.getActivity()
							.getApplicationContext(), "B\u00fasqueda inv\u00e1lida",
							Toast.LENGTH_SHORT);
					toast1.show();
				}

				InputMethodManager inputManager = (InputMethodManager) context
						.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// When nothing has focus a null token is passed rather than dereferencing
				// getCurrentFocus().
				inputManager.hideSoftInputFromWindow((null == context.getActivity().getCurrentFocus()) ? null : context.getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});  
			
		mNewAdapter = new BuscarExpandableAdapter(getActivity());
		// The adapter is given this fragment along with the inflater, which it can use to call
		// back into the fragment.
		mNewAdapter.setInflater((LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE), this);
			context = this;
	           
        nearRest = (CustomTextBold) rootView.findViewById(R.id.nearRest);
        // Unlike the other two actions, this appends CustomMap to Main's existing fragment list
        // instead of replacing the list.
        nearRest.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View arg0)  {
				
		    	act.getActionBarTittle().setText("Restaurantes cercanos");
				
				 Fragment fragment = new CustomMap();
	        
	             List<Fragment> LsFragment =Main.getLsFragments();
	             LsFragment.add(fragment);
	            Main.setLsFragments(LsFragment);
	          
	            
				 FragmentManager fragmentManager =BuscarFragment.this.getFragmentManager();
			        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
			                .commit();
				
				
			}
	    });

        lascategorias = (ExpandableHeightExpandableList) rootView.findViewById(R.id.categoriasBuscar);


        
        

        // When a group opens, the outer ScrollView is scrolled vertically by the size read from
        // the list's child measure spec.
        lascategorias.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
          @Override
          public void onGroupExpand(int groupPosition) {
        	
        	
          
            menuScroll.scrollBy(0,  Math.round(View.MeasureSpec.getSize(lascategorias.getChildMeasureSpec(0, 0, 0))));
            
          }
        });
   
	    	
	    	// Returning false leaves child clicks unconsumed, so the list's default handling still
	    	// applies.
	    	lascategorias.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	    		   public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	    			      return false;
	    			      }
	    		});
        
        lascategorias.setExpanded(true);


        categorias();
        return rootView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Restarts the carousel each time the fragment becomes visible, and onPause removes it, so
        // the 4-second loop never runs in the background.
        handler.post(runSliderBanner);
    }
    

    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runSliderBanner);
    }
    
    
    
    
    /**
     * Requests tp=12/type=2 from the web service. On success it rebuilds the local category tables
     * from the response; on failure, including malformed JSON, it falls back to whatever the
     * tables already hold. In both cases it refreshes the list. Only the success path goes on to
     * banner(), which dismisses the dialog; the failure path dismisses it directly.
     */
    public void categorias(){
    	dialog.show();
    	RequestParams params = new RequestParams();
    	params.put("tp", "12");
    	params.put("type", "2");
    	params.put("movil", "1");
		params.put("apikey", Global.get_api_key());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							System.out.println("======= CATEGORIAS FAIL " );
							mNewAdapter.setGroupItem(db.listaCategorias());
					    	mNewAdapter.setChildren(db.listasubCategorias());
					    	lascategorias.setAdapter(mNewAdapter);
							dialog.dismiss();
							
							 }
						@Override
						public void onSuccess(String response) {
							try {
								
								JSONObject categories = new JSONObject(response);
					            
								JSONArray cat = categories.getJSONArray("categories");
								
								// Both tables are dropped and recreated, so the database reflects
								// only this response; the subcategory rows point at their category
								// through parent.
								db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS categoria");
								db.getWritableDatabase().execSQL("CREATE TABLE categoria (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,picture TEXT )");
								db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS subcategoria");
								db.getWritableDatabase().execSQL("CREATE TABLE subcategoria (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,icon TEXT,parent INTEGER, FOREIGN KEY(parent) REFERENCES categoria(id))");
								
								 for(int i=0;i<=cat.length()-1;i++){
							        	JSONObject categoria = null;
							        	categoria = cat.getJSONObject(i);
							        	if(categoria.getString("parent").equals("0")){
		    		                		try{
		    		    						db.insertCategoria(categoria.getString("id"), categoria.getString("name"), categoria.getString("slug"), "http:"+categoria.getJSONObject("picture").getString("prefix")+categoria.getJSONObject("picture").getString("t02"));
		    		    						db.close();
		    		    					}catch( SQLiteConstraintException e){
		    		    						System.out.println("categoria REPETIDA");
	    		    							
		    		                		}
	    		    					}else{
		    		    					try{
		    		    						db.insertsubCategoria(categoria.getString("id"), categoria.getString("name"), categoria.getString("slug"),categoria.getString("icon"), categoria.getString("parent"));
		    		    						db.close();
		    		    					}catch( SQLiteConstraintException e){
		    		    						System.out.println("subcategoria REPETIDA");
	    		    							
		    		                		}
	    		    					}
							        }
								
								
								mNewAdapter.setGroupItem(db.listaCategorias());
						    	mNewAdapter.setChildren(db.listasubCategorias());
						    	lascategorias.setAdapter(mNewAdapter);
								// The banners are requested only after the category list is
								// filled, so the dialog covers both loads.
								banner();
								
							} catch (JSONException e) {
								e.printStackTrace();
								// Routing the parse error to onFailure makes a bad payload behave
								// like a network failure and shows the cached categories.
								onFailure(0, null, null, e);
							}
					}
				});
	}
    
    
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }
    	@Override
        public android.support.v4.app.Fragment getItem(int position) {
        	// Each page is a BannerFragment built from its position, the page count and the shared
        	// banner list.
        	return BannerFragment.create(position,null, BuscarFragment.this.NUM_PAGES, BuscarFragment.this.activity, banner);
        }

        
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    
    /**
     * Requests tp=9 for the area saved under "idArea" in the login preferences ("1" if none is
     * saved). It turns each "advertise" entry into a Banner holding the recommended id and slug
     * and the picture.prefix + big image URL. Then it resets the slider and dismisses the loading
     * dialog, including when the request fails or the JSON is bad.
     */
    public void banner(){
    	
    	RequestParams params = new RequestParams();
    	params.put("tp", "9");
    	params.put("movil", "1");
		params.put("id_area", act.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("idArea", "1"));
		params.put("apikey", Global.get_api_key());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							dialog.dismiss();
							 }
						@Override
						public void onSuccess(String response) {
							try {
								
								
								JSONObject respuesta = new JSONObject(response);
								
								JSONArray pub = respuesta.getJSONArray("advertise");
								
								// The raw count is published through Global before the empty case
								// is padded out.
								Global.setTotal(pub.length());
								
								if(pub.length()>0){
									
									NUM_PAGES = pub.length();
									
									for(int i=0;i<pub.length();i++){
										JSONObject c = pub.getJSONObject(i);
										JSONObject e = c.getJSONObject("recommended");
					
										Banner banner_item = new Banner(e.getString("id"), "http:"+c.getJSONObject("picture").getString("prefix")+c.getJSONObject("picture").getString("big"), e.getString("slug")); 
										banner.add(banner_item);
									}
								}else{
									// With no adverts one blank banner is shown, so NUM_PAGES is
									// never 0 after a successful response.
									NUM_PAGES = 1;
									Banner banner_item = new Banner("","",""); 
									banner.add(banner_item);
								}
								
								// -1 makes the slider's first step land on position 0.
								Global.setBannerCount(-1);
								mBannersAdapter.setData(banner);
								// One slider runs, and only while resumed: onResume starts it otherwise.
								handler.removeCallbacks(runSliderBanner);
								if (isResumed()) handler.post(runSliderBanner);
								dialog.dismiss();
								
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
							}
					}
				});
    }
    
    // Advances the banner carousel every 4 seconds, wrapping back to the start
    private Runnable runSliderBanner = new Runnable() {
        @Override
        public void run() {

            // The counter steps up by one per run. From -1 the first run shows position 0, and
            // once it equals NUM_PAGES the next run resets it to 0.
            if(Global.getBannerCount() == NUM_PAGES){
                Global.setBannerCount(0);
            }else{
                Global.setBannerCount( Global.getBannerCount() + 1);
            }

            rcVBanners.scrollToPosition(Global.getBannerCount());
            // Rescheduling itself keeps the loop going until onPause or banner() removes the
            // pending callback.
            handler.postDelayed(runSliderBanner, 4000);

        }
    };

    /**
     * Steps the shared banner counter with the same wrap rule as runSliderBanner, but neither
     * scrolls nor reschedules.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if(Global.getBannerCount() == NUM_PAGES){
                Global.setBannerCount(0);
            }else{
                Global.setBannerCount(Global.getBannerCount() + 1);
            }

        }
    };
    
    
    /**
     * Downloads one image off the main thread and saves it under nombre through Global.saveFile.
     * With an ImageView it also displays the result, or a placeholder on failure.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly, so a pending download does not keep a discarded view alive; a null
         * reference marks a save-only task.
         */
        private final WeakReference imageViewReference;
        private final String nombre;

        public ImageDownloaderTask(ImageView imageView,String nombreTxt) {
            imageViewReference = new WeakReference(imageView);
            nombre= nombreTxt;
        }
        
        public ImageDownloaderTask(String elnombre) {
        	imageViewReference=null;
            nombre = elnombre;
            
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task is treated like a failed download, so it never displays or saves a
            // bitmap.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference!=null) {
            	 ImageView imageView = (ImageView) imageViewReference.get();
            	 if(imageView!=null){
            		 if(bitmap != null){
            			 imageView.setImageBitmap(bitmap);
            			 // The view shows this bitmap, so it is not recycled.
            			 Global.saveFile(context.getActivity(), bitmap, nombre);
            		 }
            		 else
            		 {
            			 imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.noimageapp));
            			 
            		 }
            		 
            	 }
            }else{
            	if(bitmap != null){
           		 Global.saveFile(context.getActivity(), bitmap, nombre);
           		 // With no view to show it, the bitmap is only saved, so its pixels are released
           		 // right after.
           		 bitmap.recycle();
           	 }
           }                  
        }
    }
    
    /**
     * Fetches url and returns the image scaled to exactly 160x160 without filtering. It returns
     * null on a non-200 status, a missing entity, a decode failure (a null decode makes the
     * scaling call throw), running out of memory or any I/O error.
     */
    static Bitmap downloadBitmap(String url) {
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
            final HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                return null;
            }
            
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    try{
                    	
                    	return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), 160, 160, false);
                    }catch(RuntimeException e){
                    	System.out.println("Error memoria");
                    }catch(OutOfMemoryError e){
                    	System.out.println("Error memoria");
                    }
                    
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        }finally{
        	if(client != null){
        		client.close();
        	}
        }
        return null;
    }
    
    
}
