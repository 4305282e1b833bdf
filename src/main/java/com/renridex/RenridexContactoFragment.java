/*
 * Presents a contact form, prefilled with the name and e-mail of the user built from the Login
 * preferences, and sends it to the web service. The send button checks only the e-mail. If it
 * matches Android's address pattern, the four trimmed fields go out as one GET request while a
 * transparent loading dialog plays an animation. Every reply path dismisses that dialog, and a
 * successful reply clears the subject and message. Tapping the background, or pressing send, hides
 * the soft keyboard.
 */
package com.renridex;

import Model.CustomEditText;
import Model.User;

import Persistencia.RenridexDbHelper;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RenridexContactoFragment extends Fragment {

    private View mView;
    public static final String PREFS_NAME = "Login";
    private SharedPreferences ShPreferences;
    private RenridexDbHelper AppDbHelper;
    private User cUser;
    private Dialog dialog;
    private ImageView rocketImage;
    private LinearLayout btnSendContact;
    private LinearLayout lyMainContent;
    private CustomEditText txtContactUserName;
    private CustomEditText txtContactUserEmail;
    private CustomEditText txtContactSubject;
    private CustomEditText txtContactMessage;
    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public RenridexContactoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_renridex_contacto, container, false);

        // The layout is inflated with no parent because it only becomes the dialog's content
        // below.
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading, null);
        AppDbHelper = new RenridexDbHelper(getActivity());
        // Mode 0 is MODE_PRIVATE; the User is built from this same Login preferences file.
        ShPreferences = getActivity().getSharedPreferences(PREFS_NAME, 0);
        cUser = new User(ShPreferences);

        rocketImage = (ImageView) view.findViewById(R.id.loader);
        dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, so this call has to come before
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        // The animation starts from the show listener because an AnimationDrawable started before
        // its view is attached to a window does not run. The loader's background must be an
        // AnimationDrawable, or the cast inside throws.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog){
                AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
                rocketAnimation.start();
            }
        });
        lyMainContent = (LinearLayout)mView.findViewById(R.id.lyMainContent);
        txtContactUserName = (CustomEditText) mView.findViewById(R.id.txtContactUserName);
        // The field is filled when either part is non-empty; for nombre "A" and apellido "" it
        // shows "A " with a trailing space, which trim removes on send.
        if(!cUser.getNombre().equals("") || !cUser.getApellido().equals("")){
            txtContactUserName.setText(cUser.getNombre() + " " + cUser.getApellido());
        }
        txtContactUserEmail = (CustomEditText)mView.findViewById(R.id.txtContactUserEmail);
        if(!cUser.getCorreo().equals("")){
            txtContactUserEmail.setText(cUser.getCorreo());
        }
        txtContactSubject = (CustomEditText)mView.findViewById(R.id.txtContactSubject);
        txtContactMessage = (CustomEditText)mView.findViewById(R.id.txtContactMessage);

        btnSendContact = (LinearLayout)mView.findViewById(R.id.btnSendContact);

        lyMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(v);
            }
        });

        btnSendContact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // With an invalid e-mail nothing is sent and no message is shown. Name, subject
                // and message are not checked, so empty ones are sent as empty strings.
                if(isValidEmail(txtContactUserEmail.getText().toString().trim())){
                    SendContat(txtContactUserName.getText().toString().trim(),
                            txtContactUserEmail.getText().toString().trim(),
                            txtContactSubject.getText().toString().trim(),
                            txtContactMessage.getText().toString().trim());
                }
                HideKeyboard(v);
            }
        });

        return mView;
    }

    /**
     * Shows the loading dialog first; each callback path below dismisses it.
     */
    private void SendContat(String user_name, String user_email, String subject, String message){
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("tp","10002");
        params.put("movil","1");
        params.put("email",user_email);
        params.put("name",user_name);
        // The subject is sent under the parameter name company.
        params.put("company",subject);
        params.put("comment",message);
        params.put("apikey", Global.get_api_key());

        AsyncHttpClient Contact = new AsyncHttpClient();
        Contact.get(Global.get_webservice(), params, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // An HTTP failure shows the user no message; only the loading dialog closes.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String response){
                try {
                    JSONObject respuesta = new JSONObject(response);
                    // Any "transaction" value other than "OK" counts as failure. A missing key
                    // throws and is handled below. Toasts use the view's context, since the user may
                    // have left the screen (getActivity() is then null) before the reply comes.
                    if (respuesta.getString("transaction").equals("OK")) {
                        Toast.makeText(mView.getContext(), "Mensaje de contacto enviado", Toast.LENGTH_SHORT).show();
                        // Only subject and message are cleared, and name and e-mail stay filled.
                        txtContactSubject.setText("");
                        txtContactMessage.setText("");
                    } else {
                        Toast.makeText(mView.getContext(), "No se pudo enviar el mensaje de contacto", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }catch(JSONException JsEx){
                    JsEx.printStackTrace();
                    Toast.makeText(mView.getContext(), "No se pudo enviar el mensaje de contacto", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

    public static boolean isValidEmail(String sEmail){
        boolean is_valid;
        if(sEmail == null){
            is_valid = false;
        }else{
            is_valid = Patterns.EMAIL_ADDRESS.matcher(sEmail).matches();
        }
        return is_valid;
    }

    /**
     * Hides the soft keyboard of the window that holds sView; passing flags 0 hides it whether it
     * was opened explicitly or implicitly.
     */
    public static void HideKeyboard(View sView){
        InputMethodManager inMthManager = (InputMethodManager)sView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inMthManager.hideSoftInputFromWindow(sView.getWindowToken(),0);
    }
}
