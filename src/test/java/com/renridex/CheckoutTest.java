/*
 * Robolectric tests of the checkout screen: its cart lines, the subtotal, discount, delivery fee
 * and total, city and payment spinners, the stored address fields, removal of lines, and placing
 * an order against the test server. OrderFlowTest helpers (soupCart, checkout, openBranch, add,
 * placeOrder, failedOrder) build the cart and open the screen. The assertions then read the views
 * of act, the toasts, and the orders the server recorded. The local cart of branch "401" is
 * checked through RenridexDbHelper.itemsCarrito after a success and after a failure.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Persistencia.RenridexDbHelper;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The checkout screen (MiDomicilioFragment) reached from a branch's menu. */
public class CheckoutTest extends OrderFlowTest {

    /**
     * Reads the text of each row of the checkout's detallePedido list.
     */
    private List<String> lines() {
        return lines(act.findViewById(R.id.detallePedido));
    }

    @Test
    public void checkoutShowsTheBranchCartTotalsCitiesPaymentsAndAddress() throws Exception {
        soupCart();
        checkout();
        // Two lines at 15000 and 9000 make the subtotal 24000; with no discount its row is gone,
        // and the total is 24000 + 2500 delivery = 26500.
        assertEquals(List.of("Ajiaco x1 $  15000", "Sopa de pollo x1 $  9000"), lines());
        assertEquals("$ 24000", text(R.id.subtotal));
        assertEquals(View.GONE, act.findViewById(R.id.lyDescuento).getVisibility());
        assertEquals("$ 2500", text(R.id.domicilio));
        assertEquals("$ 26500", text(R.id.total));
        Spinner cities = act.findViewById(R.id.ciudad), pay = act.findViewById(R.id.spFormaPago);
        assertEquals(2, cities.getCount());
        assertEquals("San Martín", cities.getSelectedItem());
        assertEquals("Villa Rosa", cities.getItemAtPosition(1));
        assertEquals(2, pay.getCount());
        assertEquals("Efectivo", pay.getItemAtPosition(0));
        assertEquals("Tarjeta", pay.getItemAtPosition(1));
        assertEquals("Centro", text(R.id.barrio));
        assertEquals("Calle 1 # 2-3", text(R.id.direccion));
        assertEquals("3001234567", text(R.id.telefono));
        assertEquals("6017654321", text(R.id.celular));
        assertEquals("Casa azul", text(R.id.referencia));
    }

    /** Presses the trash of the cart line at this position. */
    private void remove(int line) {
        ListView list = act.findViewById(R.id.detallePedido);
        // The row is built from the adapter rather than taken from the list's children, so its
        // trash button exists even when the list has not laid that row out.
        list.getAdapter().getView(line, null, list).findViewById(R.id.trash).performClick();
    }

    @Test
    public void removingALineUpdatesSubtotalAndDiscountedTotal() throws Exception {
        login();
        openBranch("Pizzería Don Ernesto", "201");
        add("Pizza hawaiana");
        add("Gaseosa");
        checkout();
        // Pizza hawaiana plus Gaseosa give 23000; 10% off with free delivery gives 23000 − 2300 =
        // 20700.
        assertEquals("$ 23000", text(R.id.subtotal));
        assertEquals("10%", text(R.id.descuento));
        assertEquals("Gratis", text(R.id.domicilio));
        assertEquals("$ 20700", text(R.id.total));
        remove(0);
        assertEquals(List.of("Gaseosa x1 $  3000"), lines());
        assertEquals("$ 3000", text(R.id.subtotal));
        // With only the 3000 line left, 10% off gives 2700.
        assertEquals("$ 2700", text(R.id.total));
        // what is left is below the branch's minimum of 20000
        act.findViewById(R.id.hacerPedidoBtn).performClick();
        // The screen rejects the order itself, and the server records none.
        assertEquals("El pedido mínimo es de $20000", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.orders().size());
    }

    @Test
    public void placingTheOrderStoresItsBranchLinesShowsItsNumberAndLeavesTheEmptiedCheckout() throws Exception {
        login();
        openBranch("La Hamburguesería del Parque", "101");
        // This line belongs to branch 101; the soups added below belong to another branch, and the
        // order sent must hold only those.
        add("Papas a la francesa"); // another branch's line, not part of this order
        act.onBackPressed();
        current();
        soups();
        checkout();
        ((Spinner) act.findViewById(R.id.ciudad)).setSelection(1);
        ((EditText) act.findViewById(R.id.dinero_paga)).setText("30000");
        Dialog confirmation = placeOrder();
        assertEquals(1, server.orders().size());
        JSONObject order = server.orders().get(0);
        // The number shown in the confirmation dialog is the id the server gave the order.
        assertEquals(order.getString("id"), text(confirmation.getWindow().getDecorView(), R.id.numeroPedido));
        List<String> sent = new ArrayList<>();
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            // Each sent line is turned into id, quantity and extras with the quotes stripped, so
            // the whole payload is compared as plain strings.
            sent.add(l.getString("id") + " x" + l.getString("cant") + " " + l.getJSONArray("extra").toString().replace("\"", ""));
        }
        assertEquals(List.of("4002 x1 [{opt:14;7,cant:1},{opt:15;7,cant:1}]", "4001 x1 []"), sent);
        assertEquals("15000 9000", lines.getJSONObject(0).getString("price") + " " + lines.getJSONObject(1).getString("price"));
        // The payment, address, phone and city fields are joined into one string and checked at
        // once.
        assertEquals("1 30000 Calle 1 # 2-3 Centro Casa azul 3001234567 6017654321 2", order.getString("tpago") + " "
                + order.getString("cng") + " " + order.getString("addr") + " " + order.getString("nhood") + " "
                + order.getString("reference") + " " + order.getString("phone1") + " " + order.getString("phone2") + " "
                + order.getString("id_ciudad"));
        // A successful order empties the local cart of that branch.
        assertTrue(new RenridexDbHelper(app()).itemsCarrito("401").isEmpty());
        // closing the confirmation goes back and starts the main screen again; never to the emptied checkout
        confirmation.dismiss();
        assertTrue("back to the branch's menu", current() instanceof RestauranteFragment);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void anOrderTheServerFailsIsToldAndItsCartKept() throws Exception {
        soupCart();
        checkout();
        ((EditText) act.findViewById(R.id.dinero_paga)).setText("30000");
        failedOrder();
        // Both soup lines are still in the local cart after the failed order.
        assertEquals(2, new RenridexDbHelper(app()).itemsCarrito("401").size());
    }

    @Test
    public void cashNeedsTheAmountAndTheServerRefusesASubtotalBelowItsMinimum() throws Exception {
        soupCart();
        checkout();
        remove(0);
        // 9000 + delivery 2500 passes the screen's own minimum check of 10000 ...
        assertEquals("$ 9000", text(R.id.subtotal));
        assertEquals("$ 11500", text(R.id.total));
        assertEquals("Efectivo", ((Spinner) act.findViewById(R.id.spFormaPago)).getSelectedItem());
        // With Efectivo chosen and no amount typed, the order is refused before any request.
        act.findViewById(R.id.hacerPedidoBtn).performClick();
        assertEquals("Debes especificar con cuanto pagas", ShadowToast.getTextOfLatestToast());
        // ... but the service compares the subtotal alone (err 210)
        ((EditText) act.findViewById(R.id.dinero_paga)).setText("20000");
        act.findViewById(R.id.hacerPedidoBtn).performClick();
        // The wait is needed because the server's refusal arrives asynchronously.
        waitFor(() -> "No cumple con el monto mínimo para realizar este pedido.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.orders().size());
    }
}
