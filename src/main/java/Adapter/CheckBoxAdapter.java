/*
 * Lists one checkbox per Opcion, labelled with its name and tagged with its id, and keeps the
 * selection in RenridexDbHelper. Checking a box calls insertTemporal with the id and "1", and
 * unchecking it calls deleteTemporal. The counter contador is a single field shared by every row,
 * so max limits checks across the whole list, not per row. A static helper downloads an image over
 * HTTP and scales it, and the inner ImageDownloaderTask runs that helper off the main thread, then
 * stores the result and shows it in an ImageView.
 */
package Adapter;

import Model.Opcion;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.renridex.Global;
import com.renridex.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

@SuppressLint("NewApi")
public class CheckBoxAdapter extends BaseAdapter {
	
	private ListView mDrawerList;
    private Context context;
    private Activity main;
    ArrayList<Opcion> opciones;
    RenridexDbHelper db;
    ImageView isfavorite;
    /**
     * Number of boxes counted as checked across all rows. A check below the limit raises it, and
     * each uncheck lowers it.
     */
    private int contador=0;
    /**
     * Upper bound on contador. Once contador equals max, new checks are turned back off instead of
     * being stored.
     */
    int max;
    String extra;
    
	
	public CheckBoxAdapter(Context context, Activity activity, ArrayList<Opcion> result, int max, String extra) {
        this.context = context;
        main = activity;
        opciones = result;
		db = new RenridexDbHelper( context );
		this.max=max;
		this.extra=extra;
		
		
    }
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView reuses rows. A new row is inflated only when there is none to recycle, and
		// the checkbox is looked up again on every bind.
		if(convertView==null)
		{LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.show1item, null);
		}
		
		 CheckBox check = (CheckBox)convertView.findViewById(R.id.checkBox1);
         
		 
		 check.setText(opciones.get(position).getNombre());
		 
		 
		 // Every bind starts unchecked. The checked state is not restored from contador or from
		 // the database. On a recycled row this runs before the tag changes, so the old listener
		 // drops the choice of the Opcion the row showed until now.
		 check.setChecked(false);
		 
		 // The Opcion id is carried as the view's tag, so the listener reads the id of the row's
		 // current item instead of capturing a position.
		 check.setTag(opciones.get(position).getId());
		 
		 // Each bind replaces the listener from the row's earlier bind. The listener runs after
		 // the box has changed, so isChecked() already reports the new state.
		 check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	         @Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				 
	        	// Example with max 3: after three checks contador is 3, so a fourth check lands in
	        	// this branch and the box is turned back off. An uncheck in this branch still
	        	// removes the id.
	        	if (contador == max)
					{
						 if (!(buttonView.isChecked())) {
							 contador--;
							 buttonView.setChecked(false);
		                	 db.deleteTemporal(buttonView.getTag().toString());	                 	        		 
		                        System.out.println("id seleccionado"+ buttonView.getTag().toString());
		                 	         	                    
						 	}else{			
						 			buttonView.setChecked(false);
	        	 	    		System.out.println("contador a "+ contador);

						 }
					
					}
					
					else
					{
			        	 
		                 if (!(buttonView.isChecked())) {
		                	 contador--;
		                 	 buttonView.setChecked(false);
		                	 db.deleteTemporal(buttonView.getTag().toString());	                 	        		 
                        System.out.println("id seleccionado"+ buttonView.getTag().toString());
		                 	         	                    
		                 } else {
		                	// A check counts toward max and stores the id with "1". The box is
		                	// already checked, so setChecked(true) changes nothing and does not
		                	// call the listener again.
		                	contador++;
		                    db.insertTemporal(buttonView.getTag().toString(), "1");
		                 	buttonView.setChecked(true);
		                 	System.out.println("id seleccionado"+ buttonView.getTag().toString());
		                 }  		
		                
		                 
 					}
		            
		         }
		 });
		 
		 
		 
		return convertView;
	}
	
	


	@Override
	public int getCount() {
		return opciones.size();
	}

	@Override
	public Object getItem(int arg0) {
		return opciones.get(arg0);
	}
	
	/**
	    * Downloads an image and scales it to 160x160
	    * 
	    * @param url
	    *            The image path
	    * @return Bitmap The downloaded image as a bitmap
	    */
	   static Bitmap downloadBitmap(String url) {
	       // Runs a blocking GET, so it must be called off the main thread. It returns null on a
	       // status other than 200, on a missing body, or when any error is caught. Otherwise it
	       // returns the decoded image stretched to 160x160, ignoring the aspect ratio.
	       final AndroidHttpClient myClient = AndroidHttpClient.newInstance("Android");
	       final HttpGet getRequest = new HttpGet(url);
	       
	       try {
	           HttpResponse response = myClient.execute(getRequest);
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
	                   // Decoding and scaling failures, including running out of memory, are
	                   // caught here, so the method falls through to return null instead of
	                   // throwing.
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
           // On an error the request is aborted to release its connection. The client is then
           // closed in the finally block.
           getRequest.abort();
           Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
       } finally {
           if (myClient != null) {
           	myClient.close();
           }
       }
       return null;
   }
	
	/**
	    * The actual AsyncTask that will asynchronously download the image.
	    */
	   @SuppressLint("NewApi")
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	       /**
	        * The reference is weak, so a pending download does not keep a discarded ImageView
	        * alive. It is null when the no-argument constructor was used, and then the result is
	        * dropped.
	        */
	       private final WeakReference imageViewReference;
	       private final String nombre;
	       
	       

	       public ImageDownloaderTask(ImageView imageView,String nombretxt) {
	           imageViewReference = new WeakReference<ImageView>(imageView);
	           nombre=nombretxt;
	       }
	       
	       public ImageDownloaderTask() {
	           imageViewReference =null;
	           nombre=null;
	       }

	       @Override
	       protected Bitmap doInBackground(String... params) {
	           return downloadBitmap(params[0]); 
	       }

	       @Override
	       protected void onPostExecute(Bitmap bitmap) {
	           if (isCancelled()) {
	               bitmap = null;
	           }
	           if (imageViewReference != null) {
	               ImageView imageView = (ImageView) imageViewReference.get();
	               if (imageView != null) {
	                   
	            	   // On success the bitmap is written under nombre with Global.saveFile. The
	            	   // view shows the copy loaded back by name, but only when Global.exists
	            	   // finds it. The downloaded bitmap is then recycled.
	            	   if (bitmap != null) {
		            	   Global.saveFile(main.getApplicationContext(),bitmap, nombre);
		                   if(Global.exists(main.getApplicationContext(),nombre)){
		                   		imageView.setImageBitmap(Global.loadBitmap(main.getApplicationContext(),nombre));
		                   		}
		               		   bitmap.recycle(); 

						} else {
							// A null result, from a failed or cancelled download, shows the
							// noimageapp drawable.
							imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.noimageapp));
							
						}
	            	   
	                   }
	               }
	           }
	       }

	   
	   

}
