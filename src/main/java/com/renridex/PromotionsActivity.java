/*
 * Shows a promotion image whose URL comes from the launching intent, with one button that either
 * closes the screen or opens the promoted restaurant. onCreate reads the extras, builds a loading
 * dialog and wires the button. When a restaurant id is given, GoRestaurant fetches that restaurant
 * from the web service while the dialog shows. It stores the restaurant and its branches in the
 * local database, then starts MainActivity with the restaurant's slug and logo. The branch whose
 * id matches the id_resp extra is passed to Main.setsSucursalPromo before this activity finishes.
 */
package com.renridex;

import Model.CustomButtonSemiBold;
import Model.Restaurante;
import Model.Sucursal;
import Model.SucursalFormaPago;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsActivity extends Activity {
	
	private ImageView imgVPromotion;
	private ImageView rocketImage;
	private CustomButtonSemiBold btnOpenPromotion;
	/**
	 * Filled in place while the response is parsed; it supplies the slug and logo passed to
	 * MainActivity.
	 */
	private Restaurante cRest = new Restaurante();
	/**
	 * Ends up holding the branch whose id equals the requested id_resp, or stays an empty Sucursal
	 * if no branch matches.
	 */
	private Sucursal cRestSuc = new Sucursal();
	private RenridexDbHelper AppDbHelper;
	private Intent intData;
	private String urlPromoImage;
	private String IdRest;
	private String IdResp;
	/**
	 * Created in onCreate and shown by GoRestaurant, so GoRestaurant depends on onCreate having
	 * run first; both response callbacks dismiss it.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotions);
		
		AppDbHelper = new RenridexDbHelper(this);
		imgVPromotion = (ImageView)findViewById(R.id.imgVPromotion);
		btnOpenPromotion = (CustomButtonSemiBold)findViewById(R.id.btnOpenPromotion);
		
		// Preparando ventana con la imagen animada del dialog
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.loading, null);
				
				rocketImage = (ImageView) layout.findViewById(R.id.loader);
				
				dialog = new Dialog(this);
				// No title and a transparent background, so only the animated loader image is
				// visible.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(layout);
				
				dialog.setOnShowListener(new OnShowListener(){
		
					@Override
					public void onShow(DialogInterface dialog) {
		                // inicia la animacion cuando el dialog se muestra.
		                AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		                rocketAnimation.start();
						
					}
					
				});
	
		intData = getIntent();
		urlPromoImage = intData.getStringExtra("promo_image");
		IdRest = intData.getStringExtra("id_rest");
		IdResp = intData.getStringExtra("id_resp");
		
		// Loading is posted to the view's queue so it runs after layout, because Picasso's fit()
		// needs the ImageView's measured size.
		imgVPromotion.post(new Runnable() {
			  @Override
			  public void run() {
			     Picasso.with(PromotionsActivity.this).load(urlPromoImage).fit().into(imgVPromotion);
			  }	
		});
		
		
		// The id_rest value "NO" marks a promotion with no restaurant, so the button just closes
		// the screen.
		if (IdRest.equals("NO"))
		{
			btnOpenPromotion.setText("Cerrar");
			btnOpenPromotion.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else
		{
			btnOpenPromotion.setText("Ir");
			btnOpenPromotion.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The restaurant and branch ids captured in onCreate are passed on, so
					// GoRestaurant uses the launching intent's values.
					GoRestaurant(IdRest, IdResp);
					
				}
			});
		}
		
	}
	
	/**
	 * Sends a GET with the restaurant id and API key. On success it saves the returned restaurant
	 * and branches, selects the branch matching id_resp and moves to MainActivity. On failure or
	 * malformed JSON it only hides the loading dialog, so the user stays here and can tap again.
	 */
	public void GoRestaurant(final String id_rest, final String id_resp) {
		dialog.show();

		RequestParams params = new RequestParams();
		params.put("tp", "4");
		params.put("movil", "1");
		params.put("id_rest", id_rest);
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient asycnRest = new AsyncHttpClient();
		asycnRest.get(Global.get_webservice(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						// The dialog is dismissed on failure with no message shown.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String response) {
						// Fresh objects on each response keep a previous attempt's restaurant or
						// branch from carrying over.
						cRest = new Restaurante();
						cRestSuc = new Sucursal();
						
						try {
							JSONObject respuesta = new JSONObject(response);
							JSONArray results = respuesta.getJSONArray("results");

							// Loops over every result, but the same cRest is overwritten each
							// pass, so after the loop it holds the last result. With an empty
							// array nothing is saved and the empty Restaurante is still used for
							// navigation.
							for (int i = 0; i <= results.length() - 1; i++) {
								JSONObject jsonRest = results.getJSONObject(i);

								cRest.setId(jsonRest.getString("id"));
								cRest.setNombre(jsonRest.getString("name"));
								cRest.setSlug(jsonRest.getString("slug"));
								cRest.setNuevo(jsonRest.getBoolean("isnew"));
								cRest.setPicture("http:"
										+ jsonRest.getJSONObject("picture")
												.getString("prefix")
										+ jsonRest.getJSONObject("picture")
												.getString("t02"));
								cRest.setLogo("http:"
										+ jsonRest.getJSONObject("logo")
												.getString("prefix")
										+ jsonRest.getJSONObject("logo")
												.getString("t02"));

								cRest.setSucursaldef(jsonRest
										.getString("office_def"));
								cRest.setAbierto(jsonRest.getString("isOpen"));
								
								try {
									// The update in the catch receives only the open flag and id,
									// so a restaurant already stored keeps its other saved
									// columns.
									AppDbHelper
											.insertRestaurante(cRest.getId(),
													cRest.getNombre(),
													cRest.getSlug(),
													cRest.getNuevo(),
													cRest.getPicture(),
													cRest.getLogo(),
													cRest.getSucursaldef(),
													cRest.getAbierto());
								} catch (SQLiteConstraintException ex) {
									// aqui se esta recibiendo una exception por
									// UNIQUE constraint failed si ya se encuentra
									// el restaurante insertado
									// hay que hacer un UPDATE
									AppDbHelper.updateEstatusRestaurante(
											cRest.getAbierto(), cRest.getId());
								}

								// Branches come as an object keyed by id; names() yields the keys,
								// and each key looks up one branch object.
								JSONArray id_sucursales = jsonRest.getJSONObject(
										"offices").names();
								JSONObject sucursales = jsonRest
										.getJSONObject("offices");

								for (int j = 0; j <= id_sucursales.length() - 1; j++) {
									JSONObject sucursal = sucursales
											.getJSONObject(id_sucursales.get(j)
													.toString());

									// A branch without an "open" key is recorded as closed ("0")
									// instead of aborting the whole parse.
									String status_sucursal = "0";
									try {
										status_sucursal = sucursal
												.getString("open");
									} catch (JSONException e) {
										// sin estado de apertura se deja "0"
									}

									// Read from the restaurant, so every branch gets the same
									// value. Type "1" gives "No incluido". Type "2" with price "0"
									// gives "Gratis", and with price "3.50" gives "3.50". Any
									// other type leaves "0".
									String suc_delivery = "0";
									if (jsonRest.getJSONObject("delivery")
											.getString("type").equals("1")) // Delivery no incluido
									{
										suc_delivery = "No incluido";
									} else if (jsonRest
											.getJSONObject("delivery")
											.getString("type").equals("2")) {
										if (jsonRest
												.getJSONObject("delivery")
												.getString("price")
												.equals("0")) {
											suc_delivery = "Gratis";
										} else {
											suc_delivery = jsonRest
													.getJSONObject(
															"delivery")
													.getString("price");
										}
									}

									Sucursal sRestSuc = new Sucursal();

									sRestSuc.setId(sucursal
											.getString("id_resp"));
									sRestSuc.setNombre(sucursal
											.getString("name"));
									sRestSuc.setSlug(sucursal
											.getString("slug"));
									sRestSuc.setDireccion(sucursal
											.getString("dir"));
									sRestSuc.setTelefono(sucursal
											.getString("phone"));
									sRestSuc.setCiudad(sucursal
											.getString("city"));
									sRestSuc.setPais(sucursal
											.getString("country"));
									sRestSuc.setDistrito(sucursal
											.getString("district"));
									sRestSuc.setLatitud(sucursal.getJSONObject(
											"loc").getString("lat"));
									sRestSuc.setLongitud(sucursal
											.getJSONObject("loc").getString(
													"lon"));
									sRestSuc.setRestaurante(cRest.getNombre());
									sRestSuc.setAbierto(status_sucursal);
									sRestSuc.setDelivery(suc_delivery);
									// Read as an int here and turned back into a string when
									// stored.
									sRestSuc.setDescuento(sucursal.getInt("discount"));
									sRestSuc.setMinimo(jsonRest.getString("minimum"));
									sRestSuc.setEntrega(jsonRest.getJSONObject("delivery").getString("ttd"));
									
									// Payment methods are kept only on the in-memory branch;
									// insertSucursal below doesn't receive them, so they reach
									// MainActivity only through cRestSuc.
									JSONArray sucursal_formas_pago = sucursal.getJSONArray("fpago");
							        List<SucursalFormaPago> LsSucFormaPago = new ArrayList<SucursalFormaPago>();
							        
							        for (int sfp = 0; sfp < sucursal_formas_pago.length(); sfp++) 
							        {
							        	JSONObject jsonFormaPago = sucursal_formas_pago.getJSONObject(sfp);
							        	SucursalFormaPago cSucFormaPago = new SucursalFormaPago();
							        	cSucFormaPago.setId(jsonFormaPago.getInt("id"));
							        	cSucFormaPago.setTpago(jsonFormaPago.getString("tpago"));						        	
							        	cSucFormaPago.setIcon(jsonFormaPago.getString("icon"));
							        	LsSucFormaPago.add(cSucFormaPago);
							        }
							        
							        sRestSuc.setFormaspago(LsSucFormaPago);
							        
							        // The requested branch is matched by its id_resp, compared as
							        // a string against the intent value.
							        if (sRestSuc.getId().equals(id_resp))
							        {
							        	cRestSuc = sRestSuc;
							        }
							        
									try {
										AppDbHelper.insertSucursal(sRestSuc
												.getId(), sRestSuc
												.getNombre(), sRestSuc
												.getSlug(), "", "",
												sRestSuc.getDireccion(),
												sRestSuc.getTelefono(),
												sRestSuc.getCiudad(),
												sRestSuc.getPais(),
												sRestSuc.getDistrito(),
												sRestSuc.getLatitud(),
												sRestSuc.getLongitud(),
												sRestSuc.getRestaurante(),
												sRestSuc.getAbierto(),
												sRestSuc.getDelivery(),
												String.valueOf(sRestSuc.getDescuento()),
												sRestSuc.getMinimo(),
												sRestSuc.getEntrega());
									} catch (SQLiteConstraintException ex) {
										// As with the restaurant, an existing branch row only has
										// its open status refreshed.
										AppDbHelper.updateEstatusSucursal(
												status_sucursal, sucursal
														.getString("id_resp"));
									}
								}
							}
							
							// Reached only if every required key was present. Any getString,
							// getInt or getJSONObject on a missing key throws JSONException,
							// skipping navigation, while rows inserted before the throw stay in
							// the database.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							
							// The selected branch doesn't travel in the intent; it is handed over
							// through Main.setsSucursalPromo, and the logo is also stored in
							// Global.
							Intent intMain = new Intent(PromotionsActivity.this, MainActivity.class);
							intMain.putExtra("slug_rest", cRest.getSlug());
							intMain.putExtra("logo_rest", cRest.getLogo());
							Global.setLogo_rest(cRest.getLogo());							
							Main.setsSucursalPromo(cRestSuc);
							PromotionsActivity.this.startActivity(intMain);
							// Finishing removes the promotion screen, so back from MainActivity
							// doesn't return here.
							PromotionsActivity.this.finish();
							
						} catch (JSONException e) {
							// After a parse error the dialog is hidden and the button stays active
							// for another try.
							e.printStackTrace();
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				});

	}

}
