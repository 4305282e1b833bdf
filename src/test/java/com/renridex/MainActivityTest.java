/*
 * Exercises MainActivity's start screen under Robolectric: each test stores a session, starts the
 * app through MainScreens' startMain, and then drives the restaurant grid, both drawers, search,
 * the banner carousel, the update notice and log-out. The helpers here and in MainScreens stand in
 * for user input, such as drawer clicks and a touch drag to the grid's end, and read the grid only
 * after its loader dialog has closed. The tests share the `main` and `controller` fields that
 * startMain sets, the `server` that answers requests, and `Global._webservice`, which some tests
 * repoint and then restore.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import Model.Banner;
import Model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends MainScreens {
    @Test
    public void startScreenListsTheRestaurantsAndATapOpensABranch() throws Exception {
        // The session is stored before startMain, because startMain builds LoginActivity and
        // follows whichever intent it starts next.
        loggedIn();
        startMain();
        // grid() waits until the loader dialog has closed, so this compares the whole first load
        // against the six AREA_1 names.
        assertEquals(AREA_1, grid());
        gridView().getChildAt(0).performClick();
        View popup = popup();
        assertEquals(Arrays.asList("Bienvenidos a La Hamburguesería del Parque"), texts(popup, R.id.welcomeTxt));
        assertEquals(Arrays.asList("Parque Central", "Villa Rosa"), texts(popup, R.id.sucursalTxt));
        ((View) views(popup, R.id.sucursalTxt, "Villa Rosa").get(0).getParent()).performClick();
        assertTrue(shown() instanceof RestauranteFragment);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndStopsAfterTheLast() throws Exception {
        loggedIn();
        // Area 3 is set before start; the asserts show it has 31 restaurants, 30 on the first page
        // and one on the next.
        prefs().edit().putString("idArea", "3").commit();
        startMain();
        assertEquals(30, grid().size());
        dragToEnd();
        waitFor(() -> gridView().getAdapter().getCount() == 31);
        assertEquals("Fonda 31", grid().get(30));
        // This records the dialogs shown so far, so the check below can prove that a drag past the
        // last page opens no further loader.
        int loaders = ShadowDialog.getShownDialogs().size();
        dragToEnd();
        // Position 30 is the 31st item, so the grid rests at its true end.
        assertEquals(30, gridView().getLastVisiblePosition());
        assertEquals(loaders, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPageThatFailsKeepsTheGridAndTheNextDragLoadsIt() throws Exception {
        loggedIn();
        prefs().edit().putString("idArea", "3").commit();
        startMain();
        failedPageThenNext(); // Ver todos
        // The second run repeats the failed-page check on the results of a search, which in area 3
        // also fill a first page of 30.
        search("fonda");
        failedPageThenNext();
    }

    /** The next page fails once (no service there): the grid keeps its 30, and the next drag loads the 31st. */
    private void failedPageThenNext() {
        assertEquals(30, grid().size());
        int toasts = ShadowToast.shownToastCount();
        // Repointing the service path makes the page request fail; the new toast proves the
        // failure, and the grid must keep its 30 items.
        Global._webservice = server.url().replace("/api", "/gone");
        dragToEnd();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(30, grid().size());
        // The URL is restored before the next drag, which must request the failed page again
        // rather than treat it as loaded.
        Global._webservice = server.url();
        dragToEnd();
        waitFor(() -> gridView().getAdapter().getCount() == 31);
    }

    @Test
    public void filterEntriesListOnlyTheRestaurantsThatMatch() throws Exception {
        loggedIn();
        startMain();
        // This waits for the first load so that the filter acts on a filled screen.
        grid();
        filterDrawer(3);
        assertEquals(Arrays.asList("La Hamburguesería del Parque", "Empanadas Doña Rosa", "Sopas de la Abuela",
                "Pastelería La Dulce Vida"), grid());
        // Entry 4's list holds Pizzería Don Ernesto, which entry 3's lacks, so each filter
        // replaces the list instead of narrowing the last one.
        filterDrawer(4);
        assertEquals(Arrays.asList("La Hamburguesería del Parque", "Pizzería Don Ernesto", "Sopas de la Abuela",
                "Heladería Polo Norte", "Pastelería La Dulce Vida"), grid());
        filterDrawer(5);
        assertEquals(Arrays.asList("Pizzería Don Ernesto"), grid());
    }

    @Test
    public void searchFromTheResultsListsTheMatchesAndRefusesAnEmptyOne() throws Exception {
        loggedIn();
        startMain();
        grid();
        emptySearchRefused();
        search("empanadas");
        // Sopas de la Abuela matches "empanadas" without that word in its name, so the match is
        // not on the shown name alone.
        assertEquals(Arrays.asList("Empanadas Doña Rosa", "Sopas de la Abuela"), grid());
    }

    @Test
    public void bannersShowAndATapOpensThatRestaurantsBranches() throws Exception {
        loggedIn();
        startMain();
        grid();
        RecyclerView banners = (RecyclerView) shown().getView().findViewById(R.id.rcVBanners);
        // This needs both banners in the adapter and at least one laid-out child, because
        // tapFirstBanner takes a view holder.
        waitFor(() -> banners.getAdapter().getItemCount() == 2 && banners.getChildCount() > 0);
        List<String> ids = new ArrayList<>();
        for (Banner b : ((ResultadosBusquedaFragment) shown()).banner) ids.add(b.getId());
        // The banner list keeps the order "2", "1", so position 0 is restaurant 2's banner, which
        // tapFirstBanner expects.
        assertEquals(Arrays.asList("2", "1"), ids);
        tapFirstBanner(banners);
    }

    @Test
    public void logOutEndsTheSessionAndTheNextStartShowsTheLogInForm() throws Exception {
        loggedIn();
        User user = new User(prefs());
        // A history request (tp=8) built from the stored session and tokens lets the test ask the
        // server directly whether the session is still valid.
        String history = "tp=8&_session=" + user.getSession() + "&_token_a=" + user.getToken_a() + "&_token_b=" + user.getToken_b();
        startMain();
        assertEquals("{\"history\":[]}", get(history));
        // Drawer entry 6 logs out.
        navDrawer(6);
        waitFor(main::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After log-out, the same query gets 401, so the session ended on the server as well as
        // locally.
        assertEquals("{\"err\":\"401\"}", get(history));
        assertEquals("", new User(prefs()).getSession());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.loginBtn));
        // A LoginActivity started without a session shows its form and starts no other activity,
        // unlike startMain's logged-in path.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theUpdateNoticeOffersLaterOnlyWhenTheServerSaysNo() throws Exception {
        loggedIn();
        // With "no", the notice offers both "Actualizar" and "Más tarde...".
        server.updateNotice(true, "no");
        startMain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Actualizar", later.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Más tarde...", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(later.isShowing());
        server.updateNotice(true, "si");
        // The pause and resume make the app ask again, and the server now answers "si"; the new
        // dialog differs from the dismissed one.
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != later);
        AlertDialog fixed = ShadowAlertDialog.getLatestAlertDialog();
        // The hidden negative button leaves no way to postpone the update.
        assertEquals(View.GONE, fixed.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        fixed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.renridex",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        controller.pause().resume();
        navDrawer(5); // the notice comes after the screen finished: it is not shown
        // Once outstanding requests are answered and the looper idles, the latest dialog must
        // still be `fixed`.
        KeepResponders.awaitRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fixed, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturnsAlongTheList() throws Exception {
        loggedIn();
        startMain();
        grid();
        navDrawer(2);
        assertTrue(shown() instanceof MiCuentaFragment);
        navDrawer(3);
        assertTrue(shown() instanceof MisPedidosFragment);
        navDrawer(4);
        assertTrue(shown() instanceof RenridexContactoFragment);
        // The drawer entries used are 2, 3, 4 and 7, and back walks them in reverse: About, then
        // Contacto, then Mis pedidos.
        navDrawer(7);
        assertTrue(shown() instanceof AboutFragment);
        main.onBackPressed();
        assertTrue(shown() instanceof RenridexContactoFragment);
        main.onBackPressed();
        assertTrue(shown() instanceof MisPedidosFragment);
        navDrawer(1);
        assertTrue(shown() instanceof ResultadosBusquedaFragment);
        navDrawer(0);
        assertTrue(shown() instanceof ResultadosBusquedaFragment);
        // Returning to the results through entries 1 and 0 leaves back with nothing to pop, so it
        // finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // A fresh activity is needed because the previous one is finishing; entry 5 opens
        // ChooseCity and finishes main.
        startMain();
        navDrawer(5);
        assertEquals(ChooseCity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private void navDrawer(int entry) {
        main.getActionBar().getCustomView().findViewById(R.id.menuBtn).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_slidermenu);
        // getView builds a new row for the entry, since performItemClick needs a view; the
        // position and id passed are both the entry index.
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
    }

    /** A finger drags the grid up past its end and lifts after resting, so the grid comes to rest there. */
    private void dragToEnd() {
        // Idling first lets layout and pending loads settle before the grid's size is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = gridView();
        long t = SystemClock.uptimeMillis();
        float x = g.getWidth() / 2f, y = g.getHeight() - 5;
        g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Forty moves 20 ms apart each go 100 px up, reaching y-4000 at 800 ms; the up event comes
        // at 2000 ms at that same point, so no fling speed is left.
        for (int i = 1; i <= 40; i++) g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 4000, 0));
    }

    private String get(String query) throws Exception {
        // The reply body is read whole and decoded as UTF-8, which is how the tests compare it
        // with the JSON text.
        return new String(new java.net.URL(server.url() + "?" + query).openStream().readAllBytes(), "UTF-8");
    }
}
