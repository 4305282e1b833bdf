/*
 * Shows the checkout screen for one branch's cart and posts the order to the web service. A caller
 * must set the branch with setSucursal, and the slug and logo with their setters, before the view
 * is created, because onCreateView reads them at once. onCreateView fills the city and payment
 * spinners, pre-fills the saved address, and shows subtotal, delivery and total computed from the
 * local cart database. The order button checks the minimum and the cash amount, then hacerPedido
 * builds form parameters from the fields and cart rows and posts them. The response callback
 * either clears the cart and shows a confirmation dialog, or turns an error code into a message.
 */
package com.renridex;

import Adapter.PedidoListAdapterDomicilio;

import Model.Ciudad;
import Model.CustomEditText;
import Model.CustomText;
import Model.CustomTextBold;
import Model.CustomTextSemiBold;
import Model.Detalle;
import Model.Direccion;
import Model.Sucursal;
import Model.SucursalFormaPago;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class MiDomicilioFragment extends Fragment {
	public static final String PREFS_NAME = "Login";
	private SharedPreferences ShPreferences;

	RenridexDbHelper db;
	CustomEditText barrio;
	Spinner ciudad;
	CustomEditText direccion;
	CustomEditText telefono;
	CustomEditText celular;
	CustomEditText referencia;
	CustomEditText nombre_empresa;
	CustomEditText nit_empresa;
	CustomEditText dinero_paga;
	CustomEditText observaciones;

	CheckBox ckBFacturarEmpresa;
	Spinner spFormaPago;
	CustomTextBold hacerPedidoBtn;
	CustomTextSemiBold descuento;
	CustomTextSemiBold domicilio;
	CustomTextSemiBold total;
	CustomTextSemiBold subTotal;
	LinearLayout lyDescuento;
	LinearLayout lyFormaPago;
	MainActivity mainActivity;
	Dialog dialog;
	private Sucursal sucursal;
	private String slug_rest;
	private String logo;
	private Fragment fragment;
	private User usuario;
	/**
	 * Same order as strFormaPago, so one spinner position indexes both; it is replaced by the
	 * branch's list in setSucursal.
	 */
	List<SucursalFormaPago> LsSucFormasPago = new ArrayList<SucursalFormaPago>();
	String ciudad_selected;
	String[] strFormaPago;
	Tracker mTracker;

	ArrayList<Ciudad> ciudades = new ArrayList<Ciudad>();
	/**
	 * Discounted subtotal without delivery, computed in onCreateView and later sent as the
	 * analytics event value.
	 */
	Integer total_descuento;
	Integer total_sin_descuento;

	public Sucursal getSucursal() {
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
	 * Must run before onCreateView, which dereferences sucursal and reads the payment-form list
	 * set here.
	 */
	public void setSucursal(Sucursal sucursal) {
		this.sucursal = sucursal;
		this.LsSucFormasPago = this.sucursal.getFormaspago();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ShPreferences = getActivity().getSharedPreferences(PREFS_NAME,
				getActivity().MODE_PRIVATE);
		db = new RenridexDbHelper(getActivity());
		// Cities are filtered by the area id stored in the login preferences, with "" when none is
		// stored.
		ciudades = db.getCiudadesArea(ShPreferences.getString("idArea", ""));

		getActivity().getActionBar().setTitle("Mi domicilio");

		mainActivity = (MainActivity) getActivity();
		// Built from the same preferences; its session and tokens are sent with every order.
		usuario = new User(ShPreferences);
		// Initializing Analytics google:
		 Main application = (Main) getActivity().getApplication();
		mTracker =Main.getmTracker();
		mTracker.setScreenName("Mi domicilio");
		// Publishes the branch, slug and logo to Global before the view is built.
		Global.setSucursal(this.sucursal);
		Global.setSlug_rest(slug_rest);
		Global.setLogo_rest(logo);

		View rootView = inflater.inflate(R.layout.fragment_midomicilio,
				container, false);

		ciudad = (Spinner) rootView.findViewById(R.id.ciudad);
		List<String> spinnerArray = new ArrayList<String>();
		// Spinner entries keep the order of ciudades, so a spinner position is also an index into
		// ciudades, which both onItemSelected and buscarCiudad rely on.
		for (int i = 0; i <= ciudades.size() - 1; i++)
			spinnerArray.add(ciudades.get(i).getNombre());
		ArrayAdapter<String> adapterspinner = new ArrayAdapter<String>(
				getActivity().getApplicationContext(),
				R.layout.simple_custom_spinner, spinnerArray);
		adapterspinner
				.setDropDownViewResource(R.layout.simple_custom_spinner);
		ciudad.setAdapter(adapterspinner);

		hacerPedidoBtn = (CustomTextBold) rootView
				.findViewById(R.id.hacerPedidoBtn);
		hacerPedidoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The minimum is checked against the undiscounted cart plus delivery. getDelivery
				// is numeric here because onCreateView replaced "No incluido" and "Gratis" with
				// "0"; otherwise parseInt would throw.
				Integer minimoValue = Integer.valueOf(sucursal.getMinimo());
				Integer totalValue = Integer.parseInt(sucursal.getDelivery())
						+ db.calculoPedido(sucursal.getId())
						+ db.calculoPedidoConExtra(sucursal.getId());

				if (totalValue < minimoValue) {
					Toast toast = Toast.makeText(mainActivity,
							"El pedido mínimo es de $" + sucursal.getMinimo(),
							Toast.LENGTH_SHORT);
					toast.show();
				

				} else if (dinero_paga.getVisibility() == View.VISIBLE
						&& dinero_paga.getText().toString().length() == 0) {
					Toast toast = Toast.makeText(mainActivity,
							"Debes especificar con cuanto pagas",
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// hacerPedido copies the cart into the request params before it returns and
					// only then posts. The cart is cleared once the server confirms the order, so
					// a failed order leaves it for another try.
					hacerPedido();
					// Runs right after the post starts, without waiting for the server's answer.
					mainActivity.volverARest(slug_rest, sucursal, logo);
				}
			}
		});

		lyDescuento = (LinearLayout) rootView.findViewById(R.id.lyDescuento);
		descuento = (CustomTextSemiBold) rootView.findViewById(R.id.descuento);
		domicilio = (CustomTextSemiBold) rootView.findViewById(R.id.domicilio);
		total = (CustomTextSemiBold) rootView.findViewById(R.id.total);
		subTotal = (CustomTextSemiBold) rootView.findViewById(R.id.subtotal);

		// A zero discount hides the discount row entirely.
		if (sucursal.getDescuento() == 0) {
			lyDescuento.setVisibility(View.GONE);
		} else
			descuento.setText(sucursal.getDescuento()+ "%");

		// Labels that are not amounts are shown as they are, then delivery is set to "0" so later
		// parseInt calls in the totals and in the order button succeed.
		if ((!sucursal.getDelivery().equals("No incluido"))
				&& (!sucursal.getDelivery().equals("Gratis")))
			domicilio.setText("$ " + sucursal.getDelivery());
		else {
			domicilio.setText(sucursal.getDelivery());
			sucursal.setDelivery("0");
		}

		total_sin_descuento = db.calculoPedido(sucursal.getId())
				+ db.calculoPedidoConExtra(sucursal.getId());
		// Integer arithmetic truncates: a subtotal of 999 with a 15 percent discount gives 999 -
		// 14985/100 = 999 - 149 = 850.
		total_descuento = total_sin_descuento
				- (total_sin_descuento * sucursal.getDescuento()) / 100;
		subTotal.setText("$ " + Integer.toString(total_sin_descuento));

		// The total adds delivery to the discounted subtotal, e.g. 22500 + 3000 shown as "$
		// 25500".
		total.setText("$ "
				+ Integer.toString(total_descuento
						+ Integer.parseInt(sucursal.getDelivery())));

		ExpandableHeightList lista = (ExpandableHeightList) rootView
				.findViewById(R.id.detallePedido);
		lista.setExpanded(true);
		// The adapter receives the cart rows for this branch together with the subtotal and total
		// views and the branch.
		PedidoListAdapterDomicilio adapter = new PedidoListAdapterDomicilio(
				getActivity().getApplicationContext(), getActivity(),
				db.itemsCarrito(sucursal.getId()), lista, subTotal, total,
				sucursal);
		lista.setAdapter(adapter);

		barrio = (CustomEditText) rootView.findViewById(R.id.barrio);
		direccion = (CustomEditText) rootView.findViewById(R.id.direccion);
		telefono = (CustomEditText) rootView.findViewById(R.id.telefono);
		celular = (CustomEditText) rootView.findViewById(R.id.celular);
		referencia = (CustomEditText) rootView.findViewById(R.id.referencia);
		ckBFacturarEmpresa = (CheckBox) rootView
				.findViewById(R.id.ckBFacturarEmpresa);
		lyFormaPago = (LinearLayout) rootView.findViewById(R.id.lyFormaPago);
		nombre_empresa = (CustomEditText) rootView
				.findViewById(R.id.nombre_empresa);
		nit_empresa = (CustomEditText) rootView.findViewById(R.id.nit_empresa);
		spFormaPago = (Spinner) rootView.findViewById(R.id.spFormaPago);
		dinero_paga = (CustomEditText) rootView.findViewById(R.id.dinero_paga);
		observaciones = (CustomEditText) rootView
				.findViewById(R.id.observaciones);

		ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Obtenemos el id de la ciudad seleccionada
				ciudad_selected = ciudades.get(arg2).getId();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// A saved address pre-fills the form; ciudad_selected is set directly so it has a value
		// even before the spinner reports a selection.
		Direccion add = usuario.getDireccion();
		if (add != null) {
			barrio.setText(add.getBarrio());
			ciudad_selected = add.getIdciudad();
			ciudad.setSelection(buscarCiudad(add.getIdciudad()));
			direccion.setText(add.getDireccion());
			telefono.setText(add.getTelefono1());
			celular.setText(add.getTelefono2());
			referencia.setText(add.getReferencia());
		}

		// The layout is visible only while the checkbox is checked.
		ckBFacturarEmpresa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// is ckBFacturarEmpresa checked?
				Boolean isChecked = ckBFacturarEmpresa.isChecked();

				if (isChecked)
					lyFormaPago.setVisibility(LinearLayout.VISIBLE);
				else
					lyFormaPago.setVisibility(LinearLayout.GONE);
			}
		});

		// Formas de pago
		strFormaPago = new String[LsSucFormasPago.size()];
		// Payment names are copied into an array in list order so the spinner position matches
		// LsSucFormasPago.
		for (int sfp = 0; sfp < LsSucFormasPago.size(); sfp++)
			strFormaPago[sfp] = LsSucFormasPago.get(sfp).getTpago();

		spFormaPago.setAdapter(new ArrayAdapter<String>(this.mainActivity,
				android.R.layout.simple_spinner_item, strFormaPago));
		spFormaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View cView,
					int pos, long id) {

				SucursalFormaPago cSucFormaPago = LsSucFormasPago.get(pos);
				// Only the payment form with id 1 shows the cash field; the order button then
				// insists it is not empty.
				if (cSucFormaPago.getId() == 1) {
					dinero_paga.setVisibility(View.VISIBLE);
				} else {
					dinero_paga.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The field starts visible and is hidden only when the spinner reports a payment form
		// whose id is not 1.
		dinero_paga.setVisibility(View.VISIBLE);

		// Kept for the inner callbacks, which remove this fragment from Main's list and use its
		// activity to save files.
		fragment = this;
		getActivity().getActionBar().setTitle("Mi domicilio");

		return rootView;
	}

	/**
	 * Collects the contact, billing and payment fields plus every cart row into form parameters
	 * and posts them once. The call returns before any response; results arrive in the handler, on
	 * failure as a toast, on success as a dialog or an error message.
	 */
	public void hacerPedido() {
		ArrayList<Detalle> detalle_pedido = new ArrayList<Detalle>();
		Detalle detalle;

		RequestParams params = new RequestParams();
		params.put("phone1", telefono.getText().toString());
		params.put("phone2", celular.getText().toString());
		params.put("addr", direccion.getText().toString());
		params.put("nhood", barrio.getText().toString());
		params.put("reference", referencia.getText().toString());

		// The payment form is taken by spinner position from the parallel list.
		SucursalFormaPago sSucFormaPago = LsSucFormasPago.get(spFormaPago
				.getSelectedItemPosition());
		params.put("discount", String.valueOf(sucursal.getDescuento()));
		// Sent as the text "true" or "false".
		params.put("fac", String.valueOf(ckBFacturarEmpresa.isChecked()));
		params.put("nemp", nombre_empresa.getText().toString().trim());
		params.put("nnit", nit_empresa.getText().toString().trim());
		params.put("tpago", String.valueOf(sSucFormaPago.getId()));
		params.put("cng", dinero_paga.getText().toString().trim());
		params.put("id_ciudad", ciudad_selected);
		params.put("_phone", "1");
		params.put("tp", "15");
		params.put("version", Global.getBuildVersion(getActivity()));
		params.put("_session", usuario.getSession());
		params.put("_token_a", usuario.getToken_a());
		params.put("_token_b", usuario.getToken_b());
		params.put("name", usuario.getNombre());
		params.put("lastname", usuario.getApellido());
		params.put("mail", usuario.getCorreo());
		params.put("movil", "1");
		params.put("id_resp", sucursal.getId());
		params.put("apikey", Global.get_api_key());

		// SCART
		params.put("scart[id_resp]", sucursal.getId());
		params.put("scart[obs]", observaciones.getText().toString());
		// CONT
		detalle_pedido = db.datosPedido(sucursal.getId());

		// Rows are flattened into indexed keys; two products, the first with one extra, give
		// scart[cont][0][id], scart[cont][0][cant], scart[cont][0][extra][0][cant],
		// scart[cont][0][extra][0][id], scart[cont][1][id] and scart[cont][1][cant].
		for (int k = 0; k <= detalle_pedido.size() - 1; k++) {
			detalle = detalle_pedido.get(k);
			// The local row id is looked up to get the product id sent to the server.
			String idProductoOriginal = db.buscarProductoIdField(detalle.getId());
			params.put("scart[cont][" + k + "][id]", idProductoOriginal);
			params.put("scart[cont][" + k + "][cant]", detalle.getCantidad());

			ArrayList<Detalle> extra = db.datosPedidoExtra(detalle.getId());
			for (int j = 0; j <= extra.size() - 1; j++) {
				Detalle extras = extra.get(j);
				// Each extra is sent with a fixed quantity of "1", whatever the product's
				// quantity.
				params.put("scart[cont][" + k + "][extra][" + j + "][cant]",
						"1");
				params.put("scart[cont][" + k + "][extra][" + j + "][id]",
						extras.getOpcion());
			}
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Global.get_webservice(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Any HTTP failure leaves the cart as it is and only shows a toast.
						super.onFailure(arg0, arg1, arg2, arg3);
						Toast.makeText(mainActivity, "No se pudo realizar el pedido",
								Toast.LENGTH_SHORT).show();
					}

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(String response) {
						JSONObject respuesta;
						try {
							LayoutInflater mInflater = (LayoutInflater) mainActivity
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							// Inflate the custom layout/view
							View view = mInflater.inflate(
									R.layout.confirmacion_pedido, null);

							ImageView imagen = (ImageView) view
									.findViewById(R.id.logoRestaurante);
							// The logo URL is read from the database by the restaurant slug and
							// loaded asynchronously into the dialog.
							Picasso.with(
									mainActivity.getApplicationContext())
									.load(db.getLogoUrl(slug_rest))
									.into(imagen);

							// Set the text for your views
							CustomText nombre_rest = (CustomText) view
									.findViewById(R.id.nombreRestaurante);
							CustomText sucursal_nombre = (CustomText) view
									.findViewById(R.id.sucursal);
							CustomText pedido = (CustomText) view
									.findViewById(R.id.numeroPedido);
							CustomText username = (CustomText) view
									.findViewById(R.id.username);

							nombre_rest.setText(sucursal.getRestaurante());
							sucursal_nombre.setText(sucursal.getNombre());
							username.setText(usuario.getNombre());

							// A missing idKey or id_scart raises JSONException, which sends
							// control to the error-code branch below.
							respuesta = new JSONObject(response);
							JSONObject data = new JSONObject();
							data.put("idKey", respuesta.getString("idKey"));

							// org.json returns the text "null" for a JSON null, so that value
							// means the order was not created.
							if (!respuesta.getString("id_scart").equals("null")) {
								mTracker.send(new HitBuilders.EventBuilder()
										.setCategory("usuario")
										.setAction("pedido")
										.setLabel(
												usuario.getNombre() + " "
														+ usuario.getApellido())
										.setValue(total_descuento).build());
								// The cart is cleared only here, after the server returned an
								// order number.
								db.borrarCarrito();
								pedido.setText(respuesta.getString("id_scart"));
								dialog = new Dialog(mainActivity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(
												android.graphics.Color.TRANSPARENT));
								// Full-screen size is copied from the window's attributes and
								// applied only after show().
								WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
								lp.copyFrom(dialog.getWindow().getAttributes());
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								lp.height = WindowManager.LayoutParams.MATCH_PARENT;

								dialog.setContentView(view);

								// Se agrega un listener para el evento de
								// cerrar el dialog
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialog) {
										// Closing the confirmation goes back, then starts a fresh
										// MainActivity and finishes the current one.
										mainActivity.onBackPressed();

										Intent intMain = new Intent(
												mainActivity,
												MainActivity.class);
										mainActivity.startActivity(intMain);
										mainActivity.finish();

									}
								});

								dialog.show();
								dialog.getWindow().setAttributes(lp);

								// Removes this fragment from the list kept by Main and stores the
								// list back.
								List<Fragment> LsFragments = Main
										.getLsFragments();
								LsFragments.remove(fragment);
								Main.setLsFragments(LsFragments);
							} else {
								Toast toast = Toast.makeText(mainActivity,
										"No se pudo realizar el pedido",
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							try {
								respuesta = new JSONObject(response);
								Toast toast = Toast.makeText(mainActivity,
										"Ha ocurrido un error",
										Toast.LENGTH_SHORT);
								// Each known code replaces the generic "Ha ocurrido un error"
								// toast; an unknown code keeps the generic one.
								if (respuesta.getString("err").equals("100"))
									toast = Toast.makeText(mainActivity,
											"Restaurante cerrado",
											Toast.LENGTH_SHORT);
								else {
									if (respuesta.getString("err").equals("200"))
										toast = Toast
												.makeText(
														mainActivity,
														"Todos los datos son obligatorios",
														Toast.LENGTH_SHORT);
									else {
										if (respuesta.getString("err").equals(
												"201"))
											toast = Toast
													.makeText(
															mainActivity,
															"La lista de pedido se encuentra vacia",
															Toast.LENGTH_SHORT);
										else {
											if (respuesta.getString("err")
													.equals("204"))
												toast = Toast
														.makeText(
																mainActivity,
																"Dirección inválida",
																Toast.LENGTH_SHORT);
											else {
												if (respuesta.getString("err")
														.equals("207"))
													toast = Toast
															.makeText(
																	mainActivity,
																	"Productos no válidos",
																	Toast.LENGTH_SHORT);
												else {
													if (respuesta.getString(
															"err").equals("210"))
														toast = Toast
																.makeText(
																		mainActivity,
																		"No cumple con el monto mínimo para realizar este pedido.",
																		Toast.LENGTH_SHORT);
													else {
														if (respuesta
																.getString(
																		"err")
																.equals("206"))
															toast = Toast
																	.makeText(
																			mainActivity,
																			"El usuario debe completar todos los campos para continuar",
																			Toast.LENGTH_SHORT);
													}
												}
											}

										}
									}
								}
								toast.show();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

					}
				});

	}

	/**
	 * Downloads one image in the background and, when built with an ImageView, sets it as that
	 * view's background. Only a weak reference to the view is held; a cleared reference skips the
	 * view update.
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference imageViewReference;
		private final String nombre;

		public ImageDownloaderTask(ImageView imageView, String nombretxt) {

			imageViewReference = new WeakReference(imageView);
			nombre = nombretxt;
		}

		public ImageDownloaderTask(String nombretxt) {

			imageViewReference = null;
			nombre = nombretxt;
		}

		public ImageDownloaderTask() {

			imageViewReference = null;
			nombre = null;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			return downloadBitmap(params[0]);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task is treated like a failed download.
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null) {
				ImageView imageView = (ImageView) imageViewReference.get();
				if (imageView != null) {
					if (bitmap != null) {

						Drawable d = new BitmapDrawable(bitmap);
						imageView.setBackgroundDrawable(d);

						// Uses the fragment field, so the fragment's view must already have been
						// created.
						Global.saveFile(fragment.getActivity()
								.getApplicationContext(), bitmap, nombre);

					} else {
						// A failed download shows the placeholder drawable instead.
						imageView.setImageDrawable(imageView
								.getContext()
								.getResources()
								.getDrawable(R.drawable.noimageapp));

					}
				}
			}
			Global.saveFile(fragment.getActivity(), bitmap, nombre);
		}
	}

	// The actual code for downloading a bitmap from the net.
	static Bitmap downloadBitmap(String url) {
		// A new client is created for each call and closed in the outer finally, on success and on
		// error alike.
		final AndroidHttpClient client = AndroidHttpClient
				.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);
		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 returns null without reading the body.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}
			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					try {
						// The image is forced to 160 by 160 pixels without keeping its aspect
						// ratio; if decodeStream yields null, createScaledBitmap throws and the
						// catch below handles it.
						return Bitmap.createScaledBitmap(
								BitmapFactory.decodeStream(inputStream), 160,
								160, false);
					} catch (RuntimeException e) {
						System.out.println("Error memoria");
					} catch (OutOfMemoryError e) {
						System.out.println("Error memoria");
					}

				} finally {
					// The stream is closed and the entity consumed even when decoding fails.
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Could provide a more explicit error message for IOException or
			// IllegalStateException
			System.out.println(e.toString());
			// Aborting the request releases its connection before the client is closed.
			getRequest.abort();
			Log.w("ImageDownloader", "Error while retrieving bitmap from " +
			url);
			return null;
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return null;
	}

	/**
	 * Returns the index in ciudades of the city with this id, -1 when none matches; the index
	 * equals the spinner position.
	 */
	public int buscarCiudad(String id) {
		for (int i = 0; i <= ciudades.size() - 1; i++) {
			if (ciudades.get(i).getId().equals(id)) {
				return i;
			}
		}

		return -1;
	}

}
