/*
 * Shows restaurant branches for the part of a Google map that is on screen, and opens a restaurant
 * screen when a marker's info window is tapped. onCreateView sets up the MapView and registers the
 * listeners. The first location fix centers the camera once, and each camera change calls maps
 * with the visible corners. Each reply from the web service replaces every marker and refills
 * extraMarkerInfo. onInfoWindowClick reads that map and calls rest, which fetches the restaurant,
 * rebuilds the local tables, stores the restaurant and the chosen branch, and pushes a
 * RestauranteFragment.
 */
package com.renridex;

import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Fragment;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomMap extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * Needs the fragment's lifecycle calls forwarded to it, which onDestroy, onLowMemory, onPause
	 * and onResume do.
	 */
	MapView mapView;
	/**
	 * Taken from mapView in onCreateView. It is used directly there and in the reply handler,
	 * while the location listener checks it for null.
	 */
	GoogleMap map;
	/**
	 * Stays true until the first location fix has centered the camera. After that, later fixes
	 * leave the camera where the user put it.
	 */
	boolean flag = true;
	
	
	/**
	 * Created in onCreateView and used by rest's reply handler for every insert, update and
	 * lookup.
	 */
	RenridexDbHelper db;
	/**
	 * Holds the results array of the latest region reply and is replaced by each new one.
	 */
	JSONArray resultados;
	/**
	 * Captured in onCreateView so rest's reply handler can reach the activity's fragment manager.
	 */
	Activity activity;
	/**
	 * Keyed by Marker.getId(), holding the branch and restaurant fields for that marker.
	 * onInfoWindowClick reads it, so every added marker must get an entry here. Each region reply
	 * clears it together with the map's markers.
	 */
	HashMap<String,HashMap> extraMarkerInfo = new HashMap<String,HashMap>();

    /**
     * mapView.onCreate must run before getMap, and MapsInitializer before any CameraUpdateFactory
     * call. Because the camera listener is set here, every pan or zoom sends a new region request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View rootView = inflater.inflate(R.layout.mapa, container, false);
    	
    	activity = getActivity();

		getActivity().getActionBar().setTitle("Restaurantes cercanos");
		
		mapView = (MapView) rootView.findViewById(R.id.mapita);
        mapView.onCreate(savedInstanceState);

        map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Turns on the location layer that feeds myLocationChangeListener, while the built-in
        // location button stays hidden.
        map.setMyLocationEnabled(true);
        
        // rest sets the same Global value before it opens a restaurant.
        Global.setDatos_name("moveBack");
        
        db = new RenridexDbHelper(getActivity().getApplicationContext());

        // Needs to call MapsInitializer before doing any CameraUpdateFactory call
        MapsInitializer.initialize(this.getActivity());

        // Updates the location and zoom of the MapView
        // Este es para la parte Mi Ubicacion y mi Nueva Ubicacion
        map.setOnMyLocationChangeListener(myLocationChangeListener);
        
        // Al mover el mapa se piden los restaurantes de la region visible
        map.setOnCameraChangeListener(
    	    new GoogleMap.OnCameraChangeListener() {

	    		@Override
			    public void onCameraChange(CameraPosition position) {
	    			
	    			// The visible bounds are read at each camera change, so the request always
	    			// matches what is on screen after the move.
	    			LatLngBounds curScreen = map.getProjection().getVisibleRegion().latLngBounds;
	    			
	    			LatLng noreste = curScreen.northeast;
	    			LatLng suroeste= curScreen.southwest;
	    			
	    			// The northeast corner goes first and the southwest second. For example, NE
	    			// (-12.0, -77.0) and SW (-12.1, -77.1) give map1 "-12.0 -77.0,-12.1 -77.1".
	    			maps(noreste.latitude, noreste.longitude, suroeste.latitude, suroeste.longitude);
			    }
    		}
        );
        
       
        
        map.setOnInfoWindowClickListener(this);
	    	    
	    
        
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	// The map view is destroyed before the fragment's own teardown.
    	mapView.onDestroy();
    	super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    } 
    
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
     }

    @Override
	  public void onResume() {
	    mapView.onResume();
	    super.onResume();
	  }
    
    
    /**
     * Sends an async GET for the branches inside the rectangle given by two corners. The primitive
     * doubles from the camera listener are autoboxed into these Double parameters. Markers change
     * only when a reply arrives.
     */
    public void maps(Double lat1, Double lon1, Double lat2, Double lon2) {
    	
        RequestParams params = new RequestParams();
        
        params.put("tp", "4");
        params.put("movil", "1");
        	// In each corner a space separates latitude and longitude, and a comma separates the
        	// two corners.
        	params.put("map1", Double.toString(lat1) + " " + Double.toString(lon1) + "," + Double.toString(lat2) + " " + Double.toString(lon2));
        
      
        params.put("apikey", Global.get_api_key());
        
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
			// A failed request only defers to the base handler, so the markers from the last good
			// reply stay on the map.
			super.onFailure(statusCode, headers, responseBody, error);
		}

        @Override
		public void onSuccess(String response) {
	

        	// A reply that comes after the user left the map is dropped.
        	if (!isAdded()) return;
        	// Decoded once per reply and shared by every marker icon in it.
        	Bitmap customMarker = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);

			try {
	        	JSONObject respuesta = new JSONObject(response);
	        	
				// The results field is read as a string and then parsed again as an array.
				resultados = new JSONArray(respuesta.getString("results"));
				// The reply holds every branch of the region, so the markers of earlier replies go.
				map.clear();
				extraMarkerInfo.clear();
				
				// Restaurant-level fields are read once per result and copied into the data of
				// each of its branches.
				for (int s = 0; s <= resultados.length()-1; s++) {
						String slug = resultados.getJSONObject(s).getString("slug");
						// The logo URL is "http:" followed by the logo's prefix and t02 strings
						// joined together.
						String logo = "http:" + resultados.getJSONObject(s).getJSONObject("logo").getString("prefix") + resultados.getJSONObject(s).getJSONObject("logo").getString("t02");
						String precio	= resultados.getJSONObject(s).getJSONObject("delivery").getString("price");
						String descuento= resultados.getJSONObject(s).getString("discount");
						String minimo	= resultados.getJSONObject(s).getString("minimum");
						String entrega  = resultados.getJSONObject(s).getJSONObject("delivery").getString("ttd");
						String nombre	= resultados.getJSONObject(s).getString("name");
						
				// The keys of the offices object are used as branch ids, and each key is looked up
				// again in the loop below.
				JSONArray id_Sucursales = resultados.getJSONObject(s).getJSONObject("offices").names();
				JSONObject sucursales = resultados.getJSONObject(s).getJSONObject("offices");
				
				for (int o = 0; o <= id_Sucursales.length()-1; o++) {
					JSONObject item = sucursales.getJSONObject(id_Sucursales.get(o).toString());
					
					// A branch without an "open" field counts as "0".
					String status_sucursal = "0";
					
					try{
					status_sucursal = item.getString("open");
					} catch(JSONException e) {
						
					}
					
				// Latitude and longitude arrive as strings and are parsed into doubles. The title
				// shows the restaurant name and the snippet shows the branch name.
				Marker marker = map.addMarker(new MarkerOptions()
						.position(new LatLng(Double.parseDouble(item.getJSONObject("loc").getString("lat")),Double.parseDouble(item.getJSONObject("loc").getString("lon"))))
						.title(nombre)
						.icon(BitmapDescriptorFactory.fromBitmap(customMarker))
						.snippet(item.getString("name"))
						);
				
				// Of these fields, only "id" and "slug_rest" are read in this class, by
				// onInfoWindowClick.
				HashMap<String,String> data = new HashMap<String,String>();
				
				data.put("id",item.getString("id_resp"));
				data.put("name",item.getString("name"));
				data.put("slug",item.getString("slug"));
				data.put("dir",item.getString("dir"));
				data.put("phone",item.getString("phone"));
				data.put("city",item.getString("city"));
				data.put("country",item.getString("country"));
				data.put("latitud",item.getJSONObject("loc").getString("lat"));
				data.put("longitud",item.getJSONObject("loc").getString("lon"));
				data.put("district",item.getString("district"));
				data.put("abierto",status_sucursal);
				data.put("delivery",precio);
				data.put("descuento",descuento);
				data.put("minimo",minimo);
				data.put("entrega",entrega);
				data.put("logo",logo);
				data.put("restaurant",nombre);
				data.put("slug_rest",slug);
				
				// Keyed by the marker's id, so onInfoWindowClick can find the fields for the
				// tapped marker.
				extraMarkerInfo.put(marker.getId(), data);
				} 
				}
								
			} catch (JSONException e) {
				// A JSONException stops the whole reply at that point. Markers added before it
				// stay, and the later results get none.
				e.printStackTrace();
			}			
        }
		
        });
	}



	
    
    /*
     * Listener para detectar el cambio de ubicacion en el mapa
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener()
    {
           @Override
           public void onMyLocationChange(Location loc)
           {
                  LatLng loc2 = new LatLng(loc.getLatitude(), loc.getLongitude());
                  if(map != null) {
                        if (flag) {

	                        // Zoom 16 is applied only on the first fix, because flag is cleared
	                        // right after.
	                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(loc2, 16);
	                        map.animateCamera(center);
	                        flag=false;
                        }
                  }  
		}
    	
    };
    
    @Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	    // Uses the restaurant slug (slug_rest), not the branch slug, to load the restaurant, and
	    // the marker's branch id to open that branch.
	    String slug_rest = (String) extraMarkerInfo.get(marker.getId()).get("slug_rest");
	    // "id" holds the branch's id_resp, which rest uses as the key into the restaurant's
	    // offices.
	    rest(slug_rest, (String) extraMarkerInfo.get(marker.getId()).get("id"));
	}
    
    /**
     * Fetches one restaurant by slug, rebuilds the local tables from the reply, stores the branch
     * id_suc and opens the restaurant screen.
     */
    public void rest(String slug, final String id_suc) {
		
		// Set again here so the value holds whenever rest is called.
		Global.setDatos_name("moveBack");
		
        RequestParams params = new RequestParams();
        
                
        params.put("tp", "4");
        params.put("movil", "1");
        // The restaurant is asked for by slug instead of by map region.
        params.put("slug", slug);
        params.put("apikey", Global.get_api_key());
        
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
		
				super.onFailure(statusCode, headers, responseBody, error);
			}

            @Override
			public void onSuccess(String response) {
            
                // The four tables are dropped and rebuilt before the reply is parsed. A reply that
                // fails to parse therefore still leaves them empty.
                SQLiteDatabase db2 = db.getWritableDatabase();
                db2.execSQL("DROP TABLE IF EXISTS restaurante");
                
                db2 = db.getWritableDatabase();
            	String restaurante = "CREATE TABLE restaurante ("
    	    			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
    	    			+ "name TEXT,"
    	    			+ "slug TEXT,"
    	    			+ "isnew INTEGER,"
    	    			+ "sucursaldef TEXT,"	    	    			
    	    			+ "picture TEXT,"
    	    			+ "abierto TEXT,"
    	    			+ "logo TEXT)";
            	
                db2.execSQL(restaurante);
                
                
                db2 = db.getWritableDatabase();
                db2.execSQL("DROP TABLE IF EXISTS categoria_restaurante");
                
                db2 = db.getWritableDatabase();
    	    	String categoria_restaurante = "CREATE TABLE categoria_restaurante ("
    	    			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
    	    			+ "name TEXT UNIQUE)";
                db2.execSQL(categoria_restaurante);
                
                
                db2 = db.getWritableDatabase();
                db2.execSQL("DROP TABLE IF EXISTS categoriares_restaurante");
                
                db2 = db.getWritableDatabase();
            	String categoriares_restaurante = "CREATE TABLE categoriares_restaurante ("
            			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            			+ "categoriares TEXT,"
            			+ "restaurante TEXT)";
            				            
                db2.execSQL(categoriares_restaurante);
                
                
            	db2 = db.getWritableDatabase();
            	db2.execSQL("DROP TABLE IF EXISTS sucursal");
            	            	
            	db2 = db.getWritableDatabase();
            	// The restaurante column points at restaurante(id), and insertSucursal fills it
            	// with the restaurant's id.
            	String sucursal = "CREATE TABLE sucursal ("
            			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "slug TEXT,"
                        + "picture TEXT,"
                        + "icon TEXT,"
                        + "direccion TEXT,"
                        + "telefono TEXT,"
                        + "ciudad TEXT,"
                        + "pais TEXT,"
                        + "delivery TEXT,"
                        + "distrito TEXT,"
                        + "abierto TEXT,"
                        + "latitud TEXT,"
                        + "longitud TEXT,"
                        + "restaurante TEXT,"
                        + "descuento TEXT,"
                        + "minimo TEXT,"
                        + "tiempo_entrega TEXT,"
                        + " FOREIGN KEY(restaurante) REFERENCES restaurante(id))";
                db2.execSQL(sucursal);
                
                
                JSONArray results;
                
                
				try {
					JSONObject respuesta = new JSONObject(response);
					results = respuesta.getJSONArray("results");
					
			    	// Each result produces its own stored rows and its own pushed screen.
			    	for (int i = 0; i <= results.length()-1; i++) {		    	    			    	    			    	 

			    		  JSONObject item = results.getJSONObject(i);
			    		  JSONObject offices = item.getJSONObject("offices");
			    		  // id_suc is the key of the marker's branch inside offices. Only that
			    		  // branch is stored and shown, even when the restaurant has several.
			    		  JSONObject sucursal2 = item.getJSONObject("offices").getJSONObject(id_suc);
			    	    		
			              	final Sucursal s = new Sucursal();
			              	
				    		String status_sucursal="0";
				    		
				    		try{
				    		status_sucursal = sucursal2.getString("open");
				    		} catch(JSONException e) {
				    			
				    		}
				    	
			              	String suc_delivery = "0";
			                
			          		// Delivery type "1" gives "No incluido". Type "2" with price "0" gives
			          		// "Gratis", and with price "5" it gives "5". Any other type keeps "0".
			          		if (item.getJSONObject("delivery").getString("type").equals("1")) {
			          			suc_delivery = "No incluido";
			          		} else if (item.getJSONObject("delivery").getString("type").equals("2")) {
			          			if (item.getJSONObject("delivery").getString("price").equals("0")) {
			          				suc_delivery = "Gratis";
			          			} else {
			          				suc_delivery = item.getJSONObject("delivery").getString("price");
			          			} 
			          		}
							
			         
						s.setId(sucursal2.getString("id_resp"));
						s.setNombre(sucursal2.getString("name"));
						s.setSlug(sucursal2.getString("slug"));
						s.setDireccion(sucursal2.getString("dir"));
						s.setTelefono(sucursal2.getString("phone"));
						s.setCiudad(sucursal2.getString("city"));
						s.setPais(sucursal2.getString("country"));
						s.setLatitud(sucursal2.getJSONObject("loc").getString("lat"));
						s.setDistrito(sucursal2.getString("district"));
						s.setLongitud(sucursal2.getJSONObject("loc").getString("lon"));
						s.setAbierto(status_sucursal);
						s.setDelivery(suc_delivery);
						// The Sucursal object takes the restaurant's discount, while the stored
						// branch row below takes the branch's own discount.
						s.setDescuento(item.getInt("discount"));
						s.setMinimo(item.getString("minimum"));
						s.setEntrega(item.getJSONObject("delivery").getString("ttd"));
						s.setRestaurante(item.getString("name"));
			              	
			              	// Insertar la relacion del restaurante con la categoria "mapa"
		
		            		
		            		boolean existeCatRest = db.existeCategoriaResRestaurante("mapa",item.getString("id"));
							if(!existeCatRest){
								try {
							    	db.insertCategoriares_Restaurante("mapa", item.getString("id"));	
								} catch (SQLiteConstraintException e) {
									e.printStackTrace();
								}	
							}
		              	
		              	// The restaurant counts as open ("1") when its open array has at least one
		              	// entry.
		              	String abierto = "0";

		              	if (item.getJSONArray("open").length() > 0) {
		              		abierto = "1";
		              	}
		              	
						// When the insert hits a constraint, the restaurant is taken as already
						// stored and only its open status is updated.
						try {
						db.insertRestaurante(item.getString("id"), item.getString("name"), item.getString("slug"), item.getBoolean("isnew"),
								"http:" + item.getJSONObject("picture").getString("prefix") + item.getJSONObject("picture").getString("t02"),
								"http:" + item.getJSONObject("logo").getString("prefix") + item.getJSONObject("logo").getString("t02"),
								item.getString("office_def"),abierto);
						}
						catch (SQLiteConstraintException e){
							db.updateEstatusRestaurante(abierto,item.getString("id"));
						}
						
						// With several results, the logo of the last one processed is the one left
						// in Global.
						Global.setLogo_rest("http:" + item.getJSONObject("logo").getString("prefix") + item.getJSONObject("logo").getString("t02"));

						// Same pattern as the restaurant: on a constraint error, only the branch's
						// open status is updated.
						try {
					    db.insertSucursal(sucursal2.getString("id_resp"),sucursal2.getString("name"),sucursal2.getString("slug"),"","",sucursal2.getString("dir"),sucursal2.getString("phone"),
					    		sucursal2.getString("city"),sucursal2.getString("country"),sucursal2.getString("district"),sucursal2.getJSONObject("loc").getString("lat"),
					    		sucursal2.getJSONObject("loc").getString("lon"),item.getString("id"),status_sucursal,suc_delivery,String.valueOf(sucursal2.getInt("discount")),
					    		item.getString("minimum"),item.getJSONObject("delivery").getString("ttd"));
						} catch (SQLiteConstraintException e) {
							db.updateEstatusSucursal(status_sucursal,sucursal2.getString("id_resp"));
						}
					    
		              	
						/*
						Insert de las formas de pago de la sucursal
						*/
						
						try {
						    // Any exception here, including a branch with no fpago, is printed. In
						    // that case the remaining payment methods and the formaspago list are
						    // skipped.
						    JSONArray fPago = sucursal2.getJSONArray("fpago");
						    
						    for(int fp=0; fp<fPago.length(); fp++){
						    	
						    	JSONObject sucTPago = fPago.getJSONObject(fp);
						    	
						    	db.insertSucursalFormaPago(sucursal2.getInt("id_resp"),
						    			sucTPago.getInt("id"),
						    			sucTPago.getString("tpago"),
						    			sucTPago.getString("icon"));
						    	
						    }
						    
						    // Se lee la base de datos y se llena en formaspago
						    s.setFormaspago(db.listaSucursalFormasPago(s.getId()));
						    
						} catch (Exception e) {
							e.printStackTrace();
						}
					    // One RestauranteFragment is added per result item, each on the back
					    // stack and on Main's list (which MainActivity's back follows), so several
					    // results stack several screens with the last one on top.
					    RestauranteFragment restaurant = new RestauranteFragment();
					    restaurant.setSucursal(s);
					    // The restaurant slug is passed along with the branch, so the new screen
					    // knows both.
					    restaurant.setSlug_rest(item.getString("slug"));
					    Main.getLsFragments().add(restaurant);
					    // Uses the activity captured in onCreateView rather than getActivity, and
					    // adds the screen on top of the map instead of replacing it.
					    activity.getFragmentManager().beginTransaction().add(R.id.frame_container, restaurant).addToBackStack("tag").commit();
					    
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			
        });
        
       
		
	}
    
}
