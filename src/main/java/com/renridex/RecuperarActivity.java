package com.renridex;

import Model.CustomButton;
import Model.CustomEditText;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Asks the server to send a password recovery email, then returns to LoginActivity.
 */
public class RecuperarActivity extends Activity {

	private CustomButton recuperarBtn;	
	private CustomEditText email;
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recuperar);
		
		recuperarBtn = (CustomButton) findViewById(R.id.recuperarBtn);
		email = (CustomEditText) findViewById(R.id.email);
		
		Log.e("RecuperarActivity", "onCreate");
		
		recuperarBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (isEmail() == true)
				{					
					Log.e("recuperarBtn.setOnClickListener", "onClick + isEmail");
					recuperar();
				}
			}
			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recuperar, menu);
		return true;
	}
	
	/**
	 * Returns true only when the whole text matches Patterns.EMAIL_ADDRESS. An empty or malformed
	 * address shows a toast and returns false.
	 */
	public final boolean isEmail() {
		boolean valid = false;
		
		if (email.getText().length() == 0 || email == null) {
			Toast toast = Toast.makeText(context,
					"Escriba su email", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			//comprobar si es un correo válido
			boolean emailValidator = Patterns.EMAIL_ADDRESS
					.matcher(email.getText()).matches();

			if (!emailValidator) {
				Toast toast = Toast.makeText(context,
						"Email inválido", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				valid = true;
			}
		}

		return valid;
	}
	
	public void recuperar() {

		// The field and button stay disabled while the request runs. They are re-enabled only on
		// failure; on success the user is sent to login.
		email.setEnabled(false);
		recuperarBtn.setEnabled(false);

		RequestParams params = new RequestParams();
		params.put("tp", "10104"); // tipo para enviar un correo de recuperación para el usuario
		params.put("movil", "1");
		params.put("email", email.getText().toString());
		params.put("apikey", Global.get_api_key());

		AsyncHttpClient recuperar = new AsyncHttpClient();
		recuperar.post(Global.get_webservice(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(
								statusCode, headers, responseBody, error);
						email.setEnabled(true);
						recuperarBtn.setEnabled(true);

						// Every failure shows this message, including network errors.
						Toast toast = Toast.makeText(context,
								"El de Correo Electrónico no es válido", Toast.LENGTH_SHORT);
						toast.show();

					}

					@Override
					public void onSuccess(String response) {
						Toast toast = Toast.makeText(RecuperarActivity.this,
								"Se envió un correo electrónico con instrucciones para la recuperación de su contraseña", Toast.LENGTH_SHORT);
						toast.show();
						
						// CLEAR_TOP removes activities above an existing LoginActivity, so
						// returning does not stack a new login screen.
						Intent inLogin = new Intent(RecuperarActivity.this, LoginActivity.class);
						inLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP); // para limpiar el registro de intent anterior y no se repitan en el backstack
						startActivity(inLogin);
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen first. Login is then started with the same
		// flags as after a successful request.
		super.onBackPressed();
		Log.e("RecuperarActividad", "onBackPressed");
		
		Intent inLogin = new Intent(RecuperarActivity.this, LoginActivity.class);
		inLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP); // para limpiar el registro de intent anterior y no se repitan en el backstack
		startActivity(inLogin);
	}

}
