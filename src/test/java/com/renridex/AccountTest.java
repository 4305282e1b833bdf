/*
 * Each test signs a new user up through the real login and register screens, using main(). It then
 * moves between screens by tapping drawer rows with open() and checks what the fragment in
 * frame_container shows. Server-side effects are read back from the web service's records: the
 * saved address, the contact messages and the uploaded picture. Network replies arrive
 * asynchronously, so waitFor pumps the main looper until the expected toast, file or started
 * activity appears. Gallery and camera results are fed back through Robolectric's shadows instead
 * of real apps.
 */
package com.renridex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Persistencia.RenridexDbHelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The drawer's "Mi cuenta" (profile, picture), "Contacto" and "Acerca de". */
public class AccountTest extends AppTest {
    /**
     * Used as the account email, as the key for the server's records, and as the suffix of the
     * kept picture's file name.
     */
    private static final String EMAIL = "ana@example.com";

    /** Ana signs up on a phone whose chosen area is 1 and lands in MainActivity. */
    private static MainActivity main() throws Exception {
        // Setting an area before launch lets the last started activity be cast to MainActivity
        // rather than the city chooser.
        prefs().edit().putString("idArea", "1").commit();
        // The launched screen must hold the login form, since registroLink is tapped on it.
        Activity login = launch();
        RenridexDbHelper db = new RenridexDbHelper(app());
        // Waits until area 1 holds exactly two cities, so the profile's city spinner later offers
        // both.
        waitFor(() -> db.getCiudadesArea("1").size() == 2);
        login.findViewById(R.id.registroLink).performClick();
        // waitStarted takes the intent the tap requested, and start drives that activity through
        // resume.
        Activity reg = start(waitStarted());
        type(reg, R.id.nombre, "Ana");
        type(reg, R.id.apellido, "Rojas");
        type(reg, R.id.loginTxt, EMAIL);
        type(reg, R.id.loginPwd, "secreto");
        reg.findViewById(R.id.registroBtn).performClick();
        // Throws ClassCastException if registration routes anywhere other than MainActivity.
        return (MainActivity) start(waitStarted());
    }

    /** Taps a drawer entry. */
    private static void open(MainActivity a, int item) {
        ListView drawer = a.findViewById(R.id.list_slidermenu);
        // performItemClick needs a row view, so one is built from the drawer's adapter; the
        // position and the id are both the index.
        drawer.performItemClick(drawer.getAdapter().getView(item, null, drawer), item, item);
        // Called so that the chosen fragment is attached before the caller inspects its views.
        shown(a);
    }

    private static Fragment shown(MainActivity a) {
        // Idling first runs any posted work, and the pending fragment transaction then commits
        // before the lookup.
        ShadowLooper.idleMainLooper();
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String text) {
        // Checks only the latest toast. When none was shown, the latest is null and the check is
        // false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserRefusesAMissingFieldAndSavesAtTheServiceAndLocally() throws Exception {
        MainActivity a = main();
        open(a, 2);
        assertEquals("Ana", text(a, R.id.nombre));
        // Empty because a newly registered account has no default address yet.
        assertEquals("", text(a, R.id.direccion));
        Spinner city = a.findViewById(R.id.ciudad);
        // The first of the area's two cities is selected by default.
        assertEquals("San Martín", city.getSelectedItem());

        type(a, R.id.direccion, "Calle 5 # 10-20");
        type(a, R.id.referencia, "Casa azul");
        type(a, R.id.telefono, "6015550100");
        type(a, R.id.celular, "3005550100");
        // The neighbourhood field is still empty, so the save is refused locally with a toast and
        // nothing reaches the server.
        a.findViewById(R.id.guardarBtn).performClick();
        assertTrue(toasted("Datos incompletos o inválidos"));

        type(a, R.id.barrio, "Centro");
        // Spinner index 1 is the second city, which the server receives as idciudad "2".
        city.setSelection(1);
        a.findViewById(R.id.guardarBtn).performClick();
        waitFor(() -> toasted("Se modificaron sus datos de perfil"));
        JSONObject saved = server.address(EMAIL);
        assertEquals("6015550100", saved.getString("phone1"));
        assertEquals("3005550100", saved.getString("phone2"));
        assertEquals("2", saved.getString("idciudad"));
        assertEquals("Centro", saved.getString("nhood"));

        // Leaving and reopening rebuilds the profile screen, so the values below come from what
        // was stored, not from text left in the fields.
        open(a, 0);
        open(a, 2);
        assertEquals("Villa Rosa", ((Spinner) a.findViewById(R.id.ciudad)).getSelectedItem());
        assertEquals("Calle 5 # 10-20", text(a, R.id.direccion));
        assertEquals("Centro", text(a, R.id.barrio));
        assertEquals("Casa azul", text(a, R.id.referencia));
        assertEquals("6015550100", text(a, R.id.telefono));
        assertEquals("3005550100", text(a, R.id.celular));
    }

    /**
     * A solid red picture compressed at quality 90. It is wider than tall, so a rotation would
     * swap 40 and 20.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens "Mi cuenta", taps the picture and one of its options; returns the request the app sent. */
    private static Intent pictureOption(MainActivity a, int option) {
        open(a, 2);
        a.findViewById(R.id.perfilPicture).performClick();
        a.findViewById(option).performClick();
        // Takes the request the app started for a result, so the test can answer it later with
        // receiveResult.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static File kept(MainActivity a) {
        // The picture is kept in the app's files directory under "profilePicture-" followed by the
        // email.
        File kept = new File(a.getFilesDir(), "profilePicture-" + EMAIL);
        // The file appears only after the result has been processed asynchronously, so the test
        // waits for it; the ImageView must also have a drawable.
        waitFor(kept::exists);
        assertNotNull(((ImageView) a.findViewById(R.id.perfilPicture)).getDrawable());
        return kept;
    }

    @Test
    public void cameraPictureIsTakenIntoThePicturesFolderUploadedShownAndKept() throws Exception {
        MainActivity a = main();
        Intent camera = pictureOption(a, R.id.btnTakePhoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is simulated by writing the JPEG to the path the app passed in EXTRA_OUTPUT.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(MiCuentaFragment.GetRenridexExternalPath(), photo.getParentFile());
        byte[] taken = jpeg(40, 20);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(taken);
        }
        // The camera result carries no data, so the app must read the picture from the
        // EXTRA_OUTPUT file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        Bitmap kept = BitmapFactory.decodeFile(kept(a).getPath());
        assertEquals(40, kept.getWidth());
        // The server serves uploads under /img next to /api. The bytes must match exactly, so the
        // camera picture is uploaded unchanged.
        try (InputStream in = new URL(server.url().replace("/api", "/img/user-1-1.jpg")).openStream()) {
            assertArrayEquals(taken, in.readAllBytes());
        }
    }

    @Test
    public void galleryPictureWithNoKnownOrientationIsUploadedUnrotated() throws Exception {
        MainActivity a = main();
        Intent pick = pictureOption(a, R.id.btnChooseGallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ShadowContentResolver gallery = shadowOf(a.getContentResolver());
        byte[] picture = jpeg(40, 20);
        // Each open of the picked URI gets a fresh stream over the same bytes.
        gallery.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
        gallery.setCursor(picked, new BaseCursor() {     // the gallery knows no orientation for it
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });
        // A gallery pick returns the chosen URI as the result intent's data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Bitmap kept = BitmapFactory.decodeFile(kept(a).getPath());
        // Still 40 by 20, so with no orientation known the picture is not rotated.
        assertEquals(40, kept.getWidth());
        assertEquals(20, kept.getHeight());
        try (InputStream in = new URL(server.url().replace("/api", "/img/user-1-1.jpg")).openStream()) {
            // Only the dimensions of the uploaded picture are checked here, not its bytes.
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            assertEquals(20, uploaded.getHeight());
        }
    }

    @Test
    public void contactIsFilledFromTheUserSendsClearsRefusesAMalformedEmailAndTellsAfterTheUserLeft() throws Exception {
        MainActivity a = main();
        open(a, 4);
        assertEquals("Ana Rojas", text(a, R.id.txtContactUserName));
        assertEquals(EMAIL, text(a, R.id.txtContactUserEmail));
        type(a, R.id.txtContactSubject, "Pedido");
        type(a, R.id.txtContactMessage, "Llegó frío");
        type(a, R.id.txtContactUserEmail, "ana@");
        // An unchanged count of shown dialogs after the tap means no loading dialog opened, so no
        // request was started.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.btnSendContact).performClick();
        assertEquals("nothing is sent", dialogs, ShadowDialog.getShownDialogs().size());

        type(a, R.id.txtContactUserEmail, EMAIL);
        a.findViewById(R.id.btnSendContact).performClick();
        waitFor(() -> toasted("Mensaje de contacto enviado"));
        // A successful send clears the subject and the message.
        assertEquals("", text(a, R.id.txtContactSubject));
        assertEquals("", text(a, R.id.txtContactMessage));
        assertEquals(1, server.contacts().size());
        JSONObject sent = server.contacts().get(0);
        assertEquals(EMAIL, sent.getString("email"));
        assertEquals("Ana Rojas", sent.getString("name"));
        // The subject is sent in the "company" field.
        assertEquals("Pedido", sent.getString("company"));
        assertEquals("Llegó frío", sent.getString("comment"));

        // Clearing the toasts makes the wait below match only the toast from this second send.
        ShadowToast.reset();
        a.findViewById(R.id.btnSendContact).performClick();
        open(a, 0);     // the reply comes after the contact screen has gone
        waitFor(() -> toasted("Mensaje de contacto enviado"));
        // The second message still reached the server even though the contact screen was left
        // before the reply came.
        assertEquals(2, server.contacts().size());
    }

    @Test
    public void aboutListsItsRowsOpensTheirTextsUnderAboutAndTheRateRowOpensTheStore() throws Exception {
        MainActivity a = main();
        open(a, 7);
        RenridexDbHelper db = new RenridexDbHelper(app());
        // The About rows are read from the database, which fills only after the service replies.
        waitFor(() -> !db.getAbout().isEmpty());
        ListView rows = a.findViewById(R.id.aboutList);
        // The list has seven rows.
        assertEquals(7, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Acerca de Renridex", ((TextView) row.findViewById(R.id.tituloAbout)).getText().toString());
        row.findViewById(R.id.tituloAbout).performClick();
        assertTrue(shown(a) instanceof InfoFragment);
        // The page text is shown after InfoFragment's double unescaping, as plain readable text.
        assertEquals("ComidaYa reúne los restaurantes de tu ciudad en una sola aplicación.", text(a, R.id.infoText));
        assertEquals("Acerca de", a.getActionBarTittle().getText().toString());
        // Opening a text keeps the About title and keeps the About entry checked in the drawer.
        assertEquals(7, ((ListView) a.findViewById(R.id.list_slidermenu)).getCheckedItemPosition());

        // Handing the adapter row 0's view checks that the click is rebound to position 5, which
        // must open the store rather than row 0's text.
        rows.getAdapter().getView(5, row, rows).findViewById(R.id.tituloAbout).performClick(); // row 0's view, recycled
        Intent store = waitStarted();
        // The rate row starts a VIEW intent for the app's store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renridex", store.getDataString());
    }
}
