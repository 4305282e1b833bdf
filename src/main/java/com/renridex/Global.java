/*
 * Holds app-wide state as public static fields with plain getters and setters, so any code in the
 * app can read or replace a value another part set, with the last write winning and no locking.
 * Beside that state it offers helpers that write and read PNG bitmaps in the app's private file
 * storage, a city download that rebuilds two local tables from a web service reply, and a lookup
 * of the installed version code. The file and network helpers report trouble by logging and
 * returning null, false or nothing rather than throwing, so callers must check results themselves.
 */
package com.renridex;

import Model.Ciudad;
import Model.Sucursal;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {

    /**
     * The strings start empty rather than null, so they can be read before any setter runs, while
     * sucursal and ciudades start null and need a null check.
     */
    public static String datos_name = "", busqueda = "", logo_rest = "", slug_rest = "";
    public static Sucursal sucursal = null;
    public static boolean estodos = false;
    public static boolean Subcategory = false;
    public static String new_SubCategory = "", new_Category = "", new_Dato = "";
    public static String cFragment;
    /**
     * bannerCount has a getter and setter, but bannerTotal is written only through setTotal and
     * has no getter here, so readers use the field directly.
     */
    public static int bannerCount = 0, bannerTotal = 0;
    public static ArrayList<Ciudad> ciudades = null;


    /**
     * _key stays empty until set_key runs, while the API key and web service address are the
     * values cargarCiudades sends its request with.
     */
    public static String _key = "", _api_key = "YOUR_API_KEY", _webservice = "http://op.foodapp.example/api";

    public static String get_key(){
        return _key;
    }
    public static String get_api_key(){
        return _api_key;
    }
    public static String get_webservice(){
        return _webservice;
    }

    public static String getCFragment() {
        return cFragment;
    }

    public static void setCFragment(String CF) {
        cFragment = CF;
    }

    public static String getNew_Dato() {
        return new_Dato;
    }

    public static void setNew_Dato(String new_Dato) {
        Global.new_Dato = new_Dato;
    }

    public static String getNew_SubCategory() {
        return new_SubCategory;
    }

    public static void setNew_SubCategory(String new_SubCategory) {
        Global.new_SubCategory = new_SubCategory;
    }

    public static String getNew_Category() {
        return new_Category;
    }

    public static void setNew_Category(String new_Category) {
        Global.new_Category = new_Category;
    }

    public static int getBannerCount() {
        return bannerCount;
    }

    public static void setBannerCount(int bannerCount) {
        Global.bannerCount = bannerCount;
    }

    public static void set_key(String _key_) {
        _key = _key_;
    }

    public static boolean isEstodos() {return estodos;}

    public static boolean isSubcategory() {
        return Subcategory;
    }

    public static void setSubcategory(boolean subcategory) {
        Subcategory = subcategory;
    }

    public static void setEstodos(boolean estodos) {Global.estodos = estodos;}


    public static String getBusqueda() {return busqueda;}

    public static void setBusqueda(String busqueda) {Global.busqueda = busqueda;}

    public static String getLogo_rest() {
        return logo_rest;
    }

    public static void setLogo_rest(String logo_rest) {
        Global.logo_rest = logo_rest;
    }

    public static String getSlug_rest() {
        return slug_rest;
    }

    public static void setSlug_rest(String slug_rest) {
        Global.slug_rest = slug_rest;
    }

    public static Sucursal getSucursal() {
        return sucursal;
    }

    public static void setSucursal(Sucursal sucursal) {
        Global.sucursal = sucursal;
    }

    public static String getDatos_name() {
        return datos_name;
    }

    public static void setDatos_name(String datos_name) {
        Global.datos_name = datos_name;
    }

    /**
     * setAlert only swaps the shared reference; it neither shows nor dismisses either dialog.
     */
    public static AlertDialog alert = null;

    public static AlertDialog getAlert() {
        return alert;
    }

    public static void setAlert(AlertDialog alert) {
        Global.alert = alert;
    }

    //Informacion de la app dinamica
    public static String TERMS = "", ABOUT = "", PRIV = "", FAQ = "", HOW = "";
    /**
     * These contact and text fields stay empty until their setters run, so readers should treat an
     * empty string as a value not yet set.
     */
    public static String FACEBOOK = "", INSTAGRAM = "", TWITTER = "", GOOGLE = "", MAIL = "", TELEFONO_1 = "", TELEFONO_2 = "", WEB = "";

    public static String getTWITTER() {
        return TWITTER;
    }

    public static void setTWITTER(String TWITTER) {
        Global.TWITTER = TWITTER;
    }

    public static String getABOUT() {return ABOUT;}

    public static void setABOUT(String ABOUT) {Global.ABOUT = ABOUT;}

    public static String getPRIV() {return PRIV;}

    public static void setPRIV(String PRIV) {Global.PRIV = PRIV;}

    public static String getFAQ() {return FAQ;}

    public static void setFAQ(String FAQ) {Global.FAQ = FAQ;}

    public static String getHOW() {return HOW;}

    public static void setHOW(String HOW) {Global.HOW = HOW;}

    public static String getFACEBOOK() {return FACEBOOK;}

    public static void setFACEBOOK(String FACEBOOK) {Global.FACEBOOK = FACEBOOK;}

    public static String getINSTAGRAM() {return INSTAGRAM;}

    public static void setINSTAGRAM(String INSTAGRAM) {Global.INSTAGRAM = INSTAGRAM;}

    public static String getGOOGLE() {return GOOGLE;}

    public static void setGOOGLE(String GOOGLE) {Global.GOOGLE = GOOGLE;}

    public static String getMAIL() {return MAIL;}

    public static void setMAIL(String MAIL) {Global.MAIL = MAIL;}

    public static String getTELEFONO_1() {return TELEFONO_1;}

    public static void setTELEFONO_1(String TELEFONO_1) {Global.TELEFONO_1 = TELEFONO_1;}

    public static String getTELEFONO_2() {return TELEFONO_2;}

    public static void setTELEFONO_2(String TELEFONO_2) {Global.TELEFONO_2 = TELEFONO_2;}

    public static String getWEB() {return WEB;}

    public static void setWEB(String WEB) {Global.WEB = WEB;}

    public static String getTERMS() {
        return TERMS;
    }

    public static void setTERMS(String TERMS) {Global.TERMS = TERMS;}

    /**
     * Writes the bitmap as a PNG into a private file named picName, replacing any file of that
     * name; PNG is lossless, so the quality of 100 has no effect. Errors, including a null bitmap
     * or context, are logged and swallowed, so a caller learns of failure only through exists or
     * loadBitmap.
     */
    public static void saveFile(Context ctx, Bitmap bitmap, String picName) {
        try {
            FileOutputStream fos = ctx.openFileOutput(picName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (FileNotFoundException e) { Log.e("Global saveFile", "file not found"); e.printStackTrace();}
        catch (IOException e) { Log.e("Global saveFile", "io exception"); e.printStackTrace();}
        catch (NullPointerException e){Log.e("Global saveFile", "null"); e.printStackTrace();}
    }

    /**
     * Returns null when the file is missing, cannot be read, cannot be decoded, or does not fit in
     * memory; catching OutOfMemoryError turns an oversized image into a null result instead of a
     * crash.
     */
    public static Bitmap loadBitmap(Context ctx, String picName){
        FileInputStream fis;
        Bitmap bi = null;
        try
        {
            fis = ctx.openFileInput(picName);
            bi = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (FileNotFoundException e) { Log.e("Global loadBitmap", "file not found"); e.printStackTrace(); }
        catch (IOException e) { Log.e("Global loadBitmap", "io exception"); e.printStackTrace();}
        catch (OutOfMemoryError ooe){
            Log.e("Global loadBitmap", "ERROR MEMORIA"); ooe.printStackTrace();
        }
        return bi;
    }

    /**
     * Opens and at once closes the file just to test that it is there, so a missing file still
     * logs an error and a stack trace even though false is an ordinary answer.
     */
    public static boolean exists(Context ctx, String picName) {
        try
        {
            ctx.openFileInput(picName).close();
            return true;
        }
        catch (FileNotFoundException e) { Log.e("Global exists", "file not found"); e.printStackTrace(); }
        catch (IOException e) { Log.e("Global exists", "io exception"); e.printStackTrace(); }
        catch (OutOfMemoryError ooe) {
            Log.e("Global exists", "ERROR MEMORIA"); ooe.printStackTrace();
        }
        return false;
    }

    public static void setTotal(int total) {
        bannerTotal = total;
    }

    /**
     * Sends an asynchronous GET carrying the API key to the web service and returns at once, so
     * the city tables change later, on the callback. On a parsed reply it drops and recreates the
     * ciudad and bigCiudad tables, then fills them from the "ciudades" and "areas" arrays through
     * the helper's insert methods, and closes the helper at the end.
     */
    public static void cargarCiudades(final RenridexDbHelper db) {
        final RequestParams params = new RequestParams();
        params.put("tp","24");
        params.put("dt","5");
        params.put("apikey",get_api_key());
        final AsyncHttpClient client = new AsyncHttpClient();

        // A failed request only defers to the base handler: nothing is retried or logged here and
        // the stored tables are left as they were.
        client.get(get_webservice(),params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
            @Override
            public void onSuccess(String response) {
                JSONObject respuesta;
                int i = 0;
                try {
                    respuesta = new JSONObject(response);
                    // Both arrays are read before any table is dropped, so a reply missing either
                    // key throws here and leaves the old tables in place.
                    JSONArray areas = respuesta.getJSONArray("areas");
                    JSONArray ciudades = respuesta.getJSONArray("ciudades");
                    // The stored cities are replaced only once a reply has come.
                    db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS ciudad");
                    // The ciudad table keeps each city's name beside its idArea, which ties it to
                    // a row in bigCiudad.
                    String CREATE_TABLE_CIUDAD = "CREATE TABLE " + "ciudad" + " (id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT," + "idArea INTEGER" + ")";

                    db.getWritableDatabase().execSQL(CREATE_TABLE_CIUDAD);

                    db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS bigCiudad");

                    String CREATE_TABLE_BIG_CIUDAD = "CREATE TABLE " + "bigCiudad" + " (id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT" + ")";

                    db.getWritableDatabase().execSQL(CREATE_TABLE_BIG_CIUDAD);

                    // Runs i from 0 to length minus one; an empty array inserts nothing and leaves
                    // an empty table. A row that breaks a table constraint is skipped and the loop
                    // goes on, but a row missing a field throws JSONException and stops the rest
                    // of the download.
                    while(i <= ciudades.length()-1)
                    {
                        try {
                            db.insertCiudad(ciudades.getJSONObject(i).getString("id_ciudad"),ciudades.getJSONObject(i).getString("ciudad"),ciudades.getJSONObject(i).getString("id_area"));
                        }
                        catch (SQLiteConstraintException sqe){
                            sqe.printStackTrace();
                        }
                        i++;
                    }
                    // The counter is reset so the areas loop starts again at index 0.
                    i = 0;
                    while(i <= areas.length()-1)
                    {
                        try {
                            db.insertBigCiudad(areas.getJSONObject(i).getString("id_area"),areas.getJSONObject(i).getString("area"));
                        }
                        catch (SQLiteConstraintException sqe){
                            sqe.printStackTrace();
                        }
                        i++;
                    }

                    db.close();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Splash JSON", String.valueOf(e.getCause()));
                }
            }
        });
    }

    /**
     * Returns the installed versionCode as a decimal string, so version code 12 gives "12", or an
     * empty string if the package cannot be found.
     */
    public static String getBuildVersion(Activity Acty) {
        String BuildVersion = "";
        try {
            PackageInfo pInfo = Acty.getPackageManager().getPackageInfo(Acty.getPackageName(), 0);
            BuildVersion = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException NNFEx) {
            NNFEx.printStackTrace();
        }
        return BuildVersion;
    }
}
