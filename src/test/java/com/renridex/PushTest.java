/*
 * Drives the app's push receiver with Parse-style intents and checks what follows. A received push
 * vibrates, plays a sound, holds a wake lock that is already released when checked, and leaves one
 * notification. An opened push starts a screen chosen by its payload type: an order screen or a
 * promotion screen, each then built with Robolectric to check its texts and where its buttons
 * lead. push() feeds one intent to a fresh receiver and drains every recorded activity start, so
 * each call sees only the starts it caused. of() then picks the start aimed at a given class.
 * Payloads missing a key, or of an unknown type, must start neither screen.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTest {

    /** Hands the receiver a push as Parse delivers it ("RECEIVE" or "OPEN"), returns the activities it started. */
    private static List<Intent> push(String action, String json) {
        // The action becomes "com.parse.push.intent.RECEIVE" or "com.parse.push.intent.OPEN" and
        // the JSON rides in the "com.parse.Data" extra. The receiver is called directly rather
        // than through a broadcast.
        new ParsePushBroadcastReceiver().onReceive(app(),
                new Intent("com.parse.push.intent." + action).putExtra("com.parse.Data", json));
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity pops one recorded start at a time and gives null once none is
        // left, so the loop empties the queue. A start left in it would otherwise turn up in the
        // next push() call.
        for (Intent i; (i = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return started;
    }

    /**
     * Returns the first start whose explicit component names cls, or null when none does. Intents
     * without a component are skipped rather than failing on getComponent().
     */
    private static Intent of(List<Intent> started, Class<?> cls) {
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView, and
     * NullPointerException if the activity has no view with that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedPushVibratesDingsAndHoldsAWakeLockBriefly() {
        // Robolectric's media player can only prepare a data source that has media info registered
        // for it. Registering the ding resource URI with a 400 ms duration and no preparation
        // delay lets the receiver's player reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.renridex/" + R.raw.ding),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer the receiver creates, so its source and state can
        // be checked afterwards. players.get(0) below needs at least one to have been made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        push("RECEIVE", "{\"alert\":\"Tu pedido fue confirmado\",\"type\":\"pedido\"}");
        // The shadow vibrator keeps the duration of the last vibrate call, so the receiver must
        // have asked for 800 ms.
        assertEquals(800, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(R.raw.ding, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Held exactly once and no longer held when checked: the receiver takes the wake lock a
        // single time and lets it go again.
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Parse's own handling: the notification for the alert
        assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Builds an order payload in which only the status varies. The test below uses "1" for the
     * confirmation screen and "2" for the cancellation screen. The tiempo value "30" appears as
     * "30 min" in the confirmation text.
     */
    private static String pedido(String status) {
        return "{\"type\":\"pedido\",\"status\":\"" + status + "\",\"message\":\"Pedido actualizado\",\"idPedido\":\"17\","
                + "\"nombre\":\"Ana Rojas\",\"rest_name\":\"Pizzería Don Ernesto\",\"prefix\":\"//127.0.0.1/img/\","
                + "\"logo\":\"logo-2-t02.png\",\"tiempo\":\"30\"}";
    }

    @Test
    public void openedOrderPushShowsTheOrderAndBackOpensMain() {
        // of() picks the PendingActivity start made by the OPEN push, and Robolectric builds that
        // activity from the same intent, so its extras reach the screen.
        Activity p = Robolectric.buildActivity(PendingActivity.class, of(push("OPEN", pedido("1")), PendingActivity.class)).setup().get();
        assertEquals("Pizzería Don Ernesto", text(p, R.id.nombreRestaurant));
        assertEquals("17", text(p, R.id.idPedido));
        assertEquals("Ana Rojas", text(p, R.id.nombreCliente));
        assertEquals("Tu pedido ha sido confirmado y llegará en 30 min aprox.", text(p, R.id.textoPedido));
        p.onBackPressed();
        assertTrue(p.isFinishing());
        // The back press finishes the order screen and starts the main screen in its place.
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        Activity c = Robolectric.buildActivity(PendingActivity.class, of(push("OPEN", pedido("2")), PendingActivity.class)).setup().get();
        // With status "2" the restaurant-name field holds the cancellation title, and the expected
        // text keeps two spaces after "pedido", matched exactly.
        assertEquals("Pedido Cancelado", text(c, R.id.nombreRestaurant));
        assertEquals("Tu pedido  fue cancelado por el restaurante Pizzería Don Ernesto.", text(c, R.id.textoPedido));
    }

    /**
     * Builds a promotion payload. An id_rest of "1" names a branch the button can go to, while
     * "NO" leaves only a close button.
     */
    private static String prom(String idRest) {
        return "{\"type\":\"prom\",\"image\":\"http://127.0.0.1/img/banner-2-big.png\",\"id_rest\":\"" + idRest + "\",\"id_resp\":\"102\"}";
    }

    @Test
    public void openedPromotionPushGoesToTheBranchOrCloses() throws Exception {
        loggedIn();
        Intent promo = of(push("OPEN", prom("1")), PromotionsActivity.class);
        // The image URL passes unchanged into the promo_image extra of the started activity.
        assertEquals("http://127.0.0.1/img/banner-2-big.png", promo.getStringExtra("promo_image"));
        Activity p = Robolectric.buildActivity(PromotionsActivity.class, promo).setup().get();
        Button go = p.findViewById(R.id.btnOpenPromotion);
        assertEquals("Ir", go.getText().toString());
        go.performClick();
        // The activity finishes some time after the click rather than during it, so the test polls
        // instead of checking at once.
        waitFor(p::isFinishing);
        Intent main = shadowOf(p).getNextStartedActivity();
        // The main activity built from the intent the promotion screen started shows a branch
        // screen. Its branch and restaurant name fields identify the promoted branch.
        RestauranteFragment rf = (RestauranteFragment) CustomMapTest.shown(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertEquals("Villa Rosa", ((TextView) rf.getView().findViewById(R.id.restSucursal)).getText().toString());
        assertEquals("La Hamburguesería del Parque", ((TextView) rf.getView().findViewById(R.id.restName)).getText().toString());

        // A plain start of the main screen afterwards shows search results, so the promoted branch
        // does not carry over into later launches.
        MainActivity later = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        assertTrue(CustomMapTest.shown(later) instanceof ResultadosBusquedaFragment);

        Activity no = Robolectric.buildActivity(PromotionsActivity.class, of(push("OPEN", prom("NO")), PromotionsActivity.class)).setup().get();
        Button close = no.findViewById(R.id.btnOpenPromotion);
        assertEquals("Cerrar", close.getText().toString());
        close.performClick();
        assertTrue(no.isFinishing());
    }

    @Test
    public void pushLackingAKeyOrOfUnknownTypeOpensNoScreen() {
        // Three payloads: an order push with idPedido renamed, a promotion push with id_resp
        // renamed, and an unknown type "oferta". Each must start neither screen. The JSON doubles
        // as the assertion message, so a failure names the payload.
        for (String json : new String[]{pedido("1").replace("\"idPedido\"", "\"id\""), prom("1").replace("\"id_resp\"", "\"resp\""),
                "{\"type\":\"oferta\",\"image\":\"x\",\"id_rest\":\"1\",\"id_resp\":\"101\"}"}) {
            List<Intent> started = push("OPEN", json);
            assertEquals(json, null, of(started, PendingActivity.class));
            assertEquals(json, null, of(started, PromotionsActivity.class));
        }
    }
}
