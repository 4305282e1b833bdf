/*
 * Robolectric tests of the launcher, log in, registration, Facebook button, password recovery and
 * city choice screens, run against the test server. Users are created either through the
 * registration form or by registeredAtServer, which posts a form body straight to the server URL.
 * The results are read from the latest toast, the next activity the application was asked to
 * start, the shared preferences, the local database of areas, and the Parse installation's
 * channels. Helpers such as launch, start, waitStarted, prefs and answering come from AppTest.
 */
package com.renridex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.User;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The launcher, log in, register, Facebook button, password recovery, choose a city. */
public class LoginTest extends AppTest {

    /** The activity the app asked to start last, or null. */
    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one,
        // and null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void registeredAtServer() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
        c.setDoOutput(true);
        // A form-encoded body is posted, and a 200 reply is taken as the user being created.
        c.getOutputStream().write(("tp=10100&name=Ana&lastname=Rojas&password=secreto&email=ana@example.com").getBytes(UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private Intent logIn(String email, String password) throws Exception {
        // Fills both fields, presses the button, and returns the intent that waitStarted reports.
        Activity login = launch();
        type(login, R.id.loginTxt, email);
        type(login, R.id.loginPwd, password);
        login.findViewById(R.id.loginBtn).performClick();
        return waitStarted();
    }

    @Test
    public void launcherLoadsTheAreasShowsTheFormAndLinks() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        RenridexDbHelper db = new RenridexDbHelper(app());
        // The areas are stored in the database asynchronously, and four are expected.
        waitFor(() -> db.obtenerBigCiudades().size() == 4);
        for (int id : new int[]{R.id.loginTxt, R.id.loginPwd, R.id.loginBtn, R.id.recuperarLink}) {
            assertTrue(login.findViewById(id).isShown());
        }
        login.findViewById(R.id.registroLink).performClick();
        assertEquals(RegistrarActivity.class.getName(), started().getComponent().getClassName());

        // a stored session goes straight on to MainActivity
        new User(prefs()).setSession("s1");
        prefs().edit().putBoolean("isLoged", true).commit();
        assertTrue(launch().isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // The "/gone" path makes the reload fail; the four areas already stored must remain.
        Global._webservice = server.url().replace("/api", "/gone"); // a reload that fails keeps the stored areas
        launch();
        // Waits for the failed request to end and its reply to run before counting.
        KeepResponders.awaitRequests();
        ShadowLooper.idleMainLooper();
        assertEquals(4, db.obtenerBigCiudades().size());
    }

    @Test
    public void logInStoresTheUserAndOpensChooseCity() throws Exception {
        registeredAtServer();
        Intent next = logIn("ana@example.com", "secreto");
        assertEquals(ChooseCity.class.getName(), next.getComponent().getClassName());
        User u = new User(prefs());
        assertEquals("Ana", u.getNombre());
        assertEquals("ana@example.com", u.getCorreo());
        // The session and both tokens must all be non-empty.
        assertFalse(u.getSession().isEmpty() || u.getToken_a().isEmpty() || u.getToken_b().isEmpty());
        assertTrue(prefs().getBoolean("isLoged", false));
        // After log in the installation is subscribed to the user_<id> channel.
        waitFor(() -> channels().contains("user_" + u.getId()));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPasswordAndWithAnAreaOpensMain() throws Exception {
        registeredAtServer();
        Activity login = launch();
        type(login, R.id.loginTxt, "ana@example.com");
        // With the password empty the form is refused with a toast, and no dialog is opened.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Complete el formulario", toast());
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.loginPwd, "otra");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "Correo o contraseña incorrectos".equals(toast()));
        // A wrong password keeps the login screen open and starts nothing.
        assertFalse(login.isFinishing());
        assertNull(started());

        // With an area stored, log in goes straight to MainActivity instead of ChooseCity.
        prefs().edit().putString("idArea", "1").commit();
        Intent next = logIn("ana@example.com", "secreto");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registerLogsTheNewUserInAndAnEmailInUseIsRefused() throws Exception {
        launch().findViewById(R.id.registroLink).performClick();
        // Starts the activity whose intent the register link asked for.
        Activity reg = start(started());
        type(reg, R.id.nombre, "Ana");
        type(reg, R.id.apellido, "Rojas");
        type(reg, R.id.loginTxt, "ana@example.com");
        type(reg, R.id.loginPwd, "secreto");
        reg.findViewById(R.id.registroBtn).performClick();
        // After registering, the new user is logged in and MainActivity starts without finishing
        // at once.
        Activity main = start(waitStarted());
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertEquals("ana@example.com", new User(prefs()).getCorreo());

        Activity again = start(new Intent(app(), RegistrarActivity.class));
        type(again, R.id.nombre, "Eva");
        type(again, R.id.apellido, "Paz");
        type(again, R.id.loginTxt, "ana@example.com");
        type(again, R.id.loginPwd, "secreto2");
        again.findViewById(R.id.registroBtn).performClick();
        // A second registration with the same email is refused with a toast; the button is enabled
        // again, the dialog is closed, and nothing is started.
        waitFor(() -> "El correo está actualmente en uso".equals(toast()));
        assertTrue(again.findViewById(R.id.registroBtn).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
    }

    @Test
    public void aRegisterReplyWithoutAUserOrAKnownCodeIsToldAndTheFormStaysUsable() throws Exception {
        Activity reg = start(new Intent(app(), RegistrarActivity.class));
        type(reg, R.id.nombre, "Ana");
        type(reg, R.id.apellido, "Rojas");
        type(reg, R.id.loginTxt, "ana@example.com");
        type(reg, R.id.loginPwd, "secreto");
        // Three replies are tried: a user object with only an id, an unknown error code, and a
        // body that is not JSON; each must give the same toast.
        for (String reply : new String[]{"{\"_user\":{\"id\":\"9\"}}", "{\"err\":\"30\"}", "<html>"}) {
            answering(200, reply);
            // Clearing the toast first keeps waitFor from matching the toast of the previous
            // round.
            ShadowToast.reset();
            reg.findViewById(R.id.registroBtn).performClick();
            waitFor(() -> "No se pudo completar el registro".equals(toast()));
            assertTrue(reply, reg.findViewById(R.id.registroBtn).isEnabled());
            assertFalse(reply, ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(started());
        assertFalse(prefs().getBoolean("isLoged", false));
    }

    @Test
    public void facebookButtonShowsAndItsClickRunsTheAppsListener() throws Exception {
        launch().findViewById(R.id.registroLink).performClick();
        Activity reg = start(started());
        View fb = reg.findViewById(R.id.facebook);
        assertTrue(fb.isShown());
        // The click hides the button (INVISIBLE) and shows a dialog.
        fb.performClick();
        assertEquals(View.INVISIBLE, fb.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recoverSendsForAKnownEmailAndRefusesAnEmptyOrMalformedOne() throws Exception {
        registeredAtServer();
        launch().findViewById(R.id.recuperarLink).performClick();
        Activity rec = start(started());
        // Empty and malformed emails are refused locally, so the outbox stays empty.
        rec.findViewById(R.id.recuperarBtn).performClick();
        assertEquals("Escriba su email", toast());
        type(rec, R.id.email, "ana@example");
        rec.findViewById(R.id.recuperarBtn).performClick();
        assertEquals("Email inválido", toast());
        assertTrue(server.outbox().isEmpty());

        type(rec, R.id.email, "ana@example.com");
        rec.findViewById(R.id.recuperarBtn).performClick();
        // A known email sends the mail, shows the toast, and returns to LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals("Se envió un correo electrónico con instrucciones para la recuperación de su contraseña", toast());
        assertEquals("ana@example.com", server.outbox().get(0).getString("email"));
    }

    @Test
    public void chooseCityListsTheAreasAndStoresTheChosenOne() throws Exception {
        registeredAtServer();
        Activity city = start(logIn("ana@example.com", "secreto"));
        Spinner areas = city.findViewById(R.id.spCitys);
        assertEquals(4, areas.getCount());
        // The spinner holds four entries, and the selected first one is the prompt.
        assertEquals("Seleccione la ciudad", ((TextView) areas.getSelectedView()).getText().toString());
        city.findViewById(R.id.btnNext).performClick();
        assertEquals("Debe seleccionar una ciudad", toast());
        assertFalse(city.isFinishing());
        ShadowToast.reset();
        // Back is refused with the same toast as Next, and the activity stays open.
        city.onBackPressed();
        assertEquals("Debe seleccionar una ciudad", toast());
        assertFalse(city.isFinishing());

        // Selecting position 2 stores "2" as idArea and starts MainActivity.
        areas.setSelection(2);
        city.findViewById(R.id.btnNext).performClick();
        assertEquals("2", prefs().getString("idArea", ""));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        String id = new User(prefs()).getId();
        // Choosing an area subscribes the installation to area_2 and to user_<id>_2.
        waitFor(() -> channels().containsAll(List.of("area_2", "user_" + id + "_2")));
    }

    private static List<Object> channels() {
        List<Object> c = ParseInstallation.getCurrentInstallation().getList("channels");
        // A null channel list counts as empty, so the waits above keep polling until channels are
        // set.
        return c == null ? List.of() : c;
    }
}
