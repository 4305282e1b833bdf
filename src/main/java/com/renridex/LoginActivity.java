/*
 * The form sends the typed email and password, with a fresh random session id, to Global's web
 * service. While the request runs, a transparent loading dialog stays on screen. A reply holding
 * _user is copied into User, which writes each value straight into the "Login" preferences. The
 * flag is then committed, the phone subscribes to a per-user push channel, and the screen hands
 * over to ChooseCity or MainActivity. Any other reply only shows a toast and leaves the form
 * filled in.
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen. It reloads the cities, skips to MainActivity when a session is stored, and
 * otherwise logs in with email and password (tp 10102), storing the user as RegistrarActivity does.
 */
public class LoginActivity extends Activity {
	/**
	 * Name of the preferences file that User reads and writes. The tests open the same file by
	 * this name.
	 */
	public static final String PREFS_NAME = "Login";
	/**
	 * Set only after a successful login reply. onCreate also requires a non-empty session, so once
	 * CleanUser removes "session" the form shows again even though this flag stays true.
	 */
	private static final String PREF_LOGIN = "isLoged";
	private SharedPreferences ShPreferences;
	private User usuario;

	private Dialog alertDialog;
	private ImageView rocketImage;
	private CustomEditText loginTxt;
	private CustomEditText loginPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the session check, so the cities are reloaded on every start, including when
		// the form is skipped.
		Global.cargarCiudades(new RenridexDbHelper(this));
		ShPreferences = getSharedPreferences(PREFS_NAME, 0);
		usuario = new User(ShPreferences);

		if (ShPreferences.getBoolean(PREF_LOGIN, false) && !usuario.getSession().equals("")) {
			abrir(MainActivity.class);
			// Returning here stops setContentView and the findViewById calls below from running on
			// an activity that is already finishing.
			return;
		}
		setContentView(R.layout.activity_login);

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the Dialog becomes its parent in setContentView.
		View customDialog = mInflater.inflate(R.layout.loading, null);
		rocketImage = (ImageView) customDialog.findViewById(R.id.loader);

		alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		alertDialog.setContentView(customDialog);
		// The loader's background must be an AnimationDrawable, or the cast in onShow throws
		// ClassCastException. The animation starts only once the dialog is visible.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((AnimationDrawable) rocketImage.getBackground()).start();
			}
		});

		loginTxt = (CustomEditText) findViewById(R.id.loginTxt);
		loginPwd = (CustomEditText) findViewById(R.id.loginPwd);

		((CustomButton) findViewById(R.id.loginBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only empty fields are refused; there is no trimming, so a field holding only
				// spaces is sent as is.
				if (loginTxt.length() == 0 || loginPwd.length() == 0) {
					Toast.makeText(LoginActivity.this, "Complete el formulario", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is shown before the request starts and is dismissed first thing
					// in both callbacks, so every outcome removes it.
					alertDialog.show();
					login();
				}
			}
		});

		// RegistrarActivity and RecuperarActivity start this screen again when they are left.
		findViewById(R.id.registroLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistrarActivity.class));
				finish();
			}
		});
		findViewById(R.id.recuperarLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RecuperarActivity.class));
				finish();
			}
		});
	}

	private void abrir(Class<? extends Activity> destino) {
		Intent intent = new Intent(this, destino);
		// CLEAR_TOP together with finish() keeps this screen off the back stack, so Back from the
		// next screen does not return to the form.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void login() {
		RequestParams params = new RequestParams();
		// tp selects the server operation, and 10102 is the login one. The server's reply shape,
		// with _user or err, is handled in onSuccess.
		params.put("tp", "10102");
		params.put("email", loginTxt.getText().toString());
		params.put("password", loginPwd.getText().toString());
		params.put("movil", "1");
		params.put("_key", Global.get_key());
		// A random hex id of up to 32 digits, like RegistrarActivity.createSession makes.
		params.put("_session", new BigInteger(128, new SecureRandom()).toString(16));
		params.put("apikey", Global.get_api_key());
		AsyncHttpClient login = new AsyncHttpClient();
		// loopj runs the request off the main thread and delivers these callbacks back on it, so
		// the toasts and the dialog can be touched directly.
		login.post(Global.get_webservice(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// Every HTTP error or network failure ends here with the same "Datos inválidos"
				// toast, whatever the status code.
				super.onFailure(statusCode, headers, responseBody, throwable);
				alertDialog.dismiss();
				Toast.makeText(LoginActivity.this, "Datos inválidos", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				alertDialog.dismiss();
				try {
					JSONObject respuesta = new JSONObject(response);
					if (respuesta.has("_user")) {
						JSONObject user = respuesta.getJSONObject("_user");
						// Each setter writes through immediately. If a later getString finds a key
						// missing, it throws, leaving the earlier fields stored while isLoged
						// stays false. For example, a reply lacking "email" keeps id, name,
						// lastname and photo but lands in the catch toast.
						usuario.setId(user.getString("id"));
						usuario.setNombre(user.getString("name"));
						usuario.setApellido(user.getString("lastname"));
						// The photo URL is "http:" joined to prefix and t03 with no separator
						// added, so any slashes must already be in those values.
						usuario.setFoto("http:" + user.getJSONObject("display").getString("prefix")
								+ user.getJSONObject("display").getString("t03"));
						usuario.setCorreo(user.getString("email"));
						usuario.setLocat_default(user.getString("locat_default"));
						usuario.setToken_a(user.getString("_token_a"));
						usuario.setToken_b(user.getString("_token_b"));
						usuario.setSession(user.getString("_session"));

						// Copied into a final local so the Parse callback can use it after this
						// method returns.
						final String user_id = user.getString("id");
						// Subscribes to the push channel "user_" plus the id. The same "user_id"
						// key is rewritten only when the subscription succeeds; on failure it
						// still holds the value setId stored.
						ParsePush.subscribeInBackground("user_" + user_id, new SaveCallback() {
							@Override
							public void done(ParseException PEx) {
								if (PEx == null) {
									ShPreferences.edit().putString("user_id", user_id).commit();
								}
							}
						});
						// commit() writes synchronously, so the flag is on disk before the next
						// activity reads the preferences.
						ShPreferences.edit().putBoolean(PREF_LOGIN, true).commit();

						// No stored area sends the user to choose a city first. For example,
						// idArea "1" opens MainActivity, while a missing idArea opens ChooseCity.
						abrir(ShPreferences.getString("idArea", "").equals("") ? ChooseCity.class : MainActivity.class);
					} else if (respuesta.optString("err").equals("2")) {
						Toast.makeText(LoginActivity.this, "Correo o contraseña incorrectos", Toast.LENGTH_SHORT).show();
					} else if (respuesta.optString("err").equals("1")) {
						Toast.makeText(LoginActivity.this, "El fomato del correo no es válido", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "No se pudo iniciar sesión", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "No se pudo iniciar sesión", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
