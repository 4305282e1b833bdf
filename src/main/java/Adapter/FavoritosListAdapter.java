/*
 * Shows the user's favourite restaurants as a list: each row holds the name, a logo loaded by
 * Picasso, and a star container. Tapping the star turns it grey, posts a removal request to the
 * web service with the session tokens, and deletes the favourite from the local db. The session
 * user is rebuilt from the "Login" preferences on each getView, and favorite() reads it from
 * there. The file also holds an AsyncTask and a static downloadBitmap helper that fetch an image
 * by URL, scale it to 160x160 and cache it through Global.
 */
package Adapter;

import Model.CustomTextSemiBold;
import Model.Favorito;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renridex.Global;
import com.renridex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

@SuppressLint("NewApi") 
public class FavoritosListAdapter extends BaseAdapter{
	
	/**
	 * Backing list; positions index it directly, and getItemId returns the position itself.
	 */
	ArrayList<Favorito> favoritos;
	private Context context;
	private Activity main;
	private ListView mDrawerList;
	
	public static final String PREFS_NAME = "Login";
	private SharedPreferences ShPreferences;
	/**
	 * Set in getView, so favorite() relies on at least one row having been bound; star taps always
	 * come from bound rows.
	 */
	private User usuario;
	
	RenridexDbHelper db;
	
	/**
	 * Reassigned on each star tap to the star inside the tapped container.
	 */
	ImageView isfavorite;

	public FavoritosListAdapter(Context context,Activity activity,ArrayList<Favorito> favoritos) {
		
		this.context = context;
		this.main = activity;
		this.favoritos = favoritos;
		db = new RenridexDbHelper(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.drawer_favorito_list_item, null);
		}
		
		// The preferences are re-read on every bind, so the user reflects the latest saved
		// session.
		ShPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		usuario = new User(ShPreferences);
		
		LinearLayout contenedorStar= (LinearLayout) convertView
				.findViewById(R.id.favoritelayout);
		// The restaurant id travels on the tag, so the click reads the id of whatever row the
		// recycled view currently shows.
		contenedorStar.setTag(favoritos.get(position).getId_rest());
		contenedorStar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isfavorite=(ImageView)v.findViewById(R.id.isfavorite);
				isfavorite.setImageResource(R.drawable.star_gray);
				// The server request is asynchronous, so the local delete runs immediately,
				// whatever the server later answers.
				favorite(v.getTag().toString());
				db.deleteFavorito(v.getTag().toString());
			}
        });
		
		CustomTextSemiBold nombre = (CustomTextSemiBold) convertView
				.findViewById(R.id.nombreRestaurante);
		nombre.setText(favoritos.get(position).getNombre());

		final ImageView logo = (ImageView) convertView
				.findViewById(R.id.logorest);
			// Picasso loads the logo asynchronously into this row's ImageView.
			Picasso.with(main.getApplicationContext())
			    .load(favoritos.get(position).getLogo())
			    .into(logo);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return favoritos.size();
	}

	@Override
	public Object getItem(int position) {
		return favoritos.get(position);
	}
	
	
	
	@SuppressLint("NewApi")
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * A weak reference lets the ImageView be collected while a download is still running.
		 */
		private final WeakReference imageViewReference;
		private final String nombre;

		public ImageDownloaderTask(ImageView imageView, String nombretxt) {

			imageViewReference = new WeakReference(imageView);
			nombre = nombretxt;
		}

		/**
		 * With a null reference, onPostExecute does nothing with the result.
		 */
		public ImageDownloaderTask() {
			this.imageViewReference = null;
			this.nombre = null;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task is treated the same as a failed download.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = (ImageView) imageViewReference.get();

				if (imageView != null) {
					if (bitmap != null) {
						
						// The bitmap is saved to a file named nombre and reloaded from it. It is
						// recycled afterwards, so it must not be used after that point.
						Global.saveFile(main.getApplicationContext(), bitmap, nombre);
						
						if(Global.exists(main.getApplicationContext(), nombre)){
						imageView.setImageBitmap(Global.loadBitmap(main.getApplicationContext(), nombre));
						}
						bitmap.recycle();
					} else {

						// Shows the placeholder drawable when no image arrived.
						imageView.setImageDrawable(imageView.getContext()
								.getResources()
								.getDrawable(R.drawable.noimageapp));
					}
				}
			}

		}
	}
	
	
	/**
	 * Returns null on a non-200 status, a missing entity, a decode or memory error, or any other
	 * exception; the client is closed in every case.
	 */
	static Bitmap downloadBitmap(String url) {
		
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
					Bitmap bitmapOriginal= BitmapFactory.decodeStream(inputStream);
					// decodeStream returns null for data it cannot decode; createScaledBitmap then
					// throws a RuntimeException, which is caught below, and the method returns
					// null.
					return Bitmap.createScaledBitmap(bitmapOriginal, 160, 160, false);

				} catch(RuntimeException e){
					System.out.println("Error memoria");
				} catch(OutOfMemoryError e){
					System.out.println("Error memoria");
				}
				finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// consumeContent releases the entity's connection, even after a decode
					// failure.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			// Aborts the request so its connection is not left open after an error.
			getRequest.abort();
			Log.w("ImageDownloader",
					"Error while retrieving bitmap from " + url);
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return null;
	}

	/**
	 * Posts form parameters with the user's session and tokens plus the restaurant id. The
	 * response is ignored on success and only logged on failure.
	 */
	public void favorite(String id_rest) {
		RequestParams params = new RequestParams();
		params.put("tp", "7");
		params.put("_session", usuario.getSession());
		params.put("_token_a", usuario.getToken_a());
		params.put("_token_b", usuario.getToken_b());
		params.put("add", "2");
		params.put("id_rest", id_rest);
		params.put("apikey", Global.get_api_key());


		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Global.get_webservice(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				super.onFailure(statusCode, headers, responseBody, error);
				
				System.out.println("======= FAVORITE FAIL ");
				
			}

		});

	}

}
