/*
 * Shows the signed-in user's order history and saved favourites as two switchable tabs. When the
 * view is created, it reads session credentials from shared preferences and starts history().
 * history() wipes the locally stored orders and the payment-method table, then requests the
 * history from the web service. On reply it rebuilds parallel lists (order groups, their detail
 * children, cart snapshots and branch data) and hands them to a PedidosExpandableAdapter. The
 * favourites tab instead reads rows from the local database each time it is opened. A transparent
 * loading dialog with a frame animation covers each request, and a static helper plus an AsyncTask
 * download and scale images.
 */
package com.renridex;

import Adapter.FavoritosListAdapter;
import Adapter.PedidosExpandableAdapter;

import Model.CustomTextBold;
import Model.Detalle;
import Model.Extra_vap;
import Model.Favorito;
import Model.Pedido;
import Model.Producto_vap;
import Model.Sucursal;
import Model.User;
import Model.Vap;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MisPedidosFragment extends Fragment{
    private ExpandableHeightExpandableList lospedidos;
    private ExpandableHeightList losfavoritos;
    private FavoritosListAdapter favAdapter;
    private PedidosExpandableAdapter mNewAdapter;
    /**
     * Replaced on each tap of the favourites tab with the rows returned by db.favoritos().
     */
    private ArrayList<Favorito> favs  = new ArrayList<Favorito> ();
    /**
     * Group list given to the adapter at construction; after a reply the adapter receives a fresh
     * list of orders instead.
     */
    private ArrayList<Pedido> padres  = new ArrayList<Pedido> ();
    /**
     * Child lists, one per order group in the same position: element p is the Detalle list of
     * order p. Cleared at the start of each reply.
     */
    private ArrayList<Object> hijos  = new ArrayList<Object> ();
    /**
     * Cart snapshots, one Vap per order in the reply, appended in reply order and cleared at the
     * start of each reply.
     */
    final ArrayList<Vap> vap = new ArrayList<Vap>();
    /**
     * Branch data with payment methods; an entry is added only when the branch and cart fields of
     * an order all parse.
     */
    List<Sucursal> LsSucurales =new ArrayList<Sucursal>() ;
    MainActivity act;

    LinearLayout verpedidos, verfavoritos;
    ImageView iconPedido,iconFav;
    CustomTextBold pedidoTxt, favTxt;

    private SharedPreferences ShPreferences;
    public static final String PREFS_NAME = "Login";
    private User usuario;

    /**
     * Set to this in onCreateView; the HTTP callbacks and the image task use it to reach the
     * hosting activity.
     */
    private Fragment fragment;
    ImageView rocketImage;
    /**
     * Loading dialog built in onCreateView; history() shows it and the reply handlers dismiss it.
     */
    Dialog dialog;

    /**
     * Created in onCreateView, which runs before onViewCreated, so history() and the favourites
     * tab can use it.
     */
    RenridexDbHelper db;

    public ArrayList<Pedido> getPadres() {
        return padres;
    }

    public void setPadres(ArrayList<Pedido> padres) {
        this.padres = padres;
    }

    public ArrayList<Object> getHijos() {
        return hijos;
    }

    public void setHijos(ArrayList<Object> hijos) {
        this.hijos = hijos;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);
        // The User is built from the "Login" preferences; history() sends its session and both
        // tokens with the request.
        ShPreferences = getActivity().getSharedPreferences(PREFS_NAME, getActivity().MODE_PRIVATE);
        usuario = new User(ShPreferences);

        lospedidos = (ExpandableHeightExpandableList) v.findViewById(R.id.listapedidos);
        losfavoritos = (ExpandableHeightList) v.findViewById(R.id.listafavoritos);

        iconPedido = (ImageView) v.findViewById(R.id.verPedidosIcon);
        iconFav = (ImageView) v.findViewById(R.id.verFavoritosIcon);
        pedidoTxt = (CustomTextBold) v.findViewById(R.id.verPedidosTxt);
        favTxt= (CustomTextBold) v.findViewById(R.id.verFavoritosTxt);
        verpedidos = (LinearLayout) v.findViewById(R.id.verpedidos);
        verfavoritos = (LinearLayout) v.findViewById(R.id.verfavoritos);

        // Selecting the orders tab highlights its icon, text and background, resets the favourites
        // tab and shows only the expandable order list, without reloading it.
        verpedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(this.toString(), "onClick");
                iconPedido.setImageResource(R.drawable.bagorange);
                iconFav.setImageResource(R.drawable.star_gray);
                pedidoTxt.setTextColor(Color.parseColor("#ffffff"));
                favTxt.setTextColor(Color.parseColor("#b7b7b7"));
                v.setBackgroundResource(R.drawable.orange_small);
                verfavoritos.setBackgroundColor(Color.parseColor("#ffffff"));
                lospedidos.setVisibility(View.VISIBLE);
                losfavoritos.setVisibility(View.GONE);
            }
        });

        // Selecting the favourites tab also reloads the favourites from the local database and
        // sets a new adapter on every tap, so rows saved since the last tap appear.
        verfavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconPedido.setImageResource(R.drawable.baggray);
                iconFav.setImageResource(R.drawable.starorange);
                pedidoTxt.setTextColor(Color.parseColor("#b7b7b7"));
                favTxt.setTextColor(Color.parseColor("#ffffff"));
                v.setBackgroundResource(R.drawable.orange_small);
                verpedidos.setBackgroundColor(Color.parseColor("#ffffff"));
                lospedidos.setVisibility(View.GONE);
                losfavoritos.setVisibility(View.VISIBLE);
                favs = db.favoritos();
                favAdapter = new FavoritosListAdapter(getActivity(), getActivity(), favs);
                losfavoritos.setAdapter(favAdapter);
            }
        });

        lospedidos.setExpanded(true);
        losfavoritos.setExpanded(true);

        // The request is asynchronous and its reply is handled later on the main thread, after
        // this method returns, so mNewAdapter assigned below is already set when the handler uses
        // it.
        history();

        // Built over the still empty lists; the reply handler later replaces its groups, children,
        // vap and branches and attaches it to the list.
        mNewAdapter = new PedidosExpandableAdapter(getActivity(), padres, hijos, lospedidos ,vap, LsSucurales);
        mNewAdapter.setInflater((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE), fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created here because onCreateView runs before onViewCreated, which calls history() and
        // needs the helper.
        db = new RenridexDbHelper(getActivity());
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_pedidos, container, false);

        // Inflated with no parent because it becomes the dialog's whole content view.
        final View loading = ((LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading, null);
        rocketImage = (ImageView) loading.findViewById(R.id.loader);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the loader animation visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(loading);

        // The loader image's background is cast to an AnimationDrawable; starting it in onShow
        // runs the animation each time the dialog appears, once its view is attached to a window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
                rocketAnimation.start();
            }
        });

        fragment=this;

        return view;
    }

    /**
     * Reloads the order history. It clears stored orders and payment methods, requests the list,
     * stores each order again and fills the adapter. Each reply starts hijos, vap and
     * LsSucurales afresh.
     */
    public void history(){

        // Dropping and recreating sucursal_forma_pago empties it, so the payment methods read back
        // during the reply come only from rows inserted for this reply.
        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS sucursal_forma_pago");

        db.getWritableDatabase().execSQL("CREATE TABLE sucursal_forma_pago (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id_sucursal INTEGER," +
                "id_tpago INTEGER," +
                "tpago TEXT," +
                "icono TEXT)");

        // Shown before the request; both onFailure and onSuccess dismiss it.
        dialog.show();

        // Collects this reply's orders in response order; it becomes the adapter's group list.
        final ArrayList<Pedido> todos_pedidos = new ArrayList<Pedido>();

        ArrayList<Detalle> lista_detalles = new ArrayList<Detalle>();
        // Stored orders are removed before the request is sent, so a failed request leaves no
        // orders from earlier loads in the table.
        db.borrarPedidos();

        // Query parameters for the GET: fixed "tp" and "movil" values plus the user's session,
        // both tokens and the API key.
        RequestParams params = new RequestParams();
        params.put("tp", "8");
        params.put("movil", "1");
        params.put("_session", usuario.getSession());
        params.put("_token_a", usuario.getToken_a());
        params.put("_token_b", usuario.getToken_b());
        params.put("apikey", Global.get_api_key());

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // On a failed request a short toast is shown and the lists are not touched.
                Toast toast = Toast.makeText(fragment.getActivity(), "Pedidos no disponibles", Toast.LENGTH_SHORT);
                toast.show();
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject respuesta = new JSONObject(response);
                    JSONArray history = respuesta.getJSONArray("history");
                    // Cleared before filling so repeated calls do not stack entries from earlier
                    // replies.
                    hijos.clear(); vap.clear(); LsSucurales.clear();

                    // i runs from 0 to length-1; an empty "history" array leaves every list empty
                    // and the adapter is set with no groups.
                    for (int i = 0; i <= history.length() - 1; i++) {
                        JSONObject pedido = history.getJSONObject(i);
                        JSONObject rest = pedido.getJSONObject("rest");
                        String descuento = pedido.getString("discount");

                        Vap _vap = new Vap();

                        ArrayList<Producto_vap> lista_productos = new ArrayList<Producto_vap>();

                        // Delivery label: type "1" gives "No incluido"; type "2" gives "Gratis"
                        // when the price is "0" and otherwise the price string itself, e.g. "25"
                        // stays "25"; any other type leaves it empty.
                        String delivery_pedido = "";
                        if (pedido.getString("delivery_type").equals("1")) {
                            delivery_pedido = "No incluido";
                        }
                        else if (pedido.getString("delivery_type").equals("2") ) {
                            if (pedido.getString("delivery").equals("0"))
                                delivery_pedido = "Gratis";
                            else{
                                delivery_pedido = pedido.getString("delivery");
                            }
                        }

                        // The same values, including the delivery label and the "http:" + prefix +
                        // t02 logo URL, are kept in item for display and stored through
                        // insertPedido below.
                        Pedido item=new Pedido(pedido.getString("id"), pedido.getString("status"),pedido.getString("date_m"), pedido.getString("cost"),
                                delivery_pedido,descuento,rest.getString("slug"),"http:" + rest.getJSONObject("picture").getString("prefix") + rest.getJSONObject("picture").getString("t02"),"0", rest.getString("id_rest"));

                        db.insertPedido(pedido.getString("id"), pedido.getString("date_m"), "http:" + rest.getJSONObject("picture").getString("prefix") + rest.getJSONObject("picture").getString("t02"), rest.getString("slug"), "0", pedido.getString("cost"), pedido.getString("status"), delivery_pedido, descuento, rest.getString("id_rest"));

                        // Each payment method of the order's branch is stored under the branch's
                        // id_resp, so listaSucursalFormasPago can read them back for the Sucursal
                        // built below.
                        JSONArray restFPago=rest.getJSONArray("fpago");
                        for(int rfp=0;rfp<restFPago.length();rfp++){
                            JSONObject fpago = restFPago.getJSONObject(rfp);
                            db.insertSucursalFormaPago(rest.getInt("id_resp"), fpago.getInt("id"), fpago.getString("tpago"), fpago.getString("icon"));
                        }

                        // Branch and cart parsing has its own catch: if a field is missing, the
                        // rest of this block is skipped but the order is still added, and its Vap
                        // keeps the products parsed before the failure.
                        try {
                            String suc_delivery="";
                            // Same labelling rule as the order's delivery, applied to the branch's
                            // delivery type and price.
                            if(rest.getJSONObject("delivery").getString("type").equals("1")){
                                suc_delivery="No incluido";
                            }else if(rest.getJSONObject("delivery").getString("type").equals("2")){
                                if(rest.getJSONObject("delivery").getString("price").equals("0")){
                                    suc_delivery="Gratis";
                                }else{
                                    suc_delivery=rest.getJSONObject("delivery").getString("price");
                                }
                            }
                            Sucursal cSucursal = new Sucursal();
                            cSucursal.setId(rest.getString("id_resp"));
                            cSucursal.setMinimo(rest.getString("minimum"));
                            cSucursal.setDescuento(rest.getInt("discount"));
                            cSucursal.setDelivery(suc_delivery);
                            cSucursal.setSlug(rest.getString("slug"));
                            // Reads back the rows inserted above for this id_resp.
                            cSucursal.setFormaspago(db.listaSucursalFormasPago(cSucursal.getId()));
                            LsSucurales.add(cSucursal);

                            _vap.setDelivery(pedido.getJSONObject("addToCar").getString("Delivery"));
                            _vap.setTotal(pedido.getJSONObject("addToCar").getString("Total"));
                            _vap.setRest(rest.getString("id_rest"));
                            _vap.setNombre_rest(rest.getString("name"));
                            _vap.setNombre_resp(rest.getString("name_resp"));
                            _vap.setLogo_rest("http:" + rest.getJSONObject("picture").getString("prefix") + rest.getJSONObject("picture").getString("t02"));
                            // "content" holds a JSON array encoded as a string, so it is parsed a
                            // second time here.
                            JSONArray contenido = new JSONArray(pedido.getJSONObject("addToCar").getString("content"));
                            ArrayList<Detalle> lista_detalles = new ArrayList<Detalle>();
                            // Each cart entry yields two views of one product: a Producto_vap with
                            // its extras for the cart snapshot, and a Detalle with name, quantity
                            // and price for the order's child rows.
                            for (int j = 0; j <= contenido.length() - 1; j++) {
                                ArrayList<Extra_vap> lista_extras = new ArrayList<Extra_vap>();
                                Detalle item_detalle = new Detalle();
                                JSONObject jsonobject = contenido.getJSONObject(j);
                                JSONObject el_detalle = jsonobject.getJSONObject("cont");
                                JSONArray extras = jsonobject.getJSONArray("extra");
                                // Each extra contributes its "opt" and "cant" pair; an empty
                                // "extra" array gives the product no extras.
                                for (int k = 0; k <= extras.length() - 1; k++) {
                                    Extra_vap el_extra = new Extra_vap(extras.getJSONObject(k).getString("opt"), extras.getJSONObject(k).getString("cant"));
                                    lista_extras.add(el_extra);
                                }
                                Producto_vap productos = new Producto_vap(el_detalle.getString("id"), el_detalle.getString("cant"), el_detalle.getString("name"), el_detalle.getString("price"), lista_extras);
                                lista_productos.add(productos);

                                item_detalle.setNombre(el_detalle.getString("name"));
                                item_detalle.setCantidad(el_detalle.getString("cant"));
                                item_detalle.setPrecio(el_detalle.getString("price"));
                                lista_detalles.add(item_detalle);
                            }

                            // Set only when every cart entry parsed; hijos later takes this list
                            // for the order's position.
                            item.setDetalle(lista_detalles);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                        _vap.setProductos(lista_productos);
                        vap.add(_vap);

                        todos_pedidos.add(item);

                    }

                    // Builds the children by group position: hijos.get(p) is the detail list of
                    // order p.
                    for(int p=0;p<=todos_pedidos.size()-1;p++)
                    {
                        hijos.add(todos_pedidos.get(p).getDetalle());
                    }

                    // Groups, children, cart snapshots and branches are all replaced before the
                    // adapter is attached to the list.
                    mNewAdapter.setGroupItem(todos_pedidos);
                    mNewAdapter.setChildren(hijos);
                    mNewAdapter.setVap(vap);
                    mNewAdapter.setLsSucursales(LsSucurales);
                    lospedidos.setAdapter(mNewAdapter);
                    // Returning false keeps the default behaviour, so tapping a group expands or
                    // collapses it.
                    lospedidos.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
                    {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                        {
                            return false;
                        }
                    });
                    dialog.dismiss();

                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on both the success path and the parse-error path, so the loading dialog
                // closes either way.
                dialog.dismiss();
            }
        });
    }

    /**
     * Downloads an image synchronously and returns it scaled to 160 by 160 pixels. Returns null on
     * a status other than 200, on a missing body or on any caught error. Network calls are not
     * allowed on the main thread, which is why doInBackground calls it.
     */
    static Bitmap downloadBitmap(String url) {
        // initialize the default HTTP client object
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        // forming a HttpGet request
        final HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse response = client.execute(getRequest);
            //check 200 OK for success
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is logged and gives null without reading the body.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                // If decodeStream cannot decode the data it returns null, and createScaledBitmap
                // then throws; the RuntimeException catch takes that, and the method ends at the
                // final return null. Running out of memory is caught the same way.
                try {
                    // getting contents from the stream
                    inputStream = entity.getContent();
                    // decoding stream data back into image Bitmap that android understands
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), 160 , 160, false);

                } catch (RuntimeException e) {
                    System.out.println("Error memoria");
                }
                catch (OutOfMemoryError e)
                {
                    System.out.println("Error memoria");
                }
                finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // Runs after decoding whether it succeeded or not: the stream is closed and
                    // the entity's remaining content is consumed.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // You Could provide a more explicit error message for IOException
            System.out.println(e.toString());
            // Other exceptions, including IO errors from execute, abort the request; the outer
            // finally closes the client in every case.
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
    }
    /**
     * Loads one image URL off the main thread. On completion it shows the image in a weakly
     * referenced ImageView and passes it, with nombre, to Global.saveFile. The weak reference lets
     * the view be collected while the download runs.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference imageViewReference;
        private final String nombre;

        public ImageDownloaderTask(ImageView imageView,String nombretxt) {
            imageViewReference = new WeakReference(imageView);
            nombre=nombretxt;
        }

        /**
         * With no view the task skips display in onPostExecute and only saves.
         */
        public ImageDownloaderTask(String nombretxt) {
            imageViewReference =null;
            nombre=nombretxt;
        }

        public ImageDownloaderTask() {
            imageViewReference =null;
            nombre=null;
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
            // A cancelled task drops its result, so the view gets the placeholder image instead.
            if(isCancelled()){
                bitmap = null;
            }
            if (imageViewReference != null) {
                ImageView imageView = (ImageView)imageViewReference.get();
                // The view may already have been collected, in which case nothing is displayed.
                if (imageView != null) {
                    if (bitmap != null) {
                        Drawable d = new BitmapDrawable(bitmap);
                        imageView.setBackgroundDrawable(d);
                        Global.saveFile(fragment.getActivity().getApplicationContext(), bitmap, nombre);
                    } else {
                        // A null bitmap, from a failed download or from cancellation, shows the
                        // noimageapp placeholder.
                        imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.noimageapp));
                    }


                }
            }
            // Called for every result, including a null bitmap and a task created without a view.
            Global.saveFile(fragment.getActivity(), bitmap, nombre);
        }
    }
}
