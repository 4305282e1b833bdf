/*
 * Tests the branch screen end to end. This covers opening a branch from the start screen, its
 * details and expandable menu, and adding products with and without extras to the cart in the
 * local database. It also checks totals on the screen and the delivery form, the printed-menu
 * viewer, failures or early exits while loading, and refusal below the minimum or at a closed
 * branch. BranchScreen holds the shared steps: tap() logs in, launches MainActivity, waits for the
 * restaurant grid, taps a restaurant and then a branch, and returns the fragment in the container,
 * while open() also waits for the menu. Lookups go through row(), which first idles the main
 * looper so work posted by clicks has run. cart() reads the stored order back for comparison.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.Detalle;
import Persistencia.RenridexDbHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Opens a branch as the app does: the start screen, a tap on the restaurant, a tap on the branch in the popup. */
abstract class BranchScreen extends AppTest {
    /**
     * Set by tap(), so helpers and tests that read it must run after open() or tap().
     */
    MainActivity main;

    @Before
    public void deviceSpinners() {
        // Robolectric otherwise calls onItemSelected inside every setSelection(int), which the
        // app's listeners call on their own spinner (a device fires only on a change, at layout).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Cleared after each test, so other test classes keep Robolectric's default spinner
        // behavior.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * kv alternates names and values. Each value is URL-encoded and appended after a fixed apikey;
     * an odd number of arguments throws ArrayIndexOutOfBoundsException. The reply body must be a
     * JSON object, and an error status makes getInputStream throw.
     */
    JSONObject call(String... kv) throws Exception {
        StringBuilder q = new StringBuilder("apikey=x");
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "?" + q).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    RestauranteFragment open(String restaurant, String office) throws Exception {
        RestauranteFragment rf = tap(restaurant, office);
        // The menu arrives in a network reply, so open() polls until the expandable list has an
        // adapter.
        waitFor(() -> menu(rf).getExpandableListAdapter() != null);
        return rf;
    }

    /** Taps the restaurant and then the branch; the menu is still on its way. */
    RestauranteFragment tap(String restaurant, String office) throws Exception {
        loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The restaurant grid fills only after the start screen's data arrives. Waiting for at
        // least one child keeps row() from scanning an empty grid.
        waitFor(() -> main.findViewById(R.id.gridSubcategoria) != null
                && ((ViewGroup) main.findViewById(R.id.gridSubcategoria)).getChildCount() > 0);
        row(main.findViewById(R.id.gridSubcategoria), restaurant).performClick();
        // The branch rows sit in the dialog held by Global.getAlert(), not in the activity's own
        // view tree.
        row(Global.getAlert().findViewById(R.id.sucursalesDropDown), office).performClick();
        // The branch tap replaces the container's fragment through a queued transaction, which
        // must run before findFragmentById can return the new fragment.
        main.getFragmentManager().executePendingTransactions();
        return (RestauranteFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    static ExpandableListView menu(RestauranteFragment rf) {
        return rf.getView().findViewById(R.id.categoriasMenu);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child of the list (after layout) that shows this text. */
    static View row(ViewGroup list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A depth-first search for a TextView whose entire text equals text. A substring does not
     * count.
     */
    static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

public class RestauranteTest extends BranchScreen {

    /** Expands a category of the menu as a tap on it does. */
    static void expand(ExpandableListView list, String group) {
        View v = row(list, group);
        list.performItemClick(v, list.getPositionForView(v), 0);
        idle();
    }

    void add(RestauranteFragment rf, String product) {
        // Taps the add button in the product's row. For products with extras, the tests then read
        // the dialog this opens instead of a cart entry.
        row(menu(rf), product).findViewById(R.id.anadirBtn).performClick();
        idle();
    }

    static CheckBox check(ViewGroup checks, String option) {
        CheckBox box = row(checks, option).findViewById(R.id.checkBox1);
        box.performClick();
        return box;
    }

    /** The branch's cart: one entry per product line, with its chosen option ids. */
    List<String> cart(String branch) {
        RenridexDbHelper db = new RenridexDbHelper(main);
        List<String> lines = new ArrayList<>();
        for (Detalle p : db.datosPedido(branch)) {
            StringBuilder sb = new StringBuilder(db.buscarProductoIdField(p.getId()));
            for (Detalle o : db.datosPedidoExtra(p.getId())) {
                sb.append(' ').append(o.getOpcion());
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    @Test
    public void opensBranchWithItsDetailsAndMenu() throws Exception {
        View v = open("La Hamburguesería del Parque", "Parque Central").getView();
        assertEquals("La Hamburguesería del Parque", text(v, R.id.restName));
        assertEquals("Parque Central", text(v, R.id.restSucursal));
        assertEquals("$15000", text(v, R.id.lblMinimumOrder));
        assertEquals("$3000", text(v, R.id.lblDeliveryCost));
        assertEquals("30 a 45 mins aprox", text(v, R.id.lblDeliveryTime));
        assertEquals("Abierto", text(v, R.id.estatusSucursal));
        assertEquals("Efectivo/Tarjeta", text(v, R.id.lblPayMethod));
        ExpandableListView menu = v.findViewById(R.id.categoriasMenu);
        // There are three categories. Only Hamburguesas is expanded, and Bebidas, still collapsed,
        // is found as a group row below its products.
        assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
        expand(menu, "Hamburguesas");
        row(menu, "Hamburguesa clásica");
        row(menu, "Hamburguesa doble");
        row(menu, "Bebidas");
    }

    @Test
    public void addsProductWithoutExtrasOnEachTap() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        expand(menu(rf), "Acompañamientos");
        add(rf, "Papas a la francesa");
        assertEquals("Añadido al carrito", ShadowToast.getTextOfLatestToast());
        assertEquals("$ 4000", text(rf.getView(), R.id.totalPedido));
        add(rf, "Papas a la francesa");
        assertEquals("$ 8000", text(rf.getView(), R.id.totalPedido));
        // Two taps store two separate cart lines for product 1003, not one line with a quantity of
        // two.
        assertEquals(List.of("1003", "1003"), cart("101"));
    }

    /** Opens the dialog of extras of Hamburguesa clásica. */
    AlertDialog clasica(RestauranteFragment rf) {
        expand(menu(rf), "Hamburguesas");
        add(rf, "Hamburguesa clásica");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void extrasDialogCheckboxesUpToMaxAndSingleOption() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        AlertDialog d = clasica(rf);
        assertEquals("Agregar máximo 2", text(d.getWindow().getDecorView(), R.id.textoAgregar));
        ViewGroup checks = d.findViewById(R.id.listaChecks);
        check(checks, "Queso extra");
        check(checks, "Tocineta");
        // With two boxes checked, clicking a third leaves it unchecked. A second click on it does
        // the same, so the limit of two holds on repeated tries.
        assertFalse(check(checks, "Huevo frito").isChecked());
        assertFalse(check(checks, "Huevo frito").isChecked());
        // The cooking-point spinner sits in the Medio row of the single-choice list. Its position
        // 2 is "Bien asada".
        Spinner termino = row(d.findViewById(R.id.listaAdicionales), "Medio").findViewById(R.id.spinnerShow2);
        assertEquals("Bien asada", termino.getItemAtPosition(2));
        termino.setSelection(2);
        idle();
        d.findViewById(R.id.anadirBtn).performClick();
        idle();
        // 12000 + Queso extra 1500 (none included) + Tocineta (one included) + Bien asada 0
        assertEquals("$ 13500", text(rf.getView(), R.id.totalPedido));
        // A single cart line carries four option entries, coming from the two checks and the
        // spinner choice.
        assertEquals(List.of("1001 1;1 2;1 6;2"), cart("101"));
    }

    @Test
    public void aRecycledCheckboxRowDropsOnlyTheChoiceItShowed() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        AlertDialog d = clasica(rf);
        ListView checks = d.findViewById(R.id.listaChecks);
        check(checks, "Tocineta");
        // Passing Tocineta's row as convertView makes the adapter reuse it for position 0. The
        // stored cart shows that Tocineta stays chosen although its row now shows another option.
        checks.getAdapter().getView(0, row(checks, "Tocineta"), checks); // Tocineta's row recycled for Queso extra
        check(checks, "Queso extra");
        check(checks, "Huevo frito");
        d.findViewById(R.id.anadirBtn).performClick();
        idle();
        // The line keeps three extra entries: Tocineta, kept through the recycling, plus Queso
        // extra and Huevo frito.
        assertEquals(List.of("1001 4;2 1;1 3;1"), cart("101"));
    }

    /** Adds a Hamburguesa doble with this many units of Salsa picante (one included, 500 each beyond). */
    void addDoble(RestauranteFragment rf, int units) {
        add(rf, "Hamburguesa doble");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Spinner salsa = d.findViewById(R.id.spinerOpciones);
        assertEquals("Salsa picante", salsa.getItemAtPosition(1));
        assertEquals("Ninguno", salsa.getItemAtPosition(2));
        // Position 1 chooses Salsa picante. Position 2, "Ninguno", is the choice another test uses
        // to add no sauce.
        salsa.setSelection(1);
        idle();
        ((Spinner) d.findViewById(R.id.spinerCantidad)).setSelection(units - 1);
        idle();
        d.findViewById(R.id.anadirBtn).performClick();
        idle();
    }

    @Test
    public void extraWithQuantityPaysTheUnitsBeyondTheIncludedOfEachLine() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        expand(menu(rf), "Hamburguesas");
        addDoble(rf, 3);
        // 16000 + 3 Salsa picante, one included: 2 x 500
        assertEquals("$ 17000", text(rf.getView(), R.id.totalPedido));
        // The three units are stored as three separate extra entries on the same product line.
        assertEquals(List.of("1002 8;3 8;3 8;3"), cart("101"));
        addDoble(rf, 1);
        // The second doble has one unit, which is included, so it costs its base 16000 and the
        // total is 17000 + 16000 = 33000.
        assertEquals("$ 33000", text(rf.getView(), R.id.totalPedido));
        rf.getView().findViewById(R.id.midomicilioBtn).performClick();
        main.getFragmentManager().executePendingTransactions();
        ListView lines = main.findViewById(R.id.detallePedido);
        // The delivery form prices each line on its own, 17000 and then 16000, and adds them into
        // the subtotal.
        assertEquals(" $  17000", text(lines.getAdapter().getView(0, null, lines), R.id.precio));
        assertEquals(" $  16000", text(lines.getAdapter().getView(1, null, lines), R.id.precio));
        assertEquals("$ 33000", text(main.getWindow().getDecorView(), R.id.subtotal));
    }

    @Test
    public void twoSingleOptionExtrasKeepTheirOwnChoices() throws Exception {
        RestauranteFragment rf = open("Pizzería Don Ernesto", "Don Ernesto Centro");
        expand(menu(rf), "Pizzas");
        add(rf, "Pizza margarita");
        ViewGroup extras = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listaAdicionales);
        ((Spinner) row(extras, "Mediana").findViewById(R.id.spinnerShow2)).setSelection(1);
        idle();
        ((Spinner) row(extras, "Delgada").findViewById(R.id.spinnerShow2)).setSelection(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.anadirBtn).performClick();
        idle();
        // 18000 + Familiar 8000 + Gruesa 1000
        assertEquals(List.of("2001 12;5 24;11"), cart("201"));
        // The two spinners keep separate choices: 18000 + 8000 + 1000 = 27000.
        assertEquals("$ 27000", text(rf.getView(), R.id.totalPedido));
    }

    @Test
    public void choicesOfADialogClosedWithoutAddingAreDropped() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        AlertDialog d = clasica(rf);
        check(d.findViewById(R.id.listaChecks), "Queso extra");
        // Cancelling the dialog discards its checked extra, so the next product added carries no
        // leftover choice.
        d.cancel();
        idle();
        add(rf, "Hamburguesa doble");
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) d.findViewById(R.id.spinerOpciones)).setSelection(2);
        idle();
        d.findViewById(R.id.anadirBtn).performClick();
        idle();
        // With "Ninguno" chosen, the doble is stored with no extras and costs its base price.
        assertEquals(List.of("1002"), cart("101"));
        assertEquals("$ 16000", text(rf.getView(), R.id.totalPedido));
    }

    @Test
    public void printedMenuStepsThroughItsPagesAndStartsAgainAtPageOne() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        Dialog viewer = null;
        // The viewer is opened twice, and each opening must start at page 1 wherever the previous
        // one was left.
        for (int opening = 0; opening < 2; opening++) {
            Dialog before = viewer;
            rf.getView().findViewById(R.id.verCarta).performClick();
            // before holds the previous viewer, so the wait ends only once a new dialog with the
            // page label is showing.
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.actionSlider) != null);
            viewer = ShadowDialog.getLatestDialog();
            View next = viewer.findViewById(R.id.sliderNext), prev = viewer.findViewById(R.id.sliderPrev);
            WebView web = viewer.findViewById(R.id.webViewCarta);
            assertEquals("Página 1", text(viewer.getWindow().getDecorView(), R.id.actionSlider));
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("carta-1-1-t03"));
            // On page 1 the previous arrow is hidden. After two taps on next, page 3 hides the
            // next arrow.
            assertTrue(prev.getVisibility() != View.VISIBLE);
            next.performClick();
            next.performClick();
            assertEquals("Página 3", text(viewer.getWindow().getDecorView(), R.id.actionSlider));
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("carta-1-3-t03"));
            assertTrue(next.getVisibility() != View.VISIBLE);
            prev.performClick();
            assertEquals("Página 2", text(viewer.getWindow().getDecorView(), R.id.actionSlider));
            viewer.cancel();
            idle();
        }
    }

    /** Opens the branch anew, as the delivery form's back button does. */
    RestauranteFragment reopen(RestauranteFragment rf, String slug) {
        // The slug, the fragment's branch and a null third argument are passed to volverARest.
        // Running pending transactions then swaps in the new fragment.
        main.volverARest(slug, rf.getSucursal(), null);
        main.getFragmentManager().executePendingTransactions();
        return (RestauranteFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void withTheServiceDownTheLastMenuShowsAndEachLoaderCloses() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        // the service answers every request with an error status
        Global._webservice = "http://127.0.0.1:" + server.port() + "/down";
        // Reloading against the failing service must close the loader and show a toast about new
        // products being unavailable.
        RestauranteFragment down = reopen(rf, rf.getSlug_rest());
        waitFor(() -> !down.dialog.isShowing());
        assertEquals("Nuevos productos no disponibles", ShadowToast.getTextOfLatestToast());
        // The menu kept from the earlier load still shows and still takes orders: 16000 plus one
        // paid sauce unit of 500 gives 16500.
        expand(menu(down), "Hamburguesas");
        addDoble(down, 2);
        assertEquals("$ 16500", text(down.getView(), R.id.totalPedido));
        down.getView().findViewById(R.id.verCarta).performClick();
        // The printed-menu request fails too. It ends in the connection-error toast with the
        // loader closed.
        waitFor(() -> "La carta no se encuentra disponible -- Error de Conexión".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(down.dialog.isShowing());
        // up again, without the restaurant, which it no longer lists
        Global._webservice = server.url();
        RestauranteFragment gone = reopen(rf, "cerrado");
        // Even for a slug the service does not list, the loader must still close.
        waitFor(() -> !gone.dialog.isShowing());
    }

    @Test
    public void leavingBeforeTheMenuArrivesClosesItsLoader() throws Exception {
        RestauranteFragment rf = tap("La Hamburguesería del Parque", "Parque Central");
        // The back press comes before the menu reply, and the test passes only once the fragment's
        // loader is dismissed.
        main.onBackPressed();
        main.getFragmentManager().executePendingTransactions();
        waitFor(() -> !rf.dialog.isShowing());
    }

    @Test
    public void leavingBeforeThePrintedMenuArrivesTakesItsReply() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        rf.getView().findViewById(R.id.verCarta).performClick();
        main.onBackPressed();
        main.getFragmentManager().executePendingTransactions();
        // After the back press, outstanding requests are let finish and the looper runs their
        // callbacks. A reply reaching the departed fragment must not throw.
        KeepResponders.awaitRequests();
        idle();
    }

    @Test
    public void branchWithoutPrintedMenuSaysSo() throws Exception {
        RestauranteFragment rf = open("Pizzería Don Ernesto", "Don Ernesto Centro");
        rf.getView().findViewById(R.id.verCarta).performClick();
        // This branch has no printed-menu pages, and the toast names the empty-array case.
        waitFor(() -> "La carta no se encuentra disponible -- Arreglo Vacio".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkoutAsksForTheMinimumThenOpensTheDeliveryForm() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        rf.getView().findViewById(R.id.midomicilioBtn).performClick();
        // With an empty cart, checkout is blocked by the 15000 minimum.
        assertEquals("El pedido mínimo es de $15000", ShadowToast.getTextOfLatestToast());
        expand(menu(rf), "Acompañamientos");
        // Four portions at 4000 each make 16000, above the minimum, so checkout then opens the
        // delivery form.
        for (int i = 0; i < 4; i++) {
            add(rf, "Papas a la francesa");
        }
        rf.getView().findViewById(R.id.midomicilioBtn).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MiDomicilioFragment);
    }

    @Test
    public void closedBranchShowsItAndRefusesOrders() throws Exception {
        // At this closed branch, adding is refused with a toast and nothing reaches the cart of
        // branch 102. Checkout is refused with a second toast.
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Villa Rosa");
        assertEquals("Cerrado", text(rf.getView(), R.id.estatusSucursal));
        expand(menu(rf), "Acompañamientos");
        add(rf, "Papas a la francesa");
        assertEquals("Este restaurante se encuentra cerrado", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), cart("102"));
        rf.getView().findViewById(R.id.midomicilioBtn).performClick();
        assertEquals("Restaurante cerrado", ShadowToast.getTextOfLatestToast());
    }
}
