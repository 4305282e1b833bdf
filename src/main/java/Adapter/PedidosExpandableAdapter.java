/*
 * Backs an expandable list of past orders: each group row shows one Pedido's status, date, id,
 * total with delivery, restaurant logo and favourite star, and its single child row shows that
 * order's Detalle lines with subtotal, discount, delivery and discounted total. groupItem,
 * children, vap and LsSucursales are all read by the same groupPosition, so they must stay aligned
 * index for index. setInflater must be called before any row is built, since both view methods
 * inflate through minflater. Starring a restaurant posts to the web service through favorite and
 * also stores a local row through the database helper, without waiting for the response.
 * downloadBitmap and ImageDownloaderTask form a separate fetch, save and display path for images.
 */
package Adapter;

import Model.CustomButton;
import Model.CustomText;
import Model.CustomTextSemiBold;
import Model.Detalle;
import Model.Pedido;
import Model.Sucursal;
import Model.User;
import Model.Vap;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renridex.ExpandableHeightExpandableList;
import com.renridex.ExpandableHeightList;
import com.renridex.Global;
import com.renridex.Main;
import com.renridex.R;
import com.renridex.VolveraPedirFragment;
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

public class PedidosExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Each element is cast to ArrayList<Detalle> in getChildView, so element i must be the detail
	 * list of the order at groupItem index i.
	 */
	public ArrayList<Object> children = new ArrayList<Object>();
	/**
	 * Overwritten each time a child row is built, so it only holds the details of the most
	 * recently bound group.
	 */
	public ArrayList<Detalle> tempChild;
	/**
	 * Null until setInflater is called; both getGroupView and getChildView inflate through it.
	 */
	public LayoutInflater minflater;
	public Fragment activity;
	public ArrayList<Pedido> groupItem;
	Activity a;
	ExpandableHeightExpandableList lista;
	int posicion;
	RenridexDbHelper db;
	private SharedPreferences ShPreferences;
	public static final String PREFS_NAME = "Login";
	/**
	 * Loaded from the Login preferences on each child row, or on demand in favorite.
	 */
	private User usuario;
	/**
	 * Indexed by group position in the star and reorder handlers, so it needs at least as many
	 * entries as groupItem.
	 */
	private ArrayList<Vap> vap = new ArrayList<Vap>();
	List<Sucursal> LsSucursales;
	ImageView isfavorite;

	public PedidosExpandableAdapter(Activity a,ArrayList<Pedido> grList, ArrayList<Object> childItem, ExpandableHeightExpandableList lista,ArrayList<Vap>vap,List<Sucursal> LsSucursales) {

		
		groupItem = grList;
		this.children = childItem;
		this.a=a;
		this.lista=lista;
		db=new RenridexDbHelper(a);
		this.vap=vap;
		this.LsSucursales=LsSucursales;
	}

	/**
	 * Sets only the data lists; the Activity, list view, database helper, vap and LsSucursales
	 * stay null with this constructor.
	 */
	public PedidosExpandableAdapter(ArrayList<Pedido> grList, ArrayList<Object> childItem) {
		
		groupItem = grList;
		this.children = childItem;

	}

	public ArrayList<Vap> getVap() {
		return vap;
	}

	public void setVap(ArrayList<Vap> vap) {
		this.vap = vap;
	}

	
	public List<Sucursal> getLsSucursales() {
		return LsSucursales;
	}

	public void setLsSucursales(List<Sucursal> lsSucursales) {
		LsSucursales = lsSucursales;
	}

	public ArrayList<Object> getChildren() {
		return children;
	}

	/**
	 * Both data setters notify the list so it rebuilds; setVap and setLsSucursales do not notify.
	 */
	public void setChildren(ArrayList<Object> children) {
		this.children = children;
		notifyDataSetChanged();
	}

	public ArrayList<Pedido> getGroupItem() {
		return groupItem;
	}

	public void setGroupItem(ArrayList<Pedido> groupItem) {
		this.groupItem = groupItem;
		notifyDataSetChanged();
	}

	public void setInflater(LayoutInflater mInflater, Fragment act) {
		this.minflater = mInflater;
		activity = act;

	}

	/**
	 * Items and ids are never exposed by position; the row builders read groupItem and children
	 * directly.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	/**
	 * Example: descuento "10", total "200", delivery "15" gives intDto 10, costo 200 * 0.90 = 180,
	 * plus 15 = 195, shown as "Total $195" and "Descuento 10%". Non-numeric totals, discounts or
	 * delivery values other than the two text cases make Integer.parseInt throw.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		tempChild = (ArrayList<Detalle>) children.get(groupPosition);

		if (convertView == null) {
			convertView = minflater.inflate(R.layout.drawer_detalle_list_item,
					null);
		}

		// Preferences are re-read every time a child row is bound, so the user reflects the latest
		// stored login.
		ShPreferences = a.getSharedPreferences(
				PREFS_NAME, a.MODE_PRIVATE);
		usuario = new User(this.ShPreferences);
		
		ExpandableHeightList lista = (ExpandableHeightList) convertView
				.findViewById(R.id.detallePedido);
		lista.setExpanded(true);
		
		
		// A new detail adapter is created on every bind, so a recycled row never shows the
		// previous group's details.
		DetalleListAdapter adapter = new DetalleListAdapter(this.a
				.getApplicationContext(), this.a, tempChild);
		lista.setAdapter(adapter);
		
		final CustomTextSemiBold subtotal = (CustomTextSemiBold) convertView.findViewById(R.id.subtotal);
		final CustomTextSemiBold descuento = (CustomTextSemiBold) convertView.findViewById(R.id.descuento);
		final CustomTextSemiBold delivery = (CustomTextSemiBold) convertView.findViewById(R.id.delivery);
		final CustomTextSemiBold total = (CustomTextSemiBold) convertView.findViewById(R.id.total);

		// Held as a float so (100 - intDto) / 100 is a float division; with ints, any discount
		// above 0 would make it 0 and the total 0.
		float intDto=Integer.parseInt(groupItem.get(groupPosition).getDescuento());
		subtotal.setText("Subtotal   $"+groupItem.get(groupPosition).getTotal());
		// The discount applies to the order total only; delivery is added afterwards at full
		// price.
		float costo=Integer.parseInt(groupItem.get(groupPosition).getTotal())*((100-intDto)/100);
		// "Gratis" and "No incluido" are shown as text and add nothing to the total; any other
		// value is parsed as a price.
		if(groupItem.get(groupPosition).getDelivery().equals("Gratis")||groupItem.get(groupPosition).getDelivery().equals("No incluido"))
			delivery.setText("Domicilio    "+groupItem.get(groupPosition).getDelivery());
		else
		{
			costo+=Integer.parseInt(groupItem.get(groupPosition).getDelivery());
			delivery.setText("Domicilio   $"+groupItem.get(groupPosition).getDelivery());
		}
		
		descuento.setText("Descuento "+String.valueOf(Math.round(intDto))+"%");
		total.setText("Total   $"+Math.round(costo));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every order has exactly one child: the detail panel for that order.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupItem.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = minflater.inflate(
					R.layout.drawer_pedido_list_item, null);
		}

		
		final CustomButton boton = (CustomButton) convertView.findViewById(R.id.verpedidoBtn);
		CustomButton volver_Pedir = (CustomButton) convertView.findViewById(R.id.volverapedirbtn);
		final ImageView logo = (ImageView) convertView.findViewById(R.id.logorest);
		
		final LinearLayout contenedorStar = (LinearLayout) convertView.findViewById(R.id.favoritelayout);
		// The restaurant id rides on the view's tag; the click handler reads it back from v for
		// both the web call and the local insert.
		contenedorStar.setTag(groupItem.get(groupPosition).getId_rest());
		contenedorStar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// v is the star's container, so the star image is looked up inside it; setting
				// is_favorite to "1" on the model keeps the orange star when the row is rebuilt.
				isfavorite= (ImageView)v.findViewById(R.id.isfavorite);
				isfavorite.setImageResource(R.drawable.starorange);
				groupItem.get(groupPosition).setIs_favorite("1");
				favorite(v.getTag().toString());
				// The favourites tab lists what is stored here.
				db.insertFavorito(vap.get(groupPosition).getNombre_rest(), LsSucursales.get(groupPosition).getSlug(),
						vap.get(groupPosition).getLogo_rest(), v.getTag().toString());
			}
		});
			
		// Opens the reorder screen with this group's logo, Vap and branch, replacing whatever
		// fragment is in frame_container.
		volver_Pedir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VolveraPedirFragment fragment = new VolveraPedirFragment();
				Global.setCFragment("VolveraPerdirFragment");
				fragment.setLogo(vap.get(groupPosition).getLogo_rest());
				fragment.setVap(vap.get(groupPosition));
				fragment.setSucursal(LsSucursales.get(groupPosition));
				
				if (fragment != null) {
					// Back follows Main's list, so the reorder screen goes on it like every other.
					List<Fragment> LsFragment = Main.getLsFragments();
					LsFragment.add(fragment);
					Main.setLsFragments(LsFragment);
					FragmentManager fragmentManager = a.getFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment).commit();
				}	
			}
		});
		// Both branches set an image because a recycled row would otherwise keep the previous
		// order's star.
		if(groupItem.get(groupPosition).getIs_favorite().equals("1"))
			((ImageView) contenedorStar.findViewById(R.id.isfavorite)).setImageResource(R.drawable.starorange);
		else
			((ImageView) contenedorStar.findViewById(R.id.isfavorite)).setImageResource(R.drawable.star_gray);
		
		CustomText costo = (CustomText) convertView.findViewById(R.id.costoPedido);
		CustomText id = (CustomText) convertView.findViewById(R.id.idPedido);
		CustomText fecha = (CustomText) convertView.findViewById(R.id.fechaPedido);
		CustomText status = (CustomText) convertView.findViewById(R.id.statusPedido);

		 
		
		// Status "2" or "6" shows Confirmado, "4" or "5" shows Cancelado, and any other value
		// shows Procesando.
		if(	groupItem.get(groupPosition).getStatus().equals("2")||
			groupItem.get(groupPosition).getStatus().equals("6"))
			status.setText("Confirmado");
		else
			if(	groupItem.get(groupPosition).getStatus().equals("4")||
				groupItem.get(groupPosition).getStatus().equals("5"))
				status.setText("Cancelado");
			else
				status.setText("Procesando");

		
		

			// Unlike the child row, this total adds delivery but applies no discount: total "200",
			// delivery "15" shows "$ 215" here while the expanded panel shows 195 with a 10%
			// discount.
			int total=Integer.parseInt(groupItem.get(groupPosition).getTotal());
			if(groupItem.get(groupPosition).getDelivery().equals("Gratis")||groupItem.get(groupPosition).getDelivery().equals("No incluido")){
				total+=0;
			}else{
				total+=Integer.parseInt(groupItem.get(groupPosition).getDelivery());
			}
		
		costo.setText("$ "+total);
		fecha.setText(groupItem.get(groupPosition).getDate());
		id.setText(groupItem.get(groupPosition).getId());
		
		
		// The logo is set as the background; a failed load leaves whatever the recycled view last
		// showed. The row holds its target (Picasso holds it weakly), and the load it started for an
		// earlier order is cancelled.
		Picasso.with(a.getApplicationContext()).cancelRequest((Target) logo.getTag());
		Target target = new Target() {
			
			@Override
			@TargetApi(16)
			public void onBitmapLoaded(
					Bitmap bitmap,
					Picasso.LoadedFrom from) {
			
				logo.setBackgroundDrawable(new BitmapDrawable(bitmap));
				
			}
			
			@Override
			public void onBitmapFailed(
					Drawable drw) {
				
			}
			
			@Override
			public void onPrepareLoad(
					Drawable drw) {
			
			}
		};
		logo.setTag(target);
		Picasso.with(a.getApplicationContext()).load(groupItem.get(groupPosition).getRest_url()).into(target);
		

		
		
		// Toggles this group's detail panel through the list passed to the six-argument
		// constructor.
		boton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(lista.isGroupExpanded( groupPosition)){
				
			       lista.collapseGroup(  groupPosition);
				   
				}
				else{
				         	lista.expandGroup( groupPosition);
				}

			}
		});
		
		

		return convertView;
	}

	/**
	 * Ids are all 0, so they cannot be stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Blocking GET that returns the image scaled to 160 by 160 pixels, or null on a non-200
	 * status, a missing entity, a decode failure or running out of memory. If decodeStream returns
	 * null, createScaledBitmap throws, which the RuntimeException branch turns into a null result.
	 * Called from doInBackground, off the main thread.
	 */
	static Bitmap downloadBitmap(String url) {
		int size = 160;
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);

		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {

				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					return Bitmap.createScaledBitmap(
							BitmapFactory.decodeStream(inputStream), size,
							size, false);
				} catch (RuntimeException e) {
					System.out.println("Error memoria");
				} catch (java.lang.OutOfMemoryError er) {
					System.out.println("Error memoria");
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
			Log.w("ImageDownloader", "Error while retrieving bitmap from "
					+ url);
		} finally {
			// The client is closed on every path, including early returns.
			if (client != null) {
				client.close();
			}
		}

		return null;
	}
	
	
	@SuppressLint("NewApi")
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Weak so a pending download does not keep a discarded row's ImageView alive; if the view
		 * is gone by the time the task finishes, nothing is shown.
		 */
		private final WeakReference imageViewReference;
		private final String nombre;

		public ImageDownloaderTask(ImageView imageView, String nombretxt) {
			imageViewReference = new WeakReference(imageView);
			nombre = nombretxt;
		}

		/**
		 * With no view reference, onPostExecute does nothing with the result.
		 */
		public ImageDownloaderTask() {
			imageViewReference = null;
			nombre = null;

		}

		@Override
		// Actual download method, run in the task thread
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params[0]);
		}

		@Override
		// Once the image is downloaded, associates it to the imageView
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task is treated like a failed download, so a live view gets the
			// placeholder image.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = (ImageView) imageViewReference.get();
				if (imageView != null) {
					if (bitmap != null) {

						// The bitmap is written to a file named by nombre and the view shows the
						// copy loaded back from that file, so recycling the downloaded bitmap
						// afterwards does not blank the view.
						Global.saveFile(a.getApplicationContext(), bitmap,
								nombre);
						if (Global.exists(a.getApplicationContext(), nombre)) {
							imageView.setImageBitmap(Global.loadBitmap(a.getApplicationContext(),
									nombre));
						}

						bitmap.recycle();
					} else {
						imageView
								.setImageDrawable(imageView.getContext()
										.getResources()
										.getDrawable(R.drawable.noimageapp));
					}

				}
			}
		}
	}
	
	
	/**
	 * Posts tp "7" with the session, both tokens, the restaurant id and the API key to the web
	 * service. Success is ignored and failure only prints a line; the star and local database row
	 * set by the caller stay in place either way.
	 */
	public void favorite(String id_rest) {

		// the user is otherwise only loaded once a group has been expanded
		if (usuario == null) {
			usuario = new User(a.getSharedPreferences(PREFS_NAME, a.MODE_PRIVATE));
		}

		RequestParams params = new RequestParams();
		params.put("tp", "7");
		params.put("_session", usuario.getSession());

		params.put("_token_a", usuario.getToken_a());
		params.put("_token_b", usuario.getToken_b());

		params.put("id_rest", id_rest);
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Global.get_webservice(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						super.onFailure(arg0, arg1, arg2, arg3);
						System.out.println("======= FAVORITE FAIL ");
						
					}

					@Override
					public void onSuccess(String arg0) {

					
					}
				});

	}
	

}
