/*
 * Tests My orders, favourites and reorder on top of OrderFlowTest's checkout steps, so each test
 * first calls ordered() to place one soup order and land on a new MainActivity. myOrders and shown
 * open the screen and wait for the exact order count, because the list fills after a server reply.
 * group inflates fresh rows from the adapter, and image reads which drawable resource a star was
 * made from. The UI's state is checked against the orders and favourites the server recorded.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My orders (tp 8), favourites (tp 7) and reorder, after an order placed through the checkout. */
public class MyOrdersTest extends OrderFlowTest {

    /** Places the soup order (24000 + delivery 2500, cash) and follows the app back to its main screen. */
    private void ordered() throws Exception {
        soupCart();
        checkout();
        ((EditText) act.findViewById(R.id.dinero_paga)).setText("30000");
        placeOrder().dismiss();
        // After the confirmation is dismissed, the app starts a new MainActivity, and `act` is
        // replaced by the one that intent builds.
        startMain(shadowOf(act).getNextStartedActivity());
    }

    /** Opens the drawer's "Mis pedidos" entry and waits for this many orders. */
    private ExpandableListView myOrders(int count) {
        ListView drawer = act.findViewById(R.id.list_slidermenu);
        // Drawer entry 3 is "Mis pedidos".
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        return shown(count);
    }

    private ExpandableListView shown(int count) {
        assertTrue(current() instanceof MisPedidosFragment);
        ExpandableListView orders = act.findViewById(R.id.listapedidos);
        // The order count must match exactly, so a list that has not refreshed yet keeps the wait
        // going.
        waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() == count);
        return orders;
    }

    private static View group(ExpandableListView orders, int i) {
        // A null convertView makes the adapter inflate a new row bound to group i, independent of
        // the rows on screen.
        return orders.getExpandableListAdapter().getGroupView(i, false, null, orders);
    }

    private static int image(View row, int id) {
        // The resource id the drawable was created from is compared with R.drawable ids to tell
        // the star's state.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myOrdersListsTheOrderAndExpandsToItsLinesAndTotals() throws Exception {
        ordered();
        ExpandableListView orders = myOrders(1);
        View row = group(orders, 0);
        assertEquals("1", text(row, R.id.idPedido));
        assertEquals(server.orders().get(0).getString("date"), text(row, R.id.fechaPedido));
        assertEquals("Procesando", text(row, R.id.statusPedido));
        // 24000 subtotal plus 2500 delivery gives 26500.
        assertEquals("$ 26500", text(row, R.id.costoPedido));
        row.findViewById(R.id.verpedidoBtn).performClick();
        assertTrue(orders.isGroupExpanded(0));
        View detail = orders.getExpandableListAdapter().getChildView(0, 0, true, null, orders);
        // 15000 for the ajiaco with its extras plus 9000 for the chicken soup gives the 24000
        // subtotal.
        assertEquals(List.of("Ajiaco x1$  15000", "Sopa de pollo x1$  9000"), lines(detail.findViewById(R.id.detallePedido)));
        assertEquals("Subtotal   $24000", text(detail, R.id.subtotal));
        assertEquals("Descuento 0%", text(detail, R.id.descuento));
        assertEquals("Domicilio   $2500", text(detail, R.id.delivery));
        assertEquals("Total   $26500", text(detail, R.id.total));
    }

    @Test
    public void theStarMarksAFavouriteListedInItsTabWhoseStarUnmarksIt() throws Exception {
        ordered();
        ExpandableListView orders = myOrders(1);
        View row = group(orders, 0);
        row.findViewById(R.id.favoritelayout).performClick();
        row.findViewById(R.id.favoritelayout).performClick(); // a second tap lists it no second time
        row.findViewById(R.id.verpedidoBtn).performClick();
        assertEquals(R.drawable.starorange, image(orders.getExpandableListAdapter().getGroupView(0, true, row, orders), R.id.isfavorite)); // the row bound again keeps its star
        // The star is saved on the server asynchronously, so the test waits for it before opening
        // the favourites tab.
        waitFor(() -> server.favourites(EMAIL).contains("4"));
        act.findViewById(R.id.verfavoritos).performClick();
        ListView favourites = act.findViewById(R.id.listafavoritos);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        assertEquals(1, favourites.getAdapter().getCount());
        View fav = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("Sopas de la Abuela", text(fav, R.id.nombreRestaurante));
        fav.findViewById(R.id.favoritelayout).performClick();
        assertEquals(R.drawable.star_gray, image(fav, R.id.isfavorite));
        waitFor(() -> server.favourites(EMAIL).isEmpty());
        // Switching tabs and back rebuilds the favourites list, which is now empty after the
        // unstar.
        act.findViewById(R.id.verpedidos).performClick();
        act.findViewById(R.id.verfavoritos).performClick();
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void reorderShowsTheOrderTellsAFailurePlacesItAgainAndGoesBackToMyOrders() throws Exception {
        ordered();
        group(myOrders(1), 0).findViewById(R.id.volverapedirbtn).performClick();
        assertTrue(current() instanceof VolveraPedirFragment);
        // Back from reorder returns to My orders with its single order.
        act.onBackPressed();
        group(shown(1), 0).findViewById(R.id.volverapedirbtn).performClick();
        assertTrue(current() instanceof VolveraPedirFragment);
        // Reorder lines put a space before "$", unlike the My orders detail.
        assertEquals(List.of("Ajiaco x1 $  15000", "Sopa de pollo x1 $  9000"), lines(act.findViewById(R.id.detallePedido)));
        assertEquals("$ 24000", text(R.id.subtotal));
        assertEquals("$ 2500", text(R.id.domicilio));
        assertEquals("$ 26500", text(R.id.total));
        Spinner pay = act.findViewById(R.id.spFormaPago);
        assertEquals("Efectivo", pay.getItemAtPosition(0));
        assertEquals("Tarjeta", pay.getItemAtPosition(1));
        act.findViewById(R.id.hacerPedidoBtn).performClick();
        // Pressing without a cash amount is refused with a toast, and nothing is sent.
        assertEquals("Debes especificar con cuanto pagas", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.dinero_paga)).setText("30000");
        failedOrder();
        // The failed attempt left the server with only the first order.
        assertEquals(1, server.orders().size());
        Dialog confirmation = placeOrder();
        assertEquals("2", text(confirmation.getWindow().getDecorView(), R.id.numeroPedido));
        assertEquals(2, server.orders().size());
        // The reorder repeats order 1's lines for branch 401.
        assertEquals(server.orders().get(0).getJSONArray("lines").toString(), server.orders().get(1).getJSONArray("lines").toString());
        assertEquals("401", server.orders().get(1).getString("office"));
        confirmation.dismiss();
        ExpandableListView orders = shown(2);
        // The newest order comes first, so order 2 is group 0.
        assertEquals("2", text(group(orders, 0), R.id.idPedido));
        // Order 1's row is starred and then passed as convertView for group 0.
        View first = group(orders, 1);
        first.findViewById(R.id.favoritelayout).performClick();
        // order 1's starred row, recycled for order 2, shows order 2's own star
        assertEquals(R.drawable.star_gray, image(orders.getExpandableListAdapter().getGroupView(0, false, first, orders), R.id.isfavorite));
    }
}
