/*
 * Runs the sign-up screen, where an email form and a Facebook login button both end in a POST to
 * the shared web service. A good reply fills the User built on the "Login" preferences, sets the
 * logged-in flag and opens MainActivity. The form path goes from validUserInfo to registrar, which
 * sends a createSession ID, then to its reply handler. The Facebook path goes from the LoginButton
 * callback to the profile tracker's Graph me request, then to signUpConFacebook. Both paths show
 * the shared loading dialog and disable or hide their controls while a request is out, and their
 * failure branches undo that.
 */
package com.renridex;

import Model.CustomButton;
import Model.CustomEditText;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarActivity extends Activity {
	/**
	 * Preferences file handed to User's constructor; it also receives the login flag and the
	 * user_id saved after a push subscription.
	 */
	public static final String PREFS_NAME = "Login";
	private SharedPreferences ShPreferences;
	/**
	 * Key of the boolean set to true when either sign-up reply is parsed, just before MainActivity
	 * opens.
	 */
	private static final String PREF_LOGIN = "isLoged";
	/**
	 * One generator shared by both session builders; each call of randomSessionBytes feeds its
	 * output into the digest, so two IDs built in the same second still differ.
	 */
	private static final SecureRandom SESSION_RANDOM = new SecureRandom();
	private RenridexDbHelper db;
	private User usuario;

	/**
	 * Loading dialog shown while a Facebook login or a sign-up POST is in progress; the handlers
	 * that end a flow dismiss it.
	 */
	private Dialog alertDialog;
	private ImageView rocketImage;
	private CustomButton loginBtn;
	private CustomButton registrarBtn;
	private CustomEditText loginTxt;
	private CustomEditText loginPwd;
	private CustomEditText nombre;
	private CustomEditText apellido;

	private Typeface RalewayBold;
	private CallbackManager mCallbackManager;
	private LoginButton mBtnLoginFB;
	private AccessTokenTracker mTokenTracker;
	private ProfileTracker mProfileTracker;

	/**
	 * Success posts nothing itself: the new profile reaches the tracker from setupProfileTracker,
	 * which fetches the Graph user and calls signUpConFacebook. Cancel and error dismiss the
	 * dialog and show the button again, because its click listener hid it.
	 */
	private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			loginResult.getAccessToken();
			Profile cProfile = Profile.getCurrentProfile();
			if (cProfile == null) {
				Log.d("Renridex", "Opss... algo se ha perido, lo sentimos.");
			}
			mBtnLoginFB.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCancel() {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			mBtnLoginFB.setVisibility(View.VISIBLE);
			Log.d("Renridex", "onCancel");
		}

		@Override
		public void onError(FacebookException FBEx) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			mBtnLoginFB.setVisibility(View.VISIBLE);
			Log.d("Renridex", "onError " + FBEx.getMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrar);
		RalewayBold = Typeface.createFromAsset(getAssets(), "Raleway-Bold.ttf");
		db = new RenridexDbHelper(this);
		ShPreferences = getSharedPreferences(PREFS_NAME, 0);
		usuario = new User(ShPreferences);

		// The loading layout is inflated on its own so the dialog can hold it and the loader
		// image's animation can be started when the dialog shows.
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customDialog = mInflater.inflate(R.layout.loading, null);
		rocketImage = (ImageView) customDialog.findViewById(R.id.loader);

		alertDialog = new Dialog(this);
		// The title is removed and the background made transparent so only the loading layout is
		// visible.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		alertDialog.setContentView(customDialog);

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The cast needs the loader's background in the loading layout to be an
				// AnimationDrawable; it starts every time the dialog shows.
				AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage
						.getBackground();
				rocketAnimation.start();
			}
		});

		// The callback manager must exist before setUpFacebookButton registers with it and before
		// onActivityResult forwards results to it.
		mCallbackManager = CallbackManager.Factory.create();
		setupTokenTracker();
		setupProfileTracker();
		mTokenTracker.startTracking();
		mProfileTracker.startTracking();

		loginBtn = (CustomButton) findViewById(R.id.loginBtn);
		registrarBtn = (CustomButton) findViewById(R.id.registroBtn);
		loginTxt = (CustomEditText)findViewById(R.id.loginTxt);
		loginPwd = (CustomEditText)findViewById(R.id.loginPwd);
		nombre = (CustomEditText) findViewById(R.id.nombre);
		apellido = (CustomEditText) findViewById(R.id.apellido);

		registrarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed check leaves the dialog hidden; registrar disables the form until its
				// reply arrives.
				if(validUserInfo()){					
					alertDialog.show();
					registrar();
				}
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inLogin = new Intent(RegistrarActivity.this, LoginActivity.class);
				// CLEAR_TOP together with finish removes this screen, so going back does not
				// return to it.
				inLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inLogin);
				finish();
			}
		});

		// Called last because it uses mCallbackManager and RalewayBold, which are set above.
		setUpFacebookButton();

	}

	private void setUpFacebookButton() {
		mBtnLoginFB = (LoginButton) findViewById(R.id.facebook);
		// Removes the default drawables so the fb_login background is the only image on the
		// button.
		mBtnLoginFB.setCompoundDrawables(null, null, null, null);
		mBtnLoginFB.setBackgroundResource(R.drawable.fb_login);
		// Login asks for the friend list and email read permissions.
		mBtnLoginFB.setReadPermissions(Arrays.asList("user_friends", "email"));
		mBtnLoginFB.registerCallback(mCallbackManager, mFacebookCallback);

		mBtnLoginFB.setTypeface(RalewayBold);
		// On tap the button hides and the loading dialog shows; the Facebook callback, the
		// trackers and signUpConFacebook's error path make it visible again.
		mBtnLoginFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnLoginFB.setVisibility(View.INVISIBLE);
				alertDialog.show();
			}
		});

		mBtnLoginFB.setVisibility(View.VISIBLE);
	}

	/**
	 * Only a null token is handled here, showing the button again; a new token is handled through
	 * the profile tracker.
	 */
	private void setupTokenTracker() {
		mTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if (currentAccessToken == null) {
					mBtnLoginFB.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * A non-null new profile starts the Graph me request and, if the response has no error,
	 * signUpConFacebook with the current token; a null profile resets the button and the dialog.
	 */
	private void setupProfileTracker() {
		mProfileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oProfile,
					final Profile cProfile) {
				if (cProfile != null) {
					// Read once and captured so the callback sends the same token the request
					// used.
					final AccessToken accessToken = AccessToken
							.getCurrentAccessToken();

					// The profile change comes on the main thread, so the request runs
					// asynchronously and its callback comes back there.
					GraphRequest GPRequest = GraphRequest.newMeRequest(
							accessToken,
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject Json,
										GraphResponse GPResponse) {
									if (GPResponse.getError() != null) {
										Log.i("Renridex", "GPError: "
												+ GPResponse.getError()
														.toString());
									} else {
										signUpConFacebook(accessToken.getToken().toString());
									}
								}
							});
					GPRequest.executeAsync();
				} else {
					mBtnLoginFB.setVisibility(View.VISIBLE);
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The LoginButton callback only runs once the Facebook login result is forwarded here.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The isTracking checks keep a tracker from starting twice, since onCreate already started
		// both before the first onResume.
		if ((mTokenTracker != null) && (!mTokenTracker.isTracking())) {
			mTokenTracker.startTracking();
		}
		if ((mProfileTracker != null) && (!mProfileTracker.isTracking())) {
			mProfileTracker.startTracking();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopped in onStop and restarted in onResume, so profile changes are not handled while
		// the screen is hidden.
		if (mTokenTracker != null) {
			mTokenTracker.stopTracking();
		}
		if (mProfileTracker != null) {
			mProfileTracker.stopTracking();
		}
	}

	/**
	 * Returns false with a toast when any of the four fields is empty or the password is shorter
	 * than 5 characters, so "abcd" (4) fails and "abcde" passes. Each false path re-enables the
	 * fields and the button so the user can correct the form.
	 */
	public boolean validUserInfo(){
		if(loginTxt.length() == 0 || loginPwd.length() == 0 || nombre.length() == 0 || apellido.length() == 0){
			Toast t = Toast.makeText(this, "Complete el formulario", Toast.LENGTH_SHORT);
			loginTxt.setEnabled(true);
			loginPwd.setEnabled(true);
			nombre.setEnabled(true);
			apellido.setEnabled(true);
			registrarBtn.setEnabled(true);
			t.show();
			return false;
		}else{
			if(loginPwd.length()<5){
				loginTxt.setEnabled(true);
				loginPwd.setEnabled(true);
				nombre.setEnabled(true);
				apellido.setEnabled(true);
				registrarBtn.setEnabled(true);
				Toast.makeText(this, "La contraseña debe tener un mínimo de 5 caracteres", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
	}

	/**
	 * Concatenates "facebookuser" with year, month, day, hour, minute and second without
	 * separators, then hashes it with MD5 together with 32 random bytes. Calendar.MONTH counts
	 * from 0. If MD5 is unavailable, the stack trace is printed and sessID keeps its initial
	 * value.
	 */
	public String createSessionFacebook(){
		Calendar c = Calendar.getInstance();
		String codigo = "facebookuser" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH) + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND);
		MessageDigest m;
		String sessID = "";
		try {			
			m = MessageDigest.getInstance("MD5");
			m.update(codigo.getBytes());
			m.update(randomSessionBytes());
			byte[] digest = m.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<digest.length;i++) {
				// Integer.toHexString does not pad, so byte 0x0A gives "a" while 0xFF gives "ff";
				// the 16 digest bytes therefore yield an ID of 16 to 32 characters.
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			sessID = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sessID;
	}
	
	/**
	 * Disables the form first so another tap cannot send a second POST while this one is out; each
	 * error branch below re-enables it.
	 */
	public void registrar(){
		loginTxt.setEnabled(false);
		loginPwd.setEnabled(false);
		nombre.setEnabled(false);
		apellido.setEnabled(false);
		registrarBtn.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("tp", "10100");
		params.put("name", nombre.getText().toString());
		params.put("email", loginTxt.getText().toString());
		params.put("lastname", apellido.getText().toString());
		params.put("password", loginPwd.getText().toString());
		params.put("movil", "1");
		params.put("_key",Global.get_key());
		// A new session ID for each attempt, built from the email typed in loginTxt.
		params.put("_session",createSession());
		params.put("apikey", Global.get_api_key());
		AsyncHttpClient registrar = new AsyncHttpClient();
		registrar.post(Global.get_webservice(),params, new AsyncHttpResponseHandler() {			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// A transport or HTTP failure re-enables the form and shows the invalid-data
				// toast.
				super.onFailure(statusCode, headers, responseBody, throwable);
				loginTxt.setEnabled(true);
				loginPwd.setEnabled(true);
				nombre.setEnabled(true);
				apellido.setEnabled(true);
				registrarBtn.setEnabled(true);				
				Toast.makeText(RegistrarActivity.this, "Datos inválidos", Toast.LENGTH_SHORT).show();
				alertDialog.dismiss();
			}
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject respuesta = new JSONObject(response);

					// The reply must hold a _user object; if it does not, getJSONObject throws and
					// the error-code branch below runs.
					JSONObject msgUsuarioRegistrado = respuesta
							.getJSONObject("_user");
					try {
						// A missing locat_default is ignored here, but the read further down still
						// throws for it.
						msgUsuarioRegistrado.getString("locat_default");
					} catch (JSONException e) {

					}
					// A missing field throws JSONException to the outer catch, before the login
					// flag is set and MainActivity opens.
					try {

						usuario.setId(msgUsuarioRegistrado.getString("id"));
						usuario.setNombre(msgUsuarioRegistrado
								.getString("name"));
						usuario.setApellido(msgUsuarioRegistrado
								.getString("lastname"));
						// The photo URL is "http:" followed by display.prefix and then
						// display.t03.
						usuario.setFoto("http:"
								+ msgUsuarioRegistrado.getJSONObject("display")
										.getString("prefix")
								+ msgUsuarioRegistrado.getJSONObject("display")
										.getString("t03"));

						usuario.setCorreo(msgUsuarioRegistrado
								.getString("email"));
						usuario.setLocat_default(msgUsuarioRegistrado.getString("locat_default"));
						usuario.setToken_a(msgUsuarioRegistrado
								.getString("_token_a"));
						usuario.setToken_b(msgUsuarioRegistrado
								.getString("_token_b"));

						usuario.setSession(msgUsuarioRegistrado
								.getString("_session"));
						
						final String user_id = msgUsuarioRegistrado.getString("id");
						
						// Subscribes in the background to the channel "user_" plus the id, and
						// saves user_id only if that succeeds; the flag and MainActivity below do
						// not wait for it.
						ParsePush.subscribeInBackground("user_"+user_id, new SaveCallback() {
						    @Override
						    public void done(ParseException PEx) {
						        if (PEx == null) {
						   	     	ShPreferences.edit().putString("user_id", user_id).commit();
						        }
						    }
						});
						

					} catch (RuntimeException e) {

					}
					
					// Set even when a setter or the subscription call threw a RuntimeException
					// above, since that catch swallows it.
					ShPreferences.edit().putBoolean(PREF_LOGIN, true).commit();
					
					Intent inMain = new Intent(RegistrarActivity.this, MainActivity.class);
         		   	inMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         		   	startActivity(inMain);
         		   	finish();
					// The dialog is dismissed after finish, and an IllegalArgumentException from
					// dismiss is caught and ignored.
					try{
						alertDialog.dismiss();
					}catch(IllegalArgumentException e){

					}
							
				} catch (JSONException e) {
					// Reached when the reply is not JSON or lacks a field from _user; the same
					// response text is then parsed again for an error code.
					e.printStackTrace();
					
					try {
						// Error replies carry an "err" code: "20" means the email is already in
						// use and "1" means a malformed email. Any other code, no code or a reply
						// that is not JSON gets the general message in the catch below.
						JSONObject errorJSON = new JSONObject(response);
						String error = errorJSON.getString("err");
						if (error.equals("20")) {
							Toast.makeText(RegistrarActivity.this, "El correo está actualmente en uso", Toast.LENGTH_SHORT).show();
							alertDialog.dismiss();
							loginTxt.setEnabled(true);
							loginPwd.setEnabled(true);
							nombre.setEnabled(true);
							apellido.setEnabled(true);
							registrarBtn.setEnabled(true);
						} else if (error.equals("1")) {
							Toast.makeText(RegistrarActivity.this, "El fomato del correo no es válido", Toast.LENGTH_SHORT).show();
							alertDialog.dismiss();
							loginTxt.setEnabled(true);
							loginPwd.setEnabled(true);
							nombre.setEnabled(true);
							apellido.setEnabled(true);
							registrarBtn.setEnabled(true);
						} else {
							throw new JSONException("err " + error);
						}
					} catch (JSONException e1) {
						Toast.makeText(RegistrarActivity.this, "No se pudo completar el registro", Toast.LENGTH_SHORT).show();
						alertDialog.dismiss();
						loginTxt.setEnabled(true);
						loginPwd.setEnabled(true);
						nombre.setEnabled(true);
						apellido.setEnabled(true);
						registrarBtn.setEnabled(true);
					}
				}
			}
		});
	}
	
	/**
	 * Works like createSessionFacebook, but uses the email text in place of the "facebookuser"
	 * prefix, so the same unpadded hex gives 16 to 32 characters.
	 */
	public String createSession(){
		Calendar c = Calendar.getInstance();
		String codigo = loginTxt.getText().toString() + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH) + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND);
		MessageDigest m;
		String sessID = "";
		try {			
			m = MessageDigest.getInstance("MD5");
			m.update(codigo.getBytes());
			m.update(randomSessionBytes());
			byte[] digest = m.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<digest.length;i++) {
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			sessID = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sessID;
	}
	
	/**
	 * Returns 32 new random bytes on each call, used as extra digest input.
	 */
	private static byte[] randomSessionBytes() {
		byte[] bytes = new byte[32];
		SESSION_RANDOM.nextBytes(bytes);
		return bytes;
	}
	
	/**
	 * Posts the Facebook access token. Unlike registrar, it disables no fields, makes no push
	 * subscription, and a missing field, including locat_default, goes straight to the catch.
	 */
	public void signUpConFacebook(String token){
		RequestParams params = new RequestParams();
		params.put("tp", "10107");
		params.put("token", token);
		params.put("_session", createSessionFacebook());
		params.put("user", "1");
		params.put("movil", "1");	
		params.put("_key",Global.get_key());
		params.put("_session",createSessionFacebook());
		params.put("apikey", Global.get_api_key());
		AsyncHttpClient registrar = new AsyncHttpClient();
		registrar.post(Global.get_webservice(),params, new AsyncHttpResponseHandler() {			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				super.onFailure(statusCode, headers, responseBody, throwable);
				Toast.makeText(RegistrarActivity.this, "Datos inválidos", Toast.LENGTH_SHORT).show();
				// Dismisses the dialog but leaves the Facebook button hidden, as its click
				// listener set it.
				alertDialog.dismiss();
			}
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject respuesta = new JSONObject(response);

					JSONObject msgUsuarioRegistrado = respuesta.getJSONObject("_user");
					try{
						msgUsuarioRegistrado.getString("locat_default");
					}catch(JSONException e){

					}

					usuario.setId(msgUsuarioRegistrado.getString("id"));
					usuario.setNombre(msgUsuarioRegistrado.getString("name"));
					usuario.setApellido(msgUsuarioRegistrado.getString("lastname"));
					usuario.setFoto("http:"+msgUsuarioRegistrado.getJSONObject("display").getString("prefix")+msgUsuarioRegistrado.getJSONObject("display").getString("t03"));
					usuario.setCorreo(msgUsuarioRegistrado.getString("email"));
					usuario.setLocat_default(msgUsuarioRegistrado.getString("locat_default"));
					usuario.setToken_a(msgUsuarioRegistrado.getString("_token_a"));
					usuario.setToken_b(msgUsuarioRegistrado.getString("_token_b"));
					usuario.setSession(msgUsuarioRegistrado.getString("_session"));
					// Reached only after every field above was read, so the flag is never set for
					// a partial reply.
					ShPreferences.edit().putBoolean(PREF_LOGIN, true).commit();
					Intent inMain = new Intent(RegistrarActivity.this, MainActivity.class);
					inMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         		   	startActivity(inMain);
					// Here the dialog is dismissed before finish, and only if it is still showing.
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistrarActivity.this, "No se pudo completar el registro", Toast.LENGTH_SHORT).show();
					alertDialog.dismiss();
					// Shows the Facebook button again after its click listener hid it, so the user
					// can retry.
					mBtnLoginFB.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
