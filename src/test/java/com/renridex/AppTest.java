package com.renridex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import webservice.WebService;

/** Base of the screen tests: the app (Main, as the manifest declares it) against a fresh stand-in web service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeepResponders.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTest {
    protected WebService server;
    private com.sun.net.httpserver.HttpServer fixed;
    private volatile int status;
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        server = WebService.start(0);
        Global._webservice = server.url();
    }

    @After
    public void stopServer() throws InterruptedException {
        KeepResponders.awaitRequests();
        server.stop();
        if (fixed != null) fixed.stop(0);
        ParseReset.reset();
    }

    /** Points the app at a second server that answers every request with this status and body. */
    protected void answering(int code, String body) throws java.io.IOException {
        status = code;
        reply = body;
        if (fixed == null) {
            fixed = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            fixed.createContext("/", ex -> {
                byte[] b = reply.getBytes("UTF-8");
                ex.sendResponseHeaders(status, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            fixed.start();
        }
        Global._webservice = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/api";
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (loopj answers on a pool thread, then posts to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The manifest's launcher activity, started as a phone starts it. */
    protected static Activity launch() throws ClassNotFoundException {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts (through resume) the activity the intent names, as the app asked for it. */
    protected static Activity start(android.content.Intent intent) throws ClassNotFoundException {
        return org.robolectric.Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits until the app asks to start an activity and returns (takes) that request. */
    protected static android.content.Intent waitStarted() {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Registers a user with the server (tp 10100, password "clave1") and returns its _user reply. */
    protected org.json.JSONObject register(String email) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("tp=10100&name=" + email.substring(0, 3) + "&lastname=Ruiz&password=clave1&_session=5e55&email="
                + java.net.URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8"));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("_user");
    }

    /** A user registered with the server and kept as RegistrarActivity keeps it, area 1 chosen; returns the email. */
    protected String loggedIn() throws Exception {
        org.json.JSONObject u = register("ana@example.com");
        Model.User user = new Model.User(prefs());
        user.setId(u.getString("id"));
        user.setNombre(u.getString("name"));
        user.setApellido(u.getString("lastname"));
        user.setFoto("http:" + u.getJSONObject("display").getString("prefix") + u.getJSONObject("display").getString("t03"));
        user.setCorreo(u.getString("email"));
        user.setLocat_default(u.getString("locat_default"));
        user.setToken_a(u.getString("_token_a"));
        user.setToken_b(u.getString("_token_b"));
        user.setSession(u.getString("_session"));
        prefs().edit().putBoolean("isLoged", true).putString("idArea", "1").commit();
        return u.getString("email");
    }
}
