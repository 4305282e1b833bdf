/*
 * Shows the result of a pushed order update: restaurant, order id, customer name and logo with a
 * confirmation message. It switches to cancellation texts when the status is "2". Back navigation
 * starts MainActivity.
 */
package com.renridex;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class PendingActivity extends Activity {
	RenridexDbHelper db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending);
		db = new RenridexDbHelper(this);
		// Reads the extras put by the push receiver; status must be present because it is compared
		// below.
		Bundle extras = getIntent().getExtras();	
		String status = extras.getString("status");
		String idPedido = extras.getString("idPedido");
		String nombre = extras.getString("nombre");
		String tiempo = extras.getString("tiempo");
		String restaurant = extras.getString("restaurant");
		String logo = extras.getString("logo");
		TextView textRestaurant = (TextView) findViewById(R.id.nombreRestaurant);
		TextView textIdPedido = (TextView) findViewById(R.id.idPedido);
		TextView textNombre = (TextView) findViewById(R.id.nombreCliente);
		TextView textTexto = (TextView) findViewById(R.id.textoPedido);
		ImageView imgLogo = (ImageView)findViewById(R.id.imageView2);
		
		textRestaurant.setText(restaurant);
		textIdPedido.setText(idPedido);
		textNombre.setText(nombre);
		// For tiempo "30" the message ends "en 30 min aprox."; pushes with a status other than "1"
		// arrive with tiempo "0".
		textTexto.setText("Tu pedido ha sido confirmado y llegar\u00e1 en "+tiempo+" min aprox.");
		Picasso.with(getApplicationContext())
		.load(logo)
		.into(imgLogo);
		
		// Status "2" overwrites the title and message with the cancellation text naming the
		// restaurant; any other status keeps the confirmation.
		if(status.equals("2")){
			textRestaurant.setText("Pedido Cancelado");
			textIdPedido.setText(idPedido);
			textNombre.setText(nombre);
			textTexto.setText("Tu pedido  fue cancelado por el restaurante "+restaurant+".");	
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is started and this activity is finished,
		// so back always lands on the main screen.
		Intent intMain = new Intent(this, MainActivity.class);
		startActivity(intMain);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pending, menu);
		return true;
	}

}
