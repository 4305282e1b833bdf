/*
 * Shows and edits the signed-in user's profile: name, surname, address, neighbourhood, reference,
 * two phones, a city spinner and a profile picture. Initial values come from a User built from the
 * "Login" shared preferences, and the city list comes from the local database for the stored area.
 * Any edit turns the save button green. Saving checks the required fields and posts the form to
 * the web service with AsyncHttpClient, then copies the values into the User. Tapping the picture
 * opens a bottom menu for camera or gallery; onActivityResult hands the image file to
 * modificarFotoPerfil, which uploads it, caches it locally and deletes the file. Static helpers
 * downsample and rotate images, choose a storage folder and build a circular Picasso
 * Transformation.
 */
package com.renridex;

import Model.Ciudad;
import Model.CustomButton;
import Model.CustomEditText;
import Model.Direccion;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view, the loading dialog and the User are created in onCreateView. The network methods and
 * listeners assume onCreateView has already run.
 */
public class MiCuentaFragment extends Fragment {
	private SharedPreferences ShPreferences;
	public static final String PREFS_NAME = "Login";
	CustomEditText nombre, apellido, barrio, celular, telefono;
	Spinner ciudad;
	/**
	 * Id of the chosen city, sent as "idciudad". It starts as the stored address's city id and is
	 * replaced on every spinner selection.
	 */
	String ciudad_selected;
	CustomEditText direcciontxt, referencia;
	RenridexDbHelper db;
	Direccion direccion;
	/**
	 * Kept in the same order as the spinner items, so spinner position i always maps to
	 * ciudades.get(i).
	 */
	ArrayList<Ciudad> ciudades = new ArrayList<Ciudad>();
	User usuario;
	/**
	 * Spinner position of the stored city, used to tell whether the user picked a different one.
	 * buscarCiudad returns -1 when the stored id is not in the list, so every selection then
	 * counts as a change. It stays 0 when there is no stored address.
	 */
	int original;
	/**
	 * The text watchers check primera before enabling save. nuevo becomes true when the user has
	 * no stored address.
	 */
	boolean primera = true, nuevo = false;
	CustomButton guardarCambios;
	ImageView perfil;
	/**
	 * Modal loading dialog, shown while a request is running and dismissed in each response
	 * callback.
	 */
	private Dialog dialog;
	ImageView rocketImage;
	/******************************************************************
	 * Flags de camara
	 ******************************************************************/
	private File TempCameraFile;
	/**
	 * Request codes for startActivityForResult. onActivityResult treats only the gallery code
	 * specially; any other RESULT_OK is handled as a camera result.
	 */
	private final int PHOTO_GALLERY_CODE = 1011;
	private final int PHOTO_CAMERA_CODE = 1012;
	
	/******************************************************************
	 * Layout contenedor principal de la App
	 ******************************************************************/
	private RelativeLayout lyMainContainer;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The helper must exist before getCiudadesArea runs a few lines below.
		db = new RenridexDbHelper(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_micuenta, container, false);
		getActivity().getActionBar().setTitle("Mi Perfil");
		ShPreferences = getActivity().getSharedPreferences(PREFS_NAME,0);
		// Loads the cities of the area whose id is stored under "idArea" in the Login preferences.
		ciudades = db.getCiudadesArea(ShPreferences.getString("idArea",""));
		
		LayoutInflater inflaterDialog = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The loading layout is inflated with no parent because it becomes the dialog's whole
		// content.
		View view = inflaterDialog.inflate(R.layout.loading, null);
		rocketImage = (ImageView) view.findViewById(R.id.loader);
		dialog = new Dialog(getActivity());
		
		// Asignar Animacion a la imagen -> ProgressBar
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the animated loader visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(view);
		// Obtengo el Background de la imagen
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Da comienzo a la animación
				AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage
						.getBackground();
				// The animation is started in onShow because the drawable must be attached to a
				// window that is showing. It restarts each time the dialog is shown.
				rocketAnimation.start();
			}

		});
		
		/**************************************************************
		 * Layout contenedor principal de la App
		 **************************************************************/
		lyMainContainer = (RelativeLayout) rootView.findViewById(R.id.lyMainContainer);
		
		guardarCambios = (CustomButton) rootView.findViewById(R.id.guardarBtn);
		guardarCambios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e(this.toString(), "onClick");
				// Required fields are name, address, reference and neighbourhood, plus at least
				// one of the two phones; surname is optional. For example, if both phones are
				// empty the save is refused even when everything else is filled.
				if (nombre.length() > 0 && direcciontxt.length() > 0 && referencia.length() > 0 && barrio.length() > 0 
						&& (telefono.length() > 0 || celular.length() > 0)) 
						modificarDatos();
				else{
					// A failed check greys out and disables the button. The next edit in any
					// watched field, or a change of city, turns it green and enables it again.
					guardarCambios.setBackgroundColor(Color.GRAY);
					guardarCambios.setEnabled(false);
					Toast toast = Toast.makeText(getActivity(),
							"Datos incompletos o inválidos", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		guardarCambios.setVisibility(View.VISIBLE);
		// The button starts grey. It turns green only through the listeners below.
		guardarCambios.setBackgroundColor(Color.GRAY);
		
		perfil = (ImageView) rootView.findViewById(R.id.perfilPicture);
		
		nombre = (CustomEditText) rootView.findViewById(R.id.nombre);
		apellido = (CustomEditText) rootView.findViewById(R.id.apellido);
		barrio = (CustomEditText) rootView.findViewById(R.id.barrio);
		referencia = (CustomEditText) rootView.findViewById(R.id.referencia);
		ciudad = (Spinner) rootView.findViewById(R.id.ciudad);
		direcciontxt = (CustomEditText) rootView.findViewById(R.id.direccion);
		telefono = (CustomEditText) rootView.findViewById(R.id.telefono);
		celular = (CustomEditText) rootView.findViewById(R.id.celular);
		
		// User reads its values, including tokens, session and address, from the Login
		// preferences.
		usuario = new User(ShPreferences);
		nombre.setText(usuario.getNombre());
		apellido.setText(usuario.getApellido());
		
		direccion = usuario.getDireccion();

		List<String> cityArray = new ArrayList<String>();
		// Builds the spinner labels from the city names in list order, which keeps the
		// position-to-city mapping used in onItemSelected.
		for (int i = 0; i <= ciudades.size()-1; i++) {
			cityArray.add(ciudades.get(i).getNombre());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(), R.layout.simple_custom_spinner,
				cityArray);
		adapter.setDropDownViewResource(R.layout.simple_custom_spinner);
		ciudad.setAdapter(adapter);
		ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// For example, if the stored city sits at position 3 and the user picks position
				// 1, the spinner gets the edited background and save is enabled. Picking position
				// 3 again restores the plain background, but save stays enabled.
				if (arg2 != original) {
					ciudad.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.grayred_edittext));
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				} else
					ciudad.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.whitered_edittext));
				// Updated on every selection, including the initial one, so the id sent matches
				// whatever the spinner shows.
				ciudad_selected = ciudades.get(arg2).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// With no stored address, the fields stay empty and original stays 0.
		if (direccion == null)
			nuevo = true;
		// The fields are filled before any TextWatcher is attached, so these setText calls trigger
		// no watcher and do not enable save.
		if (direccion != null) {

			barrio.setText(direccion.getBarrio());
			ciudad_selected = direccion.getIdciudad();
			original = buscarCiudad(direccion.getIdciudad());
			ciudad.setSelection(original);
			direcciontxt.setText(direccion.getDireccion());
			telefono.setText(direccion.getTelefono1());
			celular.setText(direccion.getTelefono2());
			referencia.setText(direccion.getReferencia());
		}
		// primera is already false when the watchers are attached, so every later keystroke in a
		// watched field enables save.
		primera = false;
		nombre.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Name and surname only enable save. The other fields also switch their background
				// to mark them as edited.
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}
		});
		apellido.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}
		});
		barrio.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Marks the field as edited with the gray-red background; it is not reset even if
				// the text returns to its original value.
				barrio.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.grayred_edittext));
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		direcciontxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				direcciontxt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.grayred_edittext));
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		referencia.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				referencia.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.grayred_edittext));
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		telefono.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				telefono.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.grayred_edittext));
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		celular.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				celular.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.grayred_edittext));
				if (!primera) {
					guardarCambios.setEnabled(true);
					guardarCambios.setBackgroundColor(Color.GREEN);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		
		// The cached picture is keyed by the user's email, the same key modificarFotoPerfil writes
		// after a successful upload.
		String name = "profilePicture-" + 
				usuario.getCorreo();
		if(Global.exists(getActivity().getApplicationContext(), name)){
			perfil.setImageBitmap(Global.loadBitmap(getActivity().getApplicationContext(),name));
		}
		
		/**************************************************************
		 * Seteando evento al ImageView perfil
		 **************************************************************/
		perfil.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The options menu is inflated without a parent and added to lyMainContainer
				// below. Each of its three buttons removes it again.
				LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View mView = factory.inflate(R.layout.ly_menu_options_photo_profile, null, false);	
				final LinearLayout btnTakePhoto =  (LinearLayout)mView.findViewById(R.id.btnTakePhoto);
				final LinearLayout btnChooseGallery =  (LinearLayout)mView.findViewById(R.id.btnChooseGallery);
				LinearLayout btnCancel = (LinearLayout)mView.findViewById(R.id.btnCancel);
				//Seteando un evento, cuando se presione el boton de tomar foto
				btnTakePhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The photo gets a unique name from the current time in milliseconds. For
						// example, 123456 gives "<folder>/123456.jpg".
						String StrPhotoFolder = GetRenridexExternalPath().getAbsolutePath();
						String TempFilePath = String.format(StrPhotoFolder + File.separator + "%s.jpg", System.currentTimeMillis());
						TempCameraFile = new File(TempFilePath);
						// The path is also stored in Main, because onActivityResult reads the file
						// back from Main rather than from this field.
						Main.setTempCameraFile(TempCameraFile);
						Intent intCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT tells the camera app to write the full image to this file.
						// The camera result is therefore read from the file, not from the returned
						// Intent.
						intCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TempCameraFile));
						startActivityForResult(intCamera, PHOTO_CAMERA_CODE);
						lyMainContainer.removeView(mView);
					}
				});
				//Seteando un evento, cuando se presione el boton de elegir de la galeria
				btnChooseGallery.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens a picker over the external images collection. The chosen image's
						// content Uri arrives in onActivityResult as data.getData().
						Intent intGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intGallery, PHOTO_GALLERY_CODE);
						lyMainContainer.removeView(mView);
					}
				});
				//Seteando un evento, cuando se presione el boton cancelar.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						lyMainContainer.removeView(mView);
					}
				});
				// Full width and wrap-content height, pinned to the bottom of the main container,
				// so the menu appears as a bottom sheet over the form.
				RelativeLayout.LayoutParams rLyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rLyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				lyMainContainer.addView(mView, rLyParams);
			}
		});
		
		return rootView;
	}
	
	/****************************************************************************************
	 * Evento: onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 ****************************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK does anything. Cancelled and other result codes leave the current picture
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		Context mContext = getActivity();
		Uri uriData = null;
		switch (resultCode) {
			case Activity.RESULT_OK:
				// A gallery pick is downsampled and rotated, then written as a new JPEG in the app
				// folder so it can be uploaded as a file like a camera shot. modificarFotoPerfil
				// deletes that file afterwards.
				if(requestCode == PHOTO_GALLERY_CODE && data != null){
					try {
						uriData = data.getData();
						Bitmap BmpPhoto = GetThumbnail((Activity) mContext, uriData);
						String StrPhotoFolder = GetRenridexExternalPath().getAbsolutePath();
						String TempFilePath = String.format(StrPhotoFolder + File.separator + "%s.jpg", System.currentTimeMillis());
						File TempFile = new File(TempFilePath);
						String StrFilePath = TempFile.getAbsolutePath();
						if(null != StrFilePath && !StrFilePath.equals("") ){
							FileOutputStream FOutStream = new FileOutputStream(TempFile);
							// Quality 100 keeps the most detail; the size is bounded by the
							// downsampling in GetThumbnail.
							BmpPhoto.compress(Bitmap.CompressFormat.JPEG, 100, FOutStream);
							FOutStream.close();
						}
						// Any exception from reading, decoding or writing is printed, and then no
						// upload starts.
						modificarFotoPerfil(TempFile);
					} catch (IOException IOEx) {
						IOEx.printStackTrace();
					}catch (Exception Ex) {
						Ex.printStackTrace();
					}
				}else{
					// The camera wrote into the file stored in Main. Nothing is uploaded if the
					// file does not exist.
					TempCameraFile = Main.getTempCameraFile();
					if(TempCameraFile.exists()){
						modificarFotoPerfil(TempCameraFile);
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				break;
			default:
		}		
	}
	
	/****************************************************************************************
	 * Metodo: modificarFotoPerfil
	 * @param PicFile
	 ****************************************************************************************/
	public void modificarFotoPerfil(final File PicFile){
		// The dialog is shown first and dismissed in every response path. If building the params
		// throws, the exception is only printed and the dialog stays open.
		try {		
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("tp", "10110");
			params.put("movil", "1");
			params.put("_token_a", usuario.getToken_a());
			params.put("_token_b", usuario.getToken_b());
			params.put("_session", usuario.getSession());
			// The file goes into a multipart upload. Putting a file that does not exist throws
			// FileNotFoundException, which is caught at the end.
			params.put("profile", PicFile);
			params.put("apikey", Global.get_api_key());
			AsyncHttpClient editPicture = new AsyncHttpClient();
			editPicture.post(Global.get_webservice(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers,
									responseBody, error);
							// On failure the local file is deleted and the temp path in Main is
							// reset, so no stale camera file is reused.
							error.printStackTrace();
							//Borro mi archivo local.
							if(PicFile.exists())
								PicFile.delete();
							
							//Seteo el archivo temporal a uno vacio.
							Main.setTempCameraFile(new File(""));
							dialog.dismiss();
						}
	
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject respuesta = new JSONObject(response);
								String transaction = respuesta.getString("transaction");
								// The picture is cached and shown only when the server answers
								// transaction "OK". Any other value shows a toast, and the local
								// file is deleted either way.
								if (transaction.equals("OK")) {
									String name = "profilePicture-"
											+ usuario.getCorreo();
									Bitmap BmpPic = BitmapFactory.decodeFile(PicFile.getAbsolutePath());
									//Obtengo la orientacion de la foto.
									int Orientation = new ExifInterface(PicFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
									Matrix mMatrix = new Matrix();
									// Only the three rotation values are handled. Any other
									// orientation leaves the matrix as identity, and createBitmap
									// then copies the image unrotated.
									switch(Orientation){
										case ExifInterface.ORIENTATION_ROTATE_90:
											mMatrix.postRotate(90);
										break;
										case ExifInterface.ORIENTATION_ROTATE_180:
											mMatrix.postRotate(180);
										break;
										case ExifInterface.ORIENTATION_ROTATE_270:
											mMatrix.postRotate(270);
										break;
									}
									//Rotar la imagen.
									BmpPic = Bitmap.createBitmap(BmpPic, 0,
					                        0, BmpPic.getWidth(), BmpPic.getHeight(), mMatrix, false);
									
									// Written under "profilePicture-" plus the email, the key
									// onCreateView reads at startup. The bitmap is recycled right
									// after because the ImageView gets a fresh copy from
									// loadBitmap.
									Global.saveFile(getActivity(), BmpPic, name);
									BmpPic.recycle();
									if (Global.exists(getActivity()
											.getApplicationContext(), name)) {
										perfil.setImageBitmap(Global.loadBitmap(
												getActivity()
														.getApplicationContext(),
												name));
									}
								} else {
									Toast.makeText(
											getActivity(),
											"Opss... algo ha salido mal, intentalo de nuevo",
											Toast.LENGTH_LONG).show();
								}
								//Borro mi archivo local.
								if(PicFile.exists())
									PicFile.delete();
								
								//Seteo el archivo temporal a uno vacio.
								Main.setTempCameraFile(new File(""));								
								dialog.dismiss();
							} catch (JSONException JsEx) {
								// Both exception branches repeat the same cleanup as the normal
								// path: delete the file, reset Main's temp file and dismiss the
								// dialog.
								JsEx.printStackTrace();
								//Borro mi archivo local.
								if(PicFile.exists())
									PicFile.delete();
								
								//Seteo el archivo temporal a uno vacio.
								Main.setTempCameraFile(new File(""));								
								dialog.dismiss();
							} catch (IOException IOEx) {
								IOEx.printStackTrace();
								//Borro mi archivo local.
								if(PicFile.exists())
									PicFile.delete();
								
								//Seteo el archivo temporal a uno vacio.
								Main.setTempCameraFile(new File(""));								
								dialog.dismiss();
							}
						}
					});
		} catch (FileNotFoundException FNFEx) {
			FNFEx.printStackTrace();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	/**
	 * Sends the form as it is shown, including fields the user did not touch. The required-field
	 * check is done by the caller in the save button listener.
	 */
	public void modificarDatos() {
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("tp", "11");
		params.put("name", nombre.getText().toString());
		params.put("lastname", apellido.getText().toString());
		params.put("_token_a", usuario.getToken_a());
		params.put("_token_b", usuario.getToken_b());
		params.put("_session", usuario.getSession());
		params.put("addr", direcciontxt.getText().toString());
		params.put("nhood", barrio.getText().toString());
		params.put("phone1", telefono.getText().toString());
		params.put("phone2", celular.getText().toString());
		params.put("reference", referencia.getText().toString());
		params.put("apikey", Global.get_api_key());
		params.put("movil", "1");
		// Id de la ciudad
		params.put("idciudad", ciudad_selected);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Global.get_webservice(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request leaves the User unchanged and keeps the edits in the
						// form.
						super.onFailure(statusCode, headers, responseBody, error);
						dialog.dismiss();
						Toast toast = Toast.makeText(getActivity(),
								"Datos no modificados", Toast.LENGTH_SHORT);
						toast.show();
					}

					@SuppressLint("LongLogTag")
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject respuesta = new JSONObject(response);
							// "locat" is read first, so a response without it throws before any
							// User field changes. The error is logged, the dialog is dismissed and
							// no toast is shown. The "transaction" field is not checked here.
							usuario.setLocat_default(respuesta.getString("locat"));
							usuario.setNombre(nombre.getText().toString());
							usuario.setApellido(apellido.getText().toString());
							// The city name is taken from the spinner's selected label, and the id
							// from ciudad_selected.
							usuario.getDireccion().setCiudad(
									ciudad.getSelectedItem().toString());
							usuario.getDireccion().setIdciudad(ciudad_selected);
							usuario.getDireccion().setBarrio(
									barrio.getText().toString());
							usuario.getDireccion().setDireccion(
									direcciontxt.getText().toString());
							usuario.getDireccion().setTelefono1(
									telefono.getText().toString());
							usuario.getDireccion().setTelefono2(
									celular.getText().toString());
							usuario.getDireccion().setReferencia(
									referencia.getText().toString());
							Toast toast = Toast.makeText(getActivity(),
									"Se modificaron sus datos de perfil",
									Toast.LENGTH_SHORT);
							toast.show();
							dialog.dismiss();
						} catch (JSONException e) {
							Log.e(this.toString() + " JSONException",
									e.toString());
							dialog.dismiss();
						}

					}
				});
	}

	/**
	 * Linear search by id with equals. A null id never matches, so it returns -1, as it does when
	 * no city has that id.
	 */
	public int buscarCiudad(String id) {
		for (int i = 0; i < ciudades.size(); i++) {
			if (ciudades.get(i).getId().equals(id))
				return i;
		}
		return -1;
	}

	/****************************************************************************************
	 * Metodo: GetThumbnail
	 * 
	 * @param Acty
	 * @param uri
	 * @return bitmap
	 * @throws FileNotFoundException
	 * @throws IOException
	 ****************************************************************************************/
	public static Bitmap GetThumbnail(Activity Acty, Uri uri)
										                throws FileNotFoundException, IOException {
		/**************************************************************************
		 * Objetivo: Escalar el bitmap para que ocupe menos espacio no tenga un
		 * tamaño muy grande y no consuma mucha memoria....
		 *************************************************************************/
		final int HGT_WDTH = 1024;
		// BitmapFactory reports -1 in outWidth or outHeight when the stream could not be decoded.
		final int NO_HGT_WDTH_VALUE = -1;
		Bitmap bitmap = null;
		InputStream input = Acty.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels, so the sample size
		// can be chosen before the real decode.
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true; // optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		if ((onlyBoundsOptions.outWidth == NO_HGT_WDTH_VALUE)
			|| (onlyBoundsOptions.outHeight == NO_HGT_WDTH_VALUE))
			return null;
		int originalSize = ( onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) 
								? onlyBoundsOptions.outHeight
								: onlyBoundsOptions.outWidth;
		// The division is between ints, so the ratio is truncated before becoming a double. For
		// example, a 3000x4000 image gives 4000/1024 = 3, so the ratio is 3.0. Images whose larger
		// side is at most 1024 get 1.0.
		double ratio = (originalSize > HGT_WDTH)
				? (originalSize / HGT_WDTH)
				: 1.0;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// Continuing the example, ratio 3.0 gives inSampleSize 2, so the image decodes at about
		// 1500x2000. The larger side can therefore still exceed 1024.
		bitmapOptions.inSampleSize = GetPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true; // optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // optional
		// A new stream is opened because the first one was consumed by the bounds pass.
		input = Acty.getContentResolver().openInputStream(uri);
		Bitmap bitmap2 = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		/**************************************************************************
		 * Objetivo: Obtengo la orientancion de la foto.
		 *************************************************************************/
		Matrix mMatrix = new Matrix();
		// The MediaStore ORIENTATION column holds degrees, which postRotate takes directly. A
		// value of 0 leaves the bitmap unrotated.
		mMatrix.postRotate(GetOrientation(Acty, uri));
		//Rotar la imagen.
		bitmap = Bitmap.createBitmap(bitmap2, 0,
                                   0, bitmap2.getWidth(), bitmap2.getHeight(), mMatrix, false);
		return bitmap;
	}
	
	/****************************************************************************************
	 * Metodo: GetPowerOfTwoForSampleRatio
	 * 
	 * @param ratio
	 * @return k
	 ****************************************************************************************/
	private static int GetPowerOfTwoForSampleRatio(double ratio){
		// Rounds the ratio down to a power of two. For example, 5.0 becomes 4 and 3.0 becomes 2. A
		// ratio below 1 floors to 0, whose highest one bit is 0, so 1 is returned instead.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/****************************************************************************************
	 * Metodo: GetOrientation
	 * 
	 * @param context
	 * @param photoUri
	 * @return cursor.getInt(0) orientacion de la imagen
	 ****************************************************************************************/
	public static int GetOrientation(Context context, Uri photoUri) {
		// Only the ORIENTATION column is asked for. When the query returns no row, the method
		// gives 0, so a picture with no known orientation is not rotated.
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);

		try {
			if (!cursor.moveToFirst()) {
				return 0;
			}
			// Reads the first row's single column, the orientation in degrees.
			return cursor.getInt(0);
		} finally {
			// The cursor is closed on both returns, including the early return for an empty
			// result.
			cursor.close();
		}
	}	

	
	/****************************************************************************************
	 * Metodo: GetRenridexExternalPath
	 * 
	 * @return File path
	 ****************************************************************************************/
	public static File GetRenridexExternalPath(){
		// Output goes to an "Renridex" folder at the root of external storage. If that folder
		// cannot be created, it falls back to the Pictures folder.
		String StrFolderPath = Environment.getExternalStorageDirectory() + File.separator + "Renridex";
		// An existing folder is returned as it is. Creation is tried only when the path does not
		// exist yet.
		File EventsiteStorageDir = new File(StrFolderPath);
		//Utilizo la API legacy para crear el path de salida.
		if (!EventsiteStorageDir.exists()) {
		    if (! EventsiteStorageDir.mkdirs()){
		    	// De lo contrario utilizo la ruta por default..
		    	EventsiteStorageDir = GetRenridexPath();
		    }
		}
		return EventsiteStorageDir;
	}
	
	/****************************************************************************************
	 * Metodo: GetRenridexPath
	 * 
	 * @return File path
	 ****************************************************************************************/
	public static File GetRenridexPath(){
	    // Obtengo el directorio en el cual quiero salvar la imagen.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Renridex");
	    //Creo el directorio si es necesario.
	    if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.i("Renridex", "Error creando directorio de almacenamiento");
			}
		}
		// The File is returned whether or not mkdirs succeeded; a failure is only logged.
		return mediaStorageDir;
	}
	
	/****************************************************************************************
	 * Metodo: GetBitmapRoundedTransformation
	 * 
	 * @param imgVHolder
	 * @return mTransformation
	 ****************************************************************************************/
	public static Transformation GetBitmapRoundedTransformation( final ImageView imgVHolder ){
		Transformation mTransformation = null;
		try{
			// Scales the source to the ImageView's current size and then cuts it to a circle. The
			// width and height are read when Picasso runs transform, so a view with zero size at
			// that moment makes Bitmap.createBitmap throw IllegalArgumentException.
			mTransformation = new Transformation() {
			    @Override
			    public Bitmap transform(Bitmap bmpSource) {
			        Bitmap bmpScaled = GetScaledBitmap(bmpSource, imgVHolder.getWidth(), imgVHolder.getHeight());
			        Bitmap bmpRounded = GetRoundedBitmapShape(bmpScaled, imgVHolder.getWidth(), imgVHolder.getHeight());
			        // Picasso expects the input to be recycled when a different bitmap is
			        // returned. The source is kept only if it is itself the result.
			        if (bmpRounded != bmpSource)
			            bmpSource.recycle();
			        return bmpRounded;
			    }
	
			    @Override
			    public String key() {
			        // The key is a constant, so Picasso's cache treats every instance as the same
			        // transformation whatever the view size.
			        return "transformation" + " desiredWidth";
			    }
			};
		}catch( Exception Ex ){
			Ex.printStackTrace();
			Log.i("Eventsite", "Ex: " + Ex.getMessage());
		}
		return mTransformation;
	}
	

	/****************************************************************************************
	 * Metodo: GetScaledBitmap
	 * @param originalImage
	 * @param width
	 * @param height
	 * @return bmpScaled
	 ****************************************************************************************/
	public static Bitmap GetScaledBitmap(final Bitmap originalImage, final float width, final float height){
	    final float finalWidth = width;
	    final float finalHeight = height;
	 
	    // A new ARGB_8888 bitmap starts fully transparent. Any area the scaled image does not
	    // cover stays transparent.
	    final Bitmap background = Bitmap.createBitmap((int) finalWidth, (int) finalHeight, Bitmap.Config.ARGB_8888);
	 
	    final float originalWidth = originalImage.getWidth();
	    final float originalHeight = originalImage.getHeight();
	 
	    final Canvas canvas = new Canvas(background);
	 
	    // Scales to fit the target width only. The height is then centered by the translation
	    // below, whether it overflows or falls short.
	    final float scale = finalWidth / originalWidth;
	 
	    final float xTranslation = 0.0f;
	    // For example, a 200x400 source into 100x100 gives scale 0.5 and scaled height 200, so y
	    // is (100-200)/2 = -50 and only the middle 100 rows show. A 400x200 source gives scale
	    // 0.25 and height 50, so y is 25 with transparent bands above and below.
	    final float yTranslation = (finalHeight - originalHeight * scale) / 2.0f;
	 
	    final Matrix transformation = new Matrix();
	    transformation.postTranslate(xTranslation, yTranslation);
	    // preScale after postTranslate makes the matrix scale each point first and then translate
	    // it, so the offsets are in target pixels.
	    transformation.preScale(scale, scale);
	 
	    final Paint paint = new Paint();
	    // Bitmap filtering smooths the image when it is scaled down or up.
	    paint.setFilterBitmap(true);
	 
	    canvas.drawBitmap(originalImage, transformation, paint);
	    return background;
	}
	/****************************************************************************************
	 * Metodo: GetRoundedBitmapShape
	 * @param scaleBitmapImage
	 * @param targetWidth
	 * @param targetHeight
	 * @return targetBitmap
	 ****************************************************************************************/
	public static Bitmap GetRoundedBitmapShape(Bitmap scaleBitmapImage, int targetWidth, int targetHeight){
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
	                        targetHeight,Bitmap.Config.ARGB_8888);

	    Canvas cCanvas = new Canvas(targetBitmap);
	    Paint pPaint = new Paint();
	    Rect rRect = new Rect(0, 0, targetWidth ,    targetHeight);

	    pPaint.setAntiAlias(true);
	    // Clears the target to fully transparent so that everything outside the circle stays
	    // see-through.
	    cCanvas.drawARGB(0, 0, 0, 0);
	    pPaint.setColor(0xFF424242);
	    // The radius uses the width only. For a square 120x120 target that is a circle at (60,60)
	    // with radius 60; with a height smaller than the width, the circle is cut at the top and
	    // bottom.
	    cCanvas.drawCircle(targetWidth / 2, targetHeight / 2,
	                        targetWidth / 2, pPaint);
	    // With SRC_IN, the bitmap is drawn only where the circle was painted, so the circle works
	    // purely as a mask and its colour never shows.
	    pPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    // The same rect is used as source and destination, so the bitmap is copied 1:1 from its
	    // top-left corner. This matches when it was scaled to the target size first, as
	    // GetBitmapRoundedTransformation does.
	    cCanvas.drawBitmap(scaleBitmapImage, rRect, rRect, pPaint);
	    
	    return targetBitmap;
	}

}
