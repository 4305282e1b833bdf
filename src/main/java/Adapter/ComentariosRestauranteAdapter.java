/*
 * Shows a restaurant's comments, one per row. Each row has the author's photo cut to a circle by a
 * Picasso transformation, the date, the full name, the text, a like or dislike icon and an
 * optional response block. Rows whose comment reports getDelete() true open a confirm dialog on
 * long press. Confirming sends request type "20" with the user's session tokens, the branch id and
 * the comment id, and removes the comment once the server answers with transaction "OK". A loading
 * dialog with an animated image covers the request, and both the failure path and the success path
 * dismiss it.
 */
package Adapter;

import Model.CustomText;
import Model.CustomTextBold;
import Model.RestauranteComentario;
import Model.Sucursal;
import Model.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renridex.Global;
import com.renridex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ComentariosRestauranteAdapter extends BaseAdapter {

	private Activity 																Acty;
	private List<RestauranteComentario> 										 	LsRestComments;
	private Sucursal 																cSucursal;
	
	private User 																	cUser;
    
    private ImageView    															rocketImage;
    private Dialog       															dialog;
	
	public List<RestauranteComentario> getLsRestComments() {
		return LsRestComments;
	}

	class ViewHolder {
		
		CustomTextBold 				lblCommentDate;
		ImageView 					imgVUserPic;
		CustomTextBold 				lblUserComment;
		CustomText 					lblComment;
		ImageView 					imgVLike;
		LinearLayout 				lyResponse;
		CustomText 					lblResponse;
		CustomTextBold 				lblResponseDate;
	}
	
	public ComentariosRestauranteAdapter (Activity _Acty, List<RestauranteComentario> _LsRestComments,
											Sucursal _cSucursal, User _cUser) {
		
		this.Acty 									= _Acty;
		this.LsRestComments 						= _LsRestComments;
		this.cSucursal 								= _cSucursal;
		this.cUser 									= _cUser;
		
		//Dialog Erase comment
		View _ly 									= ((LayoutInflater) Acty.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading, null);
		
		this.rocketImage   							= (ImageView) _ly.findViewById(R.id.loader);
		
		// One dialog is built here and reused for every delete request. The transparent background
		// and missing title leave only the loader visible.
		this.dialog        							= new Dialog(Acty);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.dialog.setContentView(_ly);
		
		this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		      AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		      rocketAnimation.start();
		    }
		  });
	}
	
	@Override
	public int getCount() {
		
		return LsRestComments.size();
	}

	@Override
	public long getItemId(int pos) {
		
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		
		// Returns the boxed position, the same number as getItemId. The RestauranteComentario
		// itself is reached through getLsRestComments().
		return pos;
	}

	@Override
	public View getView(int pos, View cView, ViewGroup vGParent) {
		
		ViewHolder vHolder;
		View mView = cView;
		
		// A new row is inflated and its views are looked up once. A recycled row brings its
		// ViewHolder back through the tag.
		if (mView == null) {
			
			mView 						= ((LayoutInflater) Acty.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ly_rest_comment_item, vGParent, false);
			
			vHolder 					= new ViewHolder();
			
			vHolder.lblCommentDate 		= (CustomTextBold)mView.findViewById(R.id.lblCommentDate);
			vHolder.imgVUserPic 		= (ImageView)mView.findViewById(R.id.imgVUserPic);
			vHolder.lblUserComment 		= (CustomTextBold)mView.findViewById(R.id.lblUserComment);
			vHolder.lblComment 			= (CustomText)mView.findViewById(R.id.lblComment);
			vHolder.imgVLike 			= (ImageView)mView.findViewById(R.id.imgVLike);
			vHolder.lyResponse 			= (LinearLayout)mView.findViewById(R.id.lyResponse);
			vHolder.lblResponse 		= (CustomText)mView.findViewById(R.id.lblResponse);
			vHolder.lblResponseDate 	= (CustomTextBold)mView.findViewById(R.id.lblResponseDate);
			
			mView.setTag(vHolder);
		} else {
			
			vHolder						= (ViewHolder) mView.getTag();
		}
		
		// Declared final so the listeners below can capture it. fit() makes Picasso wait until
		// imgVUserPic has been measured, so the transformation reads a non-zero width and height
		// for its output.
		final RestauranteComentario cRestComment = LsRestComments.get(pos);
		
		//Images
		Picasso.with(Acty)
		.load(cRestComment.getFoto())
		.fit()
		.transform(GetBitmapRoundedTransformation(vHolder.imgVUserPic))
		.into(vHolder.imgVUserPic);
		
		vHolder.lblCommentDate.setText(cRestComment.getDate());
		vHolder.lblUserComment.setText(cRestComment.getNombre() + " " + cRestComment.getApellido());
		vHolder.lblComment.setText(cRestComment.getComment());
		
		// A like value of 1 shows the green like icon. Any other value shows the red dislike icon.
		if (cRestComment.getLike() == 1) {
			
			vHolder.imgVLike.setImageDrawable(Acty.getResources().getDrawable(R.drawable.rest_comment_like_icon_green));
		} else {
			
			vHolder.imgVLike.setImageDrawable(Acty.getResources().getDrawable(R.drawable.rest_comment_dislike_icon_red));
		}
		
		//Response
		if (!cRestComment.getResponse().equals("")) {
			
			// A non-empty response shows the block with its text and date. getResponse() must not
			// be null, since equals is called on it.
			vHolder.lyResponse.setVisibility(View.VISIBLE);
			vHolder.lblResponse.setText(cRestComment.getResponse());
			vHolder.lblResponseDate.setText(cRestComment.getResp_date());
		} else {
			
			// GONE frees the block's space and also resets a recycled row that showed a response
			// before.
			vHolder.lyResponse.setVisibility(View.GONE);
		}
		
		//Long click
		if (cRestComment.getDelete()) {
		
			// Only deletable comments get a long-press handler. It asks for confirmation, and only
			// SI starts the request.
			mView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {

					AlertDialog.Builder DeleteDialogBuilder = new AlertDialog.Builder(Acty);
					
					DeleteDialogBuilder.setTitle("Eliminar comentario");
					DeleteDialogBuilder.setMessage("\u00bfDeseas eliminar el comentario?").setCancelable(false)
					.setPositiveButton("SI",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									DeleteRestComment(cRestComment);
									
									dialog.dismiss();
								}
							})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									dialog.dismiss();
								}
							});

					AlertDialog DeleteDialogComment = DeleteDialogBuilder.create();
					DeleteDialogComment.show();
					
					
					
					return true;
				}
			});
		} else {
			
			// The listener has to be cleared here, because this row may be a recycled one that
			// showed a deletable comment.
			mView.setOnLongClickListener(null);
		}
		
		return mView;
	}
	
	/**
	* This method set the data to the adapter
	*/
	public void setData(List<RestauranteComentario> _LsRestComments) {
		
		LsRestComments 				= null;
		// From here the adapter reads the caller's list by reference, so addData and deleteData
		// change that list too.
		LsRestComments 				= _LsRestComments;
		
		notifyDataSetChanged();
	}
	
	public void addData(RestauranteComentario cRestComment) {
		
		LsRestComments.add(cRestComment);
		
		notifyDataSetChanged();
	}
	
	public void deleteData (RestauranteComentario cRestComment) {
		
		// remove(Object) drops the first element equal to the argument. Nothing changes if the
		// comment is absent.
		LsRestComments.remove(cRestComment);
		
		notifyDataSetChanged();
	}
	
	private void DeleteRestComment(final RestauranteComentario cRestComment) {
		
		
		 dialog.show();
		RequestParams params 		= new RequestParams();
		params.put("tp", 			"20");
		params.put("_token_a", 		cUser.getToken_a());
		params.put("_token_b", 		cUser.getToken_b());
		params.put("_session", 		cUser.getSession());
		
		params.put("resp", 			cSucursal.getId());
		params.put("idcomment", 	String.valueOf(cRestComment.getId()));
		
		params.put("apikey", 		Global.get_api_key());
		
		AsyncHttpClient DeleteRestComment = new AsyncHttpClient(); 
		
		DeleteRestComment.get(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				super.onFailure(statusCode, headers, responseBody, error);
				
				dialog.dismiss();
			}
			
			@Override
			public void onSuccess(String response) {
				
				try {
					JSONObject jObject = new JSONObject(response);
					
					// getString throws JSONException when "transaction" is missing, and the catch
					// below then dismisses the dialog. Any value other than "OK" leaves the list
					// unchanged.
					if (jObject.getString("transaction").equals("OK")) {
						
						deleteData(cRestComment);
					}
					
					dialog.dismiss();
				} catch (JSONException JsEx) {
					
					JsEx.printStackTrace();
					dialog.dismiss();
				}
			}
		});
	}
	
	
	/**
	* This method add the util funtions to generates the correct image shape.
	* 
	* @return a transformation that scales and rounds the image.
	*/
	public static Transformation GetBitmapRoundedTransformation(final ImageView imgVHolder) {
		
		Transformation 				mTransformation = null;
		
		try {
			 mTransformation = new Transformation() {
			 					
			 	@Override
			 	public Bitmap transform(Bitmap bmpSource) {
			 						
			 				// The source is first scaled to the ImageView's current size and then
			 				// cut to a circle of that size.
			 				Bitmap bmpScaled 			= GetScaledBitmap(bmpSource, imgVHolder.getWidth(), imgVHolder.getHeight()),//For circular bitmap  
			 						bmpRounded 			= GetRoundedBitmapShape(bmpScaled, imgVHolder.getWidth(), imgVHolder.getHeight());
			 						
			 						// Picasso expects a transformation to recycle its input
			 						// whenever it returns a different bitmap. Both helpers always
			 						// create new bitmaps, so the source is recycled here.
			 						if (bmpRounded != bmpSource) {
			 							
			 								bmpSource.recycle();
			 						}
			 						
			 					return bmpRounded;
			 			}
			 						
			 					@Override
			 					public String key() {
			 						
			 						// Picasso uses this key to tell transformations apart when
			 						// caching. The key is the same fixed text for every view size.
			 						return "transformation desiredWidth";
			 					}
			 				};
			
			
		} catch(Exception Ex) {
			
			Ex.printStackTrace();
			Log.i("Eventsite", "Ex: " + Ex.getMessage());
		}
		
		return mTransformation;
	}
    
	/**
	 * This method generatess de new scaled bitmap
	 */
	public static Bitmap GetScaledBitmap(Bitmap originalImage, float width, float height) {
		
	  // The output always has exactly the requested size, with the float sizes truncated to int.
	  Bitmap background 			= Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);  
	  float originalWidth 			= originalImage.getWidth(), 
			  originalHeight 		= originalImage.getHeight();  
	  Canvas canvas 				= new Canvas(background);  
	  // The image is scaled to fill the width and centred vertically. Example: fitting 200x100
	  // into 100x100 gives scale 0.5, an image 50 pixels tall and yTranslation 25. Fitting 100x200
	  // into 100x100 gives scale 1 and yTranslation -50, so 50 pixels are cut off at the top and
	  // 50 at the bottom.
	  float scale 					= width / originalWidth,
	  		xTranslation 			= 0.0f, 
	  		yTranslation 			= (height - originalHeight * scale) / 2.0f;  
	  Matrix transformation 		= new Matrix();  
	  transformation.postTranslate(xTranslation, yTranslation);  
	  transformation.preScale(scale, scale);  
	  Paint paint 					= new Paint();  
	  paint.setFilterBitmap(true);  
	  canvas.drawBitmap(originalImage, transformation, paint); 
	  
	  return background;  
	  }
	
	/**
	 * This method generates the rounded bitmap.
	 */
	public static Bitmap GetRoundedBitmapShape(Bitmap scaleBitmapImage, int targetWidth, int targetHeight) {
		
	        Bitmap targetBitmap 			= Bitmap.createBitmap(targetWidth,targetHeight, Bitmap.Config.ARGB_8888);
	       
	        Canvas cCanvas 					= new Canvas(targetBitmap);
	        
	        Paint pPaint       				= new Paint();
	        
	        Rect rRect      				= new Rect(0, 0, targetWidth, targetHeight); 
	        
	        pPaint.setAntiAlias(true);
	        cCanvas.drawARGB(0, 0, 0, 0);
	        pPaint.setColor(0xff424242);
	        // Centre and radius use integer division, and the radius follows the width. For a
	        // 100x100 target the circle is centred at 50,50 with radius 50.
	        cCanvas.drawCircle(targetWidth / 2, targetHeight / 2,targetWidth / 2, pPaint);
	        
	        // SRC_IN keeps the image's pixels only where the circle was drawn. Their colour comes
	        // from the image and their coverage from the circle.
	        pPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        // Using the same rectangle as source and destination copies the scaled image
	        // one-to-one, which relies on it already having the target size.
	        cCanvas.drawBitmap(scaleBitmapImage, rRect, rRect, pPaint);
	        
	       return targetBitmap;
	   }
}
