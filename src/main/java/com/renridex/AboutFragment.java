/*
 * Shows the about screen as a list and refreshes the local about table from the web service in the
 * background. onCreateView inflates the layout, starts the request, sets the title and attaches an
 * AboutListAdapter, and only after that creates the database helper. The success handler rebuilds
 * the about table from the names in RenridexContract.ABOUT, stores the reply's config values
 * through insertAbout and closes the helper. A failed request only prints a line and does not
 * touch the table.
 */
package com.renridex;

import Adapter.AboutListAdapter;

import Persistencia.RenridexContract;
import Persistencia.RenridexDbHelper;

import android.app.Fragment;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {

    /**
     * Assigned in onCreateView after about() has been called; the success handler reads it, so it
     * must be set before any reply is handled.
     */
    RenridexDbHelper db;
    private ListView mDrawerList;
    private AboutListAdapter adapter;
    private MainActivity main;

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        main = (MainActivity) getActivity();
        // The request starts before db is set. loopj posts the response callbacks through the
        // calling thread's message queue, so onSuccess runs only after onCreateView has returned
        // and db exists.
        about();
        getActivity().getActionBar().setTitle("Acerca de Renridex");
        adapter = new AboutListAdapter(getActivity(), main);
        mDrawerList = (ListView) rootView.findViewById(R.id.aboutList);
        mDrawerList.setAdapter(adapter);
        db = new RenridexDbHelper(getActivity());
        return rootView;
    }

    public void about(){
        RequestParams params = new RequestParams();
        // Sends tp=10001, movil=1 and the key from Global as query parameters of a GET to
        // Global.get_webservice().
        params.put("tp", "10001");
        params.put("movil", "1");
        params.put("apikey", Global.get_api_key());

        AsyncHttpClient about = new AsyncHttpClient();
        about.get(Global.get_webservice(), params, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                System.out.println("======= ABOUT FAIL");
            }

            @Override
            public void onSuccess(String response) {
                // Dropping the table first means each successful reply replaces the old row
                // instead of adding another. The drop happens before the JSON is parsed, so a
                // malformed reply still leaves an empty about table.
                db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + RenridexContract.ABOUT.TABLE_NAME);
                // Column order must stay in step with RenridexContract.ABOUT.
                db.getWritableDatabase().execSQL("CREATE TABLE " + RenridexContract.ABOUT.TABLE_NAME + " (" +
                                RenridexContract.ABOUT._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                RenridexContract.ABOUT.MEDIA + " TEXT," +
                                RenridexContract.ABOUT.TERMS + " TEXT," +
                                RenridexContract.ABOUT.FACEBOOK + " TEXT," +
                                RenridexContract.ABOUT.ABOUT + " TEXT," +
                                RenridexContract.ABOUT.TWITTER + " TEXT," +
                                RenridexContract.ABOUT.INSTAGRAM + " TEXT," +
                                RenridexContract.ABOUT.GOOGLE + " TEXT," +
                                RenridexContract.ABOUT.HOW + " TEXT," +
                                RenridexContract.ABOUT.FAQ + " TEXT," +
                                RenridexContract.ABOUT.RS + " TEXT," +
                                RenridexContract.ABOUT.CONTACT + " TEXT," +
                                RenridexContract.ABOUT.PRIV + " TEXT " +
                                ") ");

                try{
                    JSONObject respuesta = new JSONObject(response);
                    // Every value is read with getString, so one missing key throws JSONException
                    // and nothing is inserted. Each value is HTML-escaped before storage; for
                    // example, "a & b" is stored as "a &amp; b".
                    try{
                        // The twelve values are passed by position, so their order has to match
                        // insertAbout's parameter order; config is looked up again for each value.
                        db.insertAbout(
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("S3_URL1")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_TERMS")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("FB_LIKE")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_ABOUT")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("TW_TWITTER")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IN_INSTAGRAM")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("G_GOOGLE")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_HOW")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_FAQ")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_PRIV")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_RS")),
                                TextUtils.htmlEncode(respuesta.getJSONObject("config").getString("IA_CONTACT")));
                        // The helper is closed on each path: a successful insert, a constraint
                        // failure and a parse failure.
                        db.close();

                    }catch(SQLiteConstraintException e){
                        // A constraint violation during the insert is only logged, and the table
                        // stays as it was just recreated.
                        System.out.println("about REPETIDA");
                        db.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    db.close();
                }
            }
        });


    }
}
