/*
 * Handles Parse push notifications. When one arrives, it vibrates for 800 ms and plays a ding
 * sound. When the user opens one, it reads the JSON payload from the "com.parse.Data" extra and
 * starts a screen chosen by its "type". A "pedido" push opens PendingActivity with the order
 * status, id, customer name, restaurant, logo URL and wait time; a "prom" push opens
 * PromotionsActivity with the promotion image and restaurant ids.
 */
package com.renridex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends com.parse.ParsePushBroadcastReceiver {

    private String Type, Status, Message, IdPedido, Nombre, Tiempo, Logo, PromoImage, IdRest, IdResp;
    private String Restaurant;

    /**
     * Delegates to the library's default choice of activity.
     */
    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return super.getActivity(context, intent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intData) {
        super.onPushReceive(context, intData);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 800 milliseconds
        v.vibrate(800);

        // The player releases itself in its completion listener, so each push creates and frees
        // one player.
        MediaPlayer mPRenridexDing = MediaPlayer.create(context, R.raw.ding);
        mPRenridexDing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPRenridexDing.start();

        WakeLocker.acquire(context);
        WakeLocker.release();

    }

    @Override
    protected void onPushOpen(Context context, Intent intData) {
        super.onPushOpen(context, intData);

        try {
            // A missing key or malformed payload throws JSONException, caught below; no screen
            // opens if that happens before startActivity.
            JSONObject parseData   = new JSONObject(intData.getExtras().getString("com.parse.Data"));
            Type                   = parseData.getString("type");

            // Types other than "pedido" and "prom" fall to default and open nothing.
            switch (Type) {

                case "pedido":
                    Status              = parseData.getString("status");
                    Message             = parseData.getString("message");
                    IdPedido            = parseData.getString("idPedido");
                    // Wait time defaults to "0" and is read from the payload only for status "1";
                    // a status "2" push therefore sends "0".
                    Tiempo              = "0";
                    Nombre              = parseData.getString("nombre");
                    Restaurant          = parseData.getString("rest_name");
                    // The logo URL is "http:" plus the payload's prefix and logo name, built the
                    // same way as logos in the order list.
                    Logo                = "http:" + parseData.getString("prefix") + parseData.getString("logo");

                    if (Status.equals("1")) {
                        Tiempo  = parseData.getString("tiempo");
                    }

                    Intent intNotification = new Intent(context, PendingActivity.class);
                    intNotification.putExtra("status", Status);
                    intNotification.putExtra("idPedido", IdPedido);
                    intNotification.putExtra("tiempo", Tiempo);
                    intNotification.putExtra("nombre", Nombre);
                    intNotification.putExtra("restaurant", Restaurant);
                    intNotification.putExtra("logo", Logo);
                    ParseAnalytics.trackAppOpenedInBackground(intNotification);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // context, which is not an Activity.
                    intNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intNotification);
                    break;

                case "prom":
                    PromoImage         = parseData.getString("image");
                    IdRest             = parseData.getString("id_rest");
                    IdResp             = parseData.getString("id_resp");

                    Intent intPromotion = new Intent(context, PromotionsActivity.class);
                    intPromotion.putExtra("promo_image", PromoImage);
                    intPromotion.putExtra("id_rest", IdRest);
                    intPromotion.putExtra("id_resp", IdResp);
                    ParseAnalytics.trackAppOpenedInBackground(intPromotion);
                    intPromotion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intPromotion);
                    break;
                default:
                    break;

            }

         } catch (JSONException JsEx) {
            JsEx.printStackTrace();
        }


    }

}
