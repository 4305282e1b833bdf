package com.renridex;

import static org.robolectric.Shadows.shadowOf;

import Model.Direccion;
import Model.Restaurante;
import Model.User;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the checkout and My orders tests: a logged-in user on a branch's menu, a cart, an order. */
abstract class OrderFlowTest extends AppTest {
    static final String EMAIL = "ana@example.com";
    MainActivity act;

    /** Registers at the stand-in server, stores the reply as RegistrarActivity does and the address as
     *  MiCuentaFragment's save does, then starts the app at LoginActivity, which opens MainActivity. */
    void login() throws Exception {
        loggedIn();
        User user = new User(prefs());
        user.setLocat_default("7");
        Direccion d = user.getDireccion();
        d.setCiudad("San Martín");
        d.setIdciudad("1");
        d.setBarrio("Centro");
        d.setDireccion("Calle 1 # 2-3");
        d.setTelefono1("3001234567");
        d.setTelefono2("6017654321");
        d.setReferencia("Casa azul");
        Robolectric.buildActivity(LoginActivity.class).setup();
        Persistencia.RenridexDbHelper db = new Persistencia.RenridexDbHelper(app());
        waitFor(() -> db.getCiudadesArea("1").size() == 2);
        startMain(shadowOf((android.app.Application) app()).getNextStartedActivity());
    }

    void startMain(Intent intent) {
        act = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    Fragment current() {
        ShadowLooper.idleMainLooper();
        act.getFragmentManager().executePendingTransactions();
        return act.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** From the main list: taps the restaurant, then its branch in the popup, and waits for the menu. */
    void openBranch(String restaurant, String office) {
        GridView grid = act.findViewById(R.id.gridSubcategoria);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ListAdapter rests = grid.getAdapter();
        for (int i = 0; i < rests.getCount(); i++) {
            if (((Restaurante) rests.getItem(i)).getNombre().equals(restaurant)) rests.getView(i, null, grid).performClick();
        }
        ExpandableListView offices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sucursalesDropDown);
        ExpandableListAdapter a = offices.getExpandableListAdapter();
        for (int i = 0; i < a.getChildrenCount(0); i++) {
            View row = a.getChildView(0, i, false, null, offices);
            if (row.getTag().equals(office)) row.performClick();
        }
        current();
        ExpandableListView menu = act.findViewById(R.id.categoriasMenu);
        waitFor(() -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() > 0);
    }

    /** Expands the menu's categories and presses "Añadir" on the product's row; returns the dialog of extras, if any. */
    AlertDialog add(String product) {
        ExpandableListView menu = act.findViewById(R.id.categoriasMenu);
        ExpandableListAdapter m = menu.getExpandableListAdapter();
        for (int g = 0; g < m.getGroupCount(); g++) {
            menu.expandGroup(g);
            for (int c = 0; c < m.getChildrenCount(g); c++) {
                View row = m.getChildView(g, c, false, null, menu);
                if (text(row, R.id.nombreProducto).equals(product)) {
                    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                    row.findViewById(R.id.anadirBtn).performClick();
                    ShadowLooper.idleMainLooper();
                    AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
                    return after == before ? null : after;
                }
            }
        }
        throw new AssertionError("no product " + product);
    }

    /** Ajiaco with avocado (1 included) and rice (+1000), and a chicken soup (9000) at Sopas de la Abuela
     *  (cash or card, delivery 2500, minimum 10000, no discount). */
    void soupCart() throws Exception {
        login();
        soups();
    }

    void soups() {
        openBranch("Sopas de la Abuela", "401");
        AlertDialog extras = add("Ajiaco");
        ListView checks = extras.findViewById(R.id.listaChecks);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) checks.getAdapter().getView(i, null, checks).findViewById(R.id.checkBox1)).setChecked(true);
        }
        extras.findViewById(R.id.anadirBtn).performClick();
        add("Sopa de pollo");
    }

    /** Presses the branch's checkout button. */
    MiDomicilioFragment checkout() {
        act.findViewById(R.id.midomicilioBtn).performClick();
        return (MiDomicilioFragment) current();
    }

    /** Presses "Hacer pedido" and waits for the confirmation dialog; returns it. */
    Dialog placeOrder() {
        int shown = ShadowDialog.getShownDialogs().size();
        act.findViewById(R.id.hacerPedidoBtn).performClick();
        waitFor(() -> confirmation(shown) != null);
        return confirmation(shown);
    }

    /** Presses "Hacer pedido" while the server fails (status 500) and waits until the app says so. */
    void failedOrder() throws Exception {
        String url = Global._webservice;
        answering(500, "");
        act.findViewById(R.id.hacerPedidoBtn).performClick();
        waitFor(() -> ShadowToast.showedToast("No se pudo realizar el pedido"));
        Global._webservice = url;
    }

    /** The list's lines as "name xcount price". */
    static List<String> lines(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.nombre) + " x" + text(row, R.id.cantidad) + text(row, R.id.precio));
        }
        return out;
    }

    private static Dialog confirmation(int from) {
        for (Dialog d : ShadowDialog.getShownDialogs().subList(from, ShadowDialog.getShownDialogs().size())) {
            if (d.findViewById(R.id.numeroPedido) != null) return d;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(act.getWindow().getDecorView(), id);
    }
}
