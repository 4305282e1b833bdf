/*
 * Shows one page of a banner ViewPager: the image comes from a shared banner list, and a tap looks
 * up that banner's restaurant on the web service and opens it. The static factory must run before
 * a page builds its view, because it fills the static pager, list, size and activity that every
 * instance reads. A tap sends the banner slug to the web service. Each JSON result becomes a
 * Sucursal, which is handed to a RestauranteFragmentAux that replaces the content of
 * frame_container. A Runnable moves the pager forward using the banner counter kept in Global.
 */
package com.renridex;

import Model.Banner;
import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerFragment extends android.support.v4.app.Fragment {

	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";
	/**
	 * Static, so each create call and each onCreateView replaces the helper for all pages;
	 * onCreateView closes its own instance before returning.
	 */
	public static RenridexDbHelper db;

	/**
	 * The fragment's page number, taken from its ARG_PAGE argument when the
	 * view is built.
	 */
	private int mPageNumber;
	/**
	 * These statics are shared by every page, so the newest create call decides the pager, size
	 * and list that all pages use.
	 */
	private static ViewPager mPager;
	private static int total;
	private static ArrayList<Banner> banner_item=new ArrayList<Banner>();
	private static Activity activity;


	
	private Handler handler = new Handler();

	
	/**
	 * Set in onCreate and again in onCreateView; the async success callback in rest uses it to
	 * reach a FragmentManager.
	 */
	private static Activity currentActivity;
	
	
	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static android.support.v4.app.Fragment create(int pageNumber,ViewPager mpager,int size,Activity act, ArrayList<Banner> carta) {
		
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		// Overwriting the shared fields here means pages made by earlier create calls also read
		// this call's list and pager.
		mPager=mpager;
		banner_item = carta;
		fragment.setArguments(args);
		total=size;
		activity = act;
		db = new RenridexDbHelper(activity);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this.getActivity();
	}
	
	/**
	 * Builds and returns the view for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.banner_item, container, false);
	
		db = new RenridexDbHelper(getActivity());
		currentActivity = this.getActivity();
		
		ImageView imagen = (ImageView) rootView.findViewById(R.id.banner_item);
		
		// The page index comes from ARG_PAGE, the pager position this page was created for.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		
		// The page index must be a valid position in banner_item, or get throws. An empty URL
		// shows the search drawable and sets no click listener, so that page cannot be tapped.
		if(!banner_item.get(mPageNumber).getUrl().equals("")){
			Picasso.with(getActivity().getApplicationContext()).load(banner_item.get(mPageNumber).getUrl()).into(imagen);
		 imagen.setOnClickListener(new View.OnClickListener() 
		    { 
			@Override 
		        public void onClick(View arg0) 
		        { 			
				// The slug is read when the tap happens, from whatever list is shared at that
				// moment.
				rest(banner_item.get(mPageNumber).getSlug());
				 
		        } 
		    }); 
		}
		else{
			System.out.println("3");
			imagen.setImageResource(R.drawable.search);
		}
		
		// Only the helper opened in this method is closed; the one create made is replaced without
		// being closed.
		db.close();
		return rootView;
	}
	
	
	/**
	 * Sends a GET to the Global web service URL with the fixed tp and movil values, the slug and
	 * the API key; the response is handled asynchronously.
	 */
	public void rest(String slug){
		RequestParams params = new RequestParams();
		params.put("tp", "23");
		params.put("movil", "1");
		params.put("slug", slug);
		params.put("apikey", Global.get_api_key());
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Global's datos name is cleared before the request starts, even if the request later
		// fails.
		Global.setDatos_name(null);

		client.get(Global.get_webservice(), params,new AsyncHttpResponseHandler() {
			
			
			// A failure only runs the default handling; no page changes.
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);

			}

			public void onSuccess(
					String response) {

				JSONObject obj=null;
				try {
					obj = new JSONObject(response);

				
					JSONArray array = obj.getJSONArray("results");
					// Every result commits its own replace on frame_container, and the
					// transactions run in order, so the last result's fragment is the one left
					// showing.
					for (int i=0;i<=array.length()-1;i++){
						JSONObject xo = array.getJSONObject(i);
						// office_def holds the key of the branch to read from the offices object.
						String suc=xo.getString("office_def");
						xo.getJSONObject("offices");
						JSONObject todos_rest=xo.getJSONObject("offices").getJSONObject(suc);
						Sucursal su=new Sucursal();
						// If "open" is missing, the inner catch leaves the status at "0" and the
						// loop carries on.
						String status_sucursal="0";
						try {
							status_sucursal=todos_rest.getString("open");
						} catch (JSONException e1) {
							
						}
						// Any other missing field throws JSONException and ends the loop at the
						// outer catch, so fragments already committed for earlier results stay.
						su.setId(todos_rest.getString("id_resp"));
						su.setNombre(todos_rest.getString("name"));
						su.setSlug(todos_rest.getString("slug"));
						su.setDireccion(todos_rest.getString("dir"));
						su.setTelefono(todos_rest.getString("phone"));
						su.setCiudad(todos_rest.getString("city"));
						su.setPais(todos_rest.getString("country"));
						su.setLatitud(todos_rest.getJSONObject("loc").getString("lat"));
						su.setLongitud(todos_rest.getJSONObject("loc").getString("lon"));
						su.setDistrito(todos_rest.getString("district"));
						su.setAbierto(status_sucursal);
						su.setDelivery(xo.getJSONObject("delivery").getString("price"));
						su.setDescuento(xo.getInt("discount"));
						su.setMinimo(xo.getString("minimum"));
						su.setEntrega(xo.getJSONObject("delivery").getString("ttd"));
					
						su.setRestaurante(xo.getString("name"));
						RestauranteFragmentAux fragment = new RestauranteFragmentAux();
						fragment.setSucursal(su);
						// The logo URL is "http:" followed by the prefix and big values, joined
						// with nothing added between them.
						String lgo = "http:"+xo.getJSONObject("logo").getString("prefix")+xo.getJSONObject("logo").getString("big");
						String slug = xo.getString("slug");
						
						fragment.setLogo(lgo);
						
						Global.setLogo_rest(lgo);
						fragment.setSlug_rest(slug);
						// Records in Global, as a string, which fragment is now shown.
						Global.setCFragment("RestauranteFragmentAux()");
						
						FragmentManager fragmentManager = currentActivity
								.getFragmentManager();
								fragmentManager.beginTransaction()
								.replace(R.id.frame_container, fragment).commit();
					
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		// Stays 0 until onCreateView has read ARG_PAGE.
		return mPageNumber;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	 // Advances the pager to the next banner, wrapping back to the first one.
	 private Runnable runnable = new Runnable() {

	         @Override
	         public void run() {
	        	 	        	
	        	 // With total 3, the counter steps 0, 1, 2, 3 and then goes back to 0, because it
	        	 // resets only after reaching total itself.
	        	 if(Global.getBannerCount() == total)
	        		 Global.setBannerCount(0);
	        	 else
	        		 Global.setBannerCount(Global.getBannerCount() + 1 );
     		 
	        	// Passing true makes the pager scroll smoothly to the new item.
	        	mPager.setCurrentItem(Global.getBannerCount(),true);


	         }      

	 };
}
