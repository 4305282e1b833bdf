/*
 * Fragment screen that lets a signed-in user place a stored order again from a branch, then sends
 * it to the web service. The caller must call setVap and setSucursal before the view is created,
 * because onCreateView reads the order total, the branch discount, the delivery charge and the
 * payment forms. onCreateView lists the order items and shows subtotal, discount, delivery and
 * total. It also prefills the delivery address from the stored user and wires the city, invoicing
 * and payment-form controls. Tapping the order button checks the minimum amount and the cash
 * field, then hacerPedido posts every field plus the cart and shows either a confirmation dialog
 * or an error toast. ImageDownloaderTask and downloadBitmap form a separate background path that
 * fetches a bitmap, scales it, and saves it through Global.
 */
package com.renridex;

import Adapter.PedidoListAdapterDomicilio;

import Model.Ciudad;
import Model.CustomEditText;
import Model.CustomText;
import Model.CustomTextBold;
import Model.CustomTextSemiBold;
import Model.Direccion;
import Model.Extra_vap;
import Model.Producto_vap;
import Model.Sucursal;
import Model.SucursalFormaPago;
import Model.User;
import Model.Vap;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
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
import com.squareup.picasso.Target;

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

public class VolveraPedirFragment extends Fragment{
	/**
	 * Confirmation dialog, created only after the service returns a cart id.
	 */
	Dialog dialog;
	CustomEditText barrio;
	CustomEditText direccion;
	CustomEditText telefono;
	CustomEditText celular;
	CustomEditText referencia;
	CustomEditText nombre_empresa;
	CustomEditText nit_empresa;
	CustomEditText dinero_paga;
	CustomEditText observaciones;
	/**
	 * City id sent as id_ciudad, taken from the stored address or from the latest spinner
	 * selection; it stays null if neither has run.
	 */
	String ciudad_selected;
	CheckBox ckBFacturarEmpresa;
	LinearLayout lyDescuento;
	LinearLayout lyFormaPago;
	CustomTextSemiBold descuento;
	CustomTextSemiBold domicilio;
	CustomTextSemiBold total;
	CustomTextSemiBold subTotal;
	MainActivity act;
	Tracker mTracker;
	String[] strFormaPago;
	Spinner ciudad;
	Spinner spFormaPago;
	CustomTextBold hacerPedidoBtn;
	Vap vap  = new Vap();
	/**
	 * Order total parsed from vap before the branch discount is applied.
	 */
	Integer total_sin_descuento;
	/**
	 * Total after the percentage discount, without delivery; it is also the value reported to the
	 * analytics event.
	 */
	Integer total_descuento;
	/**
	 * Holds this fragment so the download task can reach its activity when saving files.
	 */
	private Fragment fragment;
	RenridexDbHelper db;
	ArrayList<Ciudad> ciudades = new ArrayList<Ciudad>();
	private String logo;
	private Sucursal sucursal;
    public static final String PREFS_NAME = "Login";
    private SharedPreferences ShPreferences;
    User usuario;
    /**
     * Payment forms of the branch, in the same order as the spinner entries, so a spinner position
     * indexes this list directly.
     */
    List<SucursalFormaPago> LsSucFormasPago = new ArrayList<SucursalFormaPago>();
	
    public  Vap getVap() {
		return vap;
	}
	public  void setVap(Vap vap) {
		this.vap = vap;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public Sucursal getSucursal() {
		return sucursal;
	}
	public void setSucursal(Sucursal sucursal) {
		this.sucursal = sucursal;
		// Replaces the payment-form list as well, so the spinner built in onCreateView reflects
		// the last branch set here.
		LsSucFormasPago = sucursal.getFormaspago();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		db = new RenridexDbHelper(getActivity());
		// Cities come from the local database; their list order fixes both the spinner order and
		// the positions buscarCiudad returns.
		ciudades = db.ciudades();
		act = (MainActivity)getActivity();
		act.getActionBarTittle().setText("Volver a Pedir");
        Main application = (Main) getActivity().getApplication();
        mTracker = Main.getmTracker();
        mTracker.setScreenName("Volver a Pedir");
		ShPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		usuario = new User(ShPreferences);
	    View rootView = inflater.inflate(R.layout.fragment_midomicilio, container, false);
	    ciudad = (Spinner) rootView.findViewById(R.id.ciudad);
	    //Spinner ciudad
	    List<String> spinnerArray =  new ArrayList<String>();
	    for (int i = 0; i < ciudades.size(); i++) {
	    	spinnerArray.add(ciudades.get(i).getNombre());
	    }
	    ArrayAdapter<String> adapterspinner =
		        new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.simple_custom_spinner, spinnerArray);
	    adapterspinner.setDropDownViewResource(R.layout.simple_custom_spinner);
		ciudad.setAdapter(adapterspinner);
		
		ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
		});
	    hacerPedidoBtn = (CustomTextBold) rootView.findViewById(R.id.hacerPedidoBtn); 
	    hacerPedidoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the minimum and the total are numeric strings; a non-numeric value would
				// make Integer.valueOf throw here.
				Integer minimoValue = Integer.valueOf(sucursal.getMinimo());
				Integer totalValue = Integer.valueOf(vap.getTotal());
				if (totalValue < minimoValue) {
					Toast.makeText(act, "El pedido mínimo es de $" + sucursal.getMinimo(), Toast.LENGTH_SHORT).show();
				} else if (dinero_paga.getVisibility() == View.VISIBLE && (dinero_paga.getText().toString().length() == 0)) {
					Toast toast = Toast.makeText(act, "Debes especificar con cuanto pagas", Toast.LENGTH_SHORT);
				    toast.show();
				} else {
					hacerPedido(); 
				}
			}
		});
	    //Lista descuentos
	    lyDescuento = (LinearLayout) rootView.findViewById(R.id.lyDescuento);
		descuento = (CustomTextSemiBold) rootView.findViewById(R.id.descuento);
		domicilio = (CustomTextSemiBold) rootView.findViewById(R.id.domicilio);
		total = (CustomTextSemiBold) rootView.findViewById(R.id.total);
		subTotal = (CustomTextSemiBold) rootView.findViewById(R.id.subtotal);
		// A zero discount hides the discount row entirely instead of showing 0%.
		if (sucursal.getDescuento() == 0) {
			lyDescuento.setVisibility(View.GONE);
		} else {
			descuento.setText(sucursal.getDescuento() + "%");
		}
		// The textual delivery values are shown as they are, then replaced by "0" so the
		// Integer.parseInt on the total below can succeed; this also changes the shared sucursal
		// object.
		if (sucursal.getDelivery().equals("Gratis") || sucursal.getDelivery().equals("No incluido")) {
			domicilio.setText(sucursal.getDelivery());
			sucursal.setDelivery("0");
		} else {
			domicilio.setText("$ " + sucursal.getDelivery());
		}
		total_sin_descuento = Integer.parseInt(vap.getTotal());
		// Integer arithmetic truncates the discount. For example, a total of 12345 at 15% gives
		// 12345*15/100 = 1851, so total_descuento is 10494; with a delivery of 3000 the displayed
		// total is 13494.
		total_descuento = total_sin_descuento - ((total_sin_descuento * sucursal.getDescuento()) / 100);
		subTotal.setText("$ "+vap.getTotal());
		total.setText("$ "+Integer.toString(total_descuento + (Integer.parseInt(sucursal.getDelivery()))));
		ExpandableHeightList lista = (ExpandableHeightList) rootView.findViewById(R.id.detallePedido);
		lista.setExpanded(true);
		// The adapter also receives the subtotal and total views, so it can update those labels
		// when the item list changes.
		PedidoListAdapterDomicilio adapter = new PedidoListAdapterDomicilio(getActivity().getApplicationContext(), 
				getActivity(), vap.getProductos(), lista, subTotal, total, vap.getId_resp());
		lista.setAdapter(adapter);
		//Datos de entrega
		barrio = (CustomEditText) rootView.findViewById(R.id.barrio);
		direccion = (CustomEditText) rootView.findViewById(R.id.direccion);
		telefono = (CustomEditText) rootView.findViewById(R.id.telefono);
		celular = (CustomEditText) rootView.findViewById(R.id.celular);
		referencia = (CustomEditText) rootView.findViewById(R.id.referencia);
		ckBFacturarEmpresa = (CheckBox) rootView.findViewById(R.id.ckBFacturarEmpresa);
		lyFormaPago = (LinearLayout) rootView.findViewById(R.id.lyFormaPago);
		nombre_empresa = (CustomEditText) rootView.findViewById(R.id.nombre_empresa);
		nit_empresa = (CustomEditText) rootView.findViewById(R.id.nit_empresa);
		spFormaPago = (Spinner) rootView.findViewById(R.id.spFormaPago);
		dinero_paga = (CustomEditText) rootView.findViewById(R.id.dinero_paga);
		observaciones = (CustomEditText) rootView.findViewById(R.id.observaciones);
		
		//obtengo el id de la ciudad
		ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ciudad_selected = ciudades.get(position).getId();
		    }
			@Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
		});
		Direccion add = usuario.getDireccion();
		// Without a stored address the fields stay empty and ciudad_selected waits for the spinner
		// callback.
		if (add != null) {
			barrio.setText(add.getBarrio());
			ciudad_selected = add.getIdciudad();
			// buscarCiudad returns -1 when the stored city id is not in the local list.
			ciudad.setSelection(buscarCiudad(add.getIdciudad()));
			direccion.setText(add.getDireccion());
			telefono.setText(add.getTelefono1());
			celular.setText(add.getTelefono2());
			referencia.setText(add.getReferencia());
		}
		// Checking the box shows the lyFormaPago section and unchecking hides it.
		ckBFacturarEmpresa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean isChecked = ckBFacturarEmpresa.isChecked();
				if (isChecked) {
					lyFormaPago.setVisibility(View.VISIBLE);
				}else {
					lyFormaPago.setVisibility(View.GONE);
				}	
			}
		});
		
		
		// The spinner shows one payment-type label per branch payment form, kept index-aligned
		// with LsSucFormasPago.
		strFormaPago = new String[LsSucFormasPago.size()];
		for(int sfp =0; sfp < LsSucFormasPago.size(); sfp++){
			strFormaPago[sfp] = LsSucFormasPago.get(sfp).getTpago();
		}
		spFormaPago.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, strFormaPago));
		spFormaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View cView,
					int pos, long id) {
				SucursalFormaPago cSucFormaPago = LsSucFormasPago.get(pos);
				// Only the payment form with id 1 asks how much the customer pays with; every
				// other id hides that field.
				if(cSucFormaPago.getId() == 1){
					dinero_paga.setVisibility(View.VISIBLE);
				}else{
					dinero_paga.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
		// The cash field starts visible; the payment-form listener hides it if the reported
		// selection is not id 1.
		dinero_paga.setVisibility(View.VISIBLE);
		
		//Finaliza Tipo de pago
		fragment = this;
		return rootView;
	}
	//post al webservice
	public void hacerPedido(){
		RequestParams params = new RequestParams();
		//datos direccion
		params.put("phone1",telefono.getText().toString());
		params.put("phone2",celular.getText().toString());
		params.put("addr",direccion.getText().toString());
		params.put("movil","1");
		params.put("version", Global.getBuildVersion(getActivity()));
		params.put("nhood",barrio.getText().toString());
		params.put("reference",referencia.getText().toString());
		// Uses the spinner position as an index into LsSucFormasPago, so it relies on a selected
		// entry existing.
		SucursalFormaPago sSucFormaPago = LsSucFormasPago.get(spFormaPago.getSelectedItemPosition());
		params.put("discount", String.valueOf(sucursal.getDescuento()));
		Boolean fac = ckBFacturarEmpresa.isChecked();
		params.put("fac", String.valueOf(fac));
		params.put("nemp", nombre_empresa.getText().toString().trim());
		params.put("nnit", nit_empresa.getText().toString().trim());
		params.put("tpago", String.valueOf(sSucFormaPago.getId()));
		// The cash amount is sent even when its field is hidden.
		params.put("cng", dinero_paga.getText().toString().trim());
		//datos pedido
		params.put("_phone",  "1");
		params.put("id_ciudad", ciudad_selected);
		params.put("tp","15");
		params.put("_session",usuario.getSession()); //id de usuario logueado
		params.put("_token_a",usuario.getToken_a());
		params.put("_token_b",usuario.getToken_b());
		params.put("name",usuario.getNombre());
		params.put("lastname",usuario.getApellido());
		params.put("mail",usuario.getCorreo());
		params.put("id_resp",sucursal.getId());
		params.put("apikey", Global.get_api_key());
		//carrito
		params.put("scart[id_resp]",sucursal.getId());
		params.put("scart[obs]",observaciones.getText().toString());
		ArrayList<Producto_vap> detalle_pedido =  vap.getProductos();
		// Each product k and each of its extras j get indexed keys. For example, the quantity of
		// the first extra of the second product is sent as scart[cont][1][extra][0][cant].
		for (int k=0; k<=detalle_pedido.size()-1;k++)
		{
			Producto_vap detalle = detalle_pedido.get(k);
			params.put("scart[cont]["+k+"][id]",detalle.getId());
			params.put("scart[cont]["+k+"][cant]",detalle.getCantidad());
			ArrayList<Extra_vap> extra = detalle.getExtra();
			for (int j=0; j<=extra.size()-1;j++){
				Extra_vap extras = extra.get(j);
				params.put("scart[cont]["+k+"][extra]["+j+"][cant]",extras.getCantidad());
				params.put("scart[cont]["+k+"][extra]["+j+"][id]",extras.getOpt());
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler below shows toasts and dialogs through act, the activity captured in
		// onCreateView.
		client.post(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] errorResponse, Throwable e) {
				// Transport failures and non-success statuses end here with a generic failure
				// toast.
				super.onFailure(statusCode, headers, errorResponse, e);
				Toast.makeText(act, "No se pudo realizar el pedido",Toast.LENGTH_SHORT).show();
			}
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(String response) {
				try {
					// The confirmation view is inflated before the response is parsed, so its logo
					// load starts even if the order is later rejected.
					LayoutInflater mInflater  =  (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = mInflater.inflate(R.layout.confirmacion_pedido, null);
					final ImageView imagen  = (ImageView) view.findViewById(R.id.logoRestaurante);
					// The logo URL comes from the local database by branch slug and is applied as
					// the background of the ImageView, not as its image source.
					Picasso.with(act.getApplicationContext()).load(db.getLogoUrl(sucursal.getSlug())).into(new Target() {
						@SuppressLint("NewApi") 
					    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
					    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					    	// setBackgroundDrawable is used below Jelly Bean, where setBackground
					    	// is not available.
					    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					    		imagen.setBackgroundDrawable(new BitmapDrawable(bitmap));
							} else {
								imagen.setBackground(new BitmapDrawable(act.getResources(), bitmap));
							}
					    }
						@Override
					    public void onBitmapFailed(Drawable errorDrawable) { }
						@Override
					    public void onPrepareLoad(Drawable placeHolderDrawable) { }
					});
					
					CustomText nombre_rest = (CustomText) view.findViewById(R.id.nombreRestaurante);
					CustomText sucursal_nombre = (CustomText) view.findViewById(R.id.sucursal);
					CustomText pedido = (CustomText) view.findViewById(R.id.numeroPedido);
					CustomText username = (CustomText) view.findViewById(R.id.username);
					nombre_rest.setText(vap.getNombre_rest());
					sucursal_nombre.setText(vap.getNombre_resp());
					username.setText(usuario.getNombre());
					// A reply without idKey or id_scart makes getString throw, which sends control
					// to the error-code branch below.
					JSONObject respuesta = new JSONObject(response);
					JSONObject data = new JSONObject();
					data.put("idKey", respuesta.getString("idKey"));
					// The service signals failure with the literal text "null" in id_scart; any
					// other value is shown as the order number.
					if(!respuesta.getString("id_scart").equals("null")){
						mTracker.send(new HitBuilders.EventBuilder().setCategory("usuario").setAction("pedido")
								.setLabel(usuario.getNombre() + " " + usuario.getApellido()).setValue(total_descuento).build());
						pedido.setText(respuesta.getString("id_scart"));
						dialog = new Dialog(act);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						// The window attributes are copied and widened to full screen, then
						// applied after show so they affect the displayed window.
						lp.copyFrom(dialog.getWindow().getAttributes());
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.MATCH_PARENT;
						dialog.setContentView(view);
						// Closing the confirmation sets the moveBack value in Global and goes back
						// through the activity.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.cancel();
								Global.setDatos_name("moveBack");
								act.onBackPressed();
							}
					    });
						dialog.show();
						dialog.getWindow().setAttributes(lp);
					}else{
						Toast.makeText(act, "No se pudo realizar el pedido",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException j) {
					//Muestra el error devuelto por el servicio
					j.printStackTrace();
					// The same response is parsed again, this time to read an err code and map it
					// to a message. A code outside the listed ones shows nothing, and a reply
					// without err only prints a stack trace.
					try {
						JSONObject respuesta = new JSONObject(response);
						if(respuesta.getString("err").equals("100")){
							Toast.makeText(act, "Restaurante cerrado",Toast.LENGTH_SHORT).show();
						} else if(respuesta.getString("err").equals("200")){
							Toast.makeText(act, "Dato requerido",Toast.LENGTH_SHORT).show();
						} else if(respuesta.getString("err").equals("201")){
							Toast.makeText(act, "Canasta vacía",Toast.LENGTH_SHORT).show();
						} else if(respuesta.getString("err").equals("204")){
							Toast.makeText(act, "Dirección inválida",Toast.LENGTH_SHORT).show();
						} else if(respuesta.getString("err").equals("207")){
							Toast.makeText(act, "Productos no válidos",Toast.LENGTH_SHORT).show();
						} else if(respuesta.getString("err").equals("210")){
							Toast.makeText(act, "Pedido no válido",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//imagenes asincrona
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	    /**
	     * The weak reference does not keep the ImageView alive; if the view has been collected
	     * when the download ends, no view is updated.
	     */
	    private final WeakReference imageViewReference;
	    private final String nombre;

        public ImageDownloaderTask(ImageView imageView, String nombretxt) {
	        imageViewReference = new WeakReference(imageView);
	        nombre = nombretxt;
	    }
        
        /**
         * Without an ImageView only the file save in onPostExecute runs.
         */
        public ImageDownloaderTask(String nombretxt) {
	        imageViewReference = null;
	        nombre = nombretxt;
	    }
        
        /**
         * Leaves both the name and the view unset.
         */
        public ImageDownloaderTask() {
	        imageViewReference = null;
	        nombre = null;
	    }

        @Override
	    // Actual download method, run in the task thread
	    protected Bitmap doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the url.
            return downloadBitmap(params[0]);
	    }

        @SuppressLint("NewApi") 
        @Override
	    // Once the image is downloaded, associates it to the imageView
	    protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task treats its result as null, so the placeholder path is taken.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null) {
	            ImageView imageView = (ImageView) imageViewReference.get();
	            if (imageView != null) {
                    // A downloaded bitmap becomes the view's background and is saved. A null
                    // bitmap sets the noimageapp drawable as the view's image instead.
                    if (bitmap != null) {
                    	Drawable d = new BitmapDrawable(bitmap);
                    	imageView.setBackgroundDrawable(d);
                    	Global.saveFile(fragment.getActivity().getApplicationContext(),bitmap, nombre);
                    } else {
	                    imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.noimageapp));
	                }
	            }
	        }
            // This save runs after the view handling in every case, including when there is no
            // ImageView and when bitmap is null.
            Global.saveFile(fragment.getActivity() ,bitmap, nombre);
	    }
	}
	 
	
	
	/**
	 * Performs a blocking GET, so it is meant for a background thread such as doInBackground. It
	 * returns a 160x160 bitmap, or null on a non-200 status, a missing entity or any error, and
	 * always closes the client in its finally block.
	 */
	static Bitmap downloadBitmap(String url) {
	    final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	    final HttpGet getRequest = new HttpGet(url);
	    try {
	        HttpResponse response = client.execute(getRequest);
	        int statusCode = response.getStatusLine().getStatusCode();
	        
	        // Any status other than 200 is logged and yields null without reading the body.
	        if (statusCode != HttpStatus.SC_OK) {
	            Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
	            return null;
	        }
	        
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            try {
	            	inputStream = entity.getContent(); 
	                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                // The image is stretched to 160x160 regardless of its aspect ratio; false
	                // selects scaling without filtering.
	                bitmap = Bitmap.createScaledBitmap(bitmap, 160, 160, false);
	                return bitmap;
	            } catch (RuntimeException e) {
	            	System.out.println("Error memoria");
	            } catch (OutOfMemoryError ex) {
	            	System.out.println("Error memoria");
	            }
	            finally {	 
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                // consumeContent releases the remaining entity content even when decoding
	                // failed.
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	    	System.out.println(e.toString());

	        // Aborting the request after an exception releases its connection before the client is
	        // closed.
	        getRequest.abort();
	        Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
	    } 
	    finally {
	        if (client != null) {
	            client.close();
	        }
	    }
	    return null;
	}
	
	/**
	 * Linear search that returns the first list position whose city id equals id, or -1 when none
	 * matches; the position lines up with the city spinner entries.
	 */
	public int buscarCiudad (String id) {
		for (int i = 0; i<= ciudades.size()-1;i++) {
			if (ciudades.get(i).getId().equals(id)) {
				System.out.println("posicion: "+i);
				return i;
			}
		}
		return -1;
	} 
}
