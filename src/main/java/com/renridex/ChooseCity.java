/*
 * Lets the user pick a city (a "big city" area) from the local database before entering the app.
 * Continuing or pressing back checks that a real city is selected. It then moves the device's
 * Parse push subscriptions from the previous area to the new one, stores the area as "idArea" in
 * the "Login" preferences and opens MainActivity, finishing this screen.
 */
package com.renridex;

import Adapter.CityAdapter;

import Model.BigCiudad;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.List;

public class ChooseCity extends Activity {

    private CityAdapter cityAdapter;
    private List<BigCiudad> LsCiudades;
    private Spinner spCitys;
    private LinearLayout btnNext;
    private RenridexDbHelper AppDb;
    private User usuario;


    public static final String PREFS_NAME = "Login";
    private static final String PREF_LOGIN = "isLoged";
    private SharedPreferences ShPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        getActionBar().hide();

        AppDb = new RenridexDbHelper(this);
        ShPreferences = getSharedPreferences(PREFS_NAME, 0);

        // The user is read from the same preferences; its id forms part of the per-user push
        // channel names.
        usuario = new User(ShPreferences);

        // The spinner and OnCloseActivity index this same list, so a spinner position maps
        // directly to a BigCiudad.
        LsCiudades = AppDb.obtenerBigCiudades();

        cityAdapter = new CityAdapter(this, R.layout.ly_choose_city_item, LsCiudades);

        spCitys = (Spinner) findViewById(R.id.spCitys);
        spCitys.setAdapter(cityAdapter);

        btnNext = (LinearLayout) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnCloseActivity();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back goes on as "Continuar" does: the screen stays open until a city is chosen.
        OnCloseActivity();
    }

    public void OnCloseActivity(){
        BigCiudad sBigCity = LsCiudades.get(spCitys.getSelectedItemPosition());
        // Id "-1" is treated as the not-a-city entry, and choosing it keeps the user on this
        // screen.
        if(sBigCity.getId().equals("-1")){
            Toast.makeText(this, "Debe seleccionar una ciudad", Toast.LENGTH_SHORT).show();
        }else{
            final String selectedBigCity = String.valueOf(sBigCity.getId());

            // The old channels must be left before idArea is overwritten below, since their names
            // come from the stored value. On first run the value is empty and nothing is
            // unsubscribed.
            if(!ShPreferences.getString("idArea", "").equals("")){
                ParsePush.unsubscribeInBackground("area_" + ShPreferences.getString("idArea", ""));
                ParsePush.unsubscribeInBackground("user_" + usuario.getId().toString() + "_" + ShPreferences.getString("idArea", ""));
            }

            // commit() writes synchronously, so MainActivity and its fragments read the new area
            // when they start.
            ShPreferences.edit().putString("idArea", selectedBigCity).commit();

            // Subscribes to the area-wide channel and a per-user channel for that area, such as
            // "area_5" and "user_42_5". Failures are not reported; success is only logged.
            ParsePush.subscribeInBackground("area_" + selectedBigCity, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.i("Renridex", "Usuario subscrito a canal: area_" + selectedBigCity);
                    }
                }
            });
            ParsePush.subscribeInBackground("user_" + usuario.getId().toString() + "_" + selectedBigCity, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.i("Renridex", "Usuario subscrito a canal: user_" + usuario.getId().toString() + "_" + selectedBigCity);
                    }
                }
            });


            Intent intMain = new Intent(this, MainActivity.class);
            startActivity(intMain);
            finish();
        }
    }

}
