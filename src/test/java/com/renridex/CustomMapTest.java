/*
 * Robolectric tests of the map screen (CustomMap) opened from filter entry 2 of a logged-in
 * MainActivity. shown(a) idles the main looper and runs pending fragment transactions, so the
 * fragment it returns is the one now in the frame. Moving the camera over a fixed point makes the
 * map request the branches of the visible region, and the markers come from those asynchronous
 * replies. replies() waits through KeepResponders until the requests have ended and then idles the
 * looper, so each test handles its own replies, including one that arrives after the map was left.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class CustomMapTest extends AppTest {

    private MainActivity loggedInMain() throws Exception {
        loggedIn();
        // setup() drives the activity through create, start and resume, so its drawer and first
        // fragment exist.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
    }

    /** The fragment MainActivity shows once its pending transactions have run. */
    static Fragment shown(MainActivity a) {
        // The looper is idled first so that posted commits are queued before
        // executePendingTransactions runs them.
        ShadowLooper.idleMainLooper();
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens the map from the filter drawer and moves the camera over Villa Rosa (offices 102, 301, 501). */
    private GoogleMap mapOverVillaRosa(MainActivity a) {
        filter(a, 2);
        CustomMap map = (CustomMap) shown(a);
        GoogleMap g = ((MapView) map.getView().findViewById(R.id.mapita)).getMap();
        overVillaRosa(g);
        // The markers come from an asynchronous reply, so the test waits for them.
        waitFor(() -> !g.getMarkers().isEmpty());
        return g;
    }

    private static void filter(MainActivity a, int entry) {
        ListView filters = a.findViewById(R.id.list_sliderfilters);
        // The row view is built from the adapter, and both position and id are passed as the entry
        // index.
        filters.performItemClick(filters.getAdapter().getView(entry, null, filters), entry, entry);
    }

    private static void overVillaRosa(GoogleMap g) {
        // Zoom 16 over this fixed point frames the region the three expected branches lie in.
        g.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.70, -74.035), 16));
    }

    /** Lets the requests end and their replies arrive. */
    private static void replies() throws InterruptedException {
        // awaitRequests polls for up to 15 s until no request is still running; the idle then
        // delivers the replies posted to the main thread.
        KeepResponders.awaitRequests();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cameraMoveShowsOneMarkerPerBranchInTheRegion() throws Exception {
        MainActivity a = loggedInMain();
        GoogleMap g = mapOverVillaRosa(a);
        List<String> seen = new ArrayList<>();
        for (Marker m : g.getMarkers()) {
            seen.add(m.getTitle() + " / " + m.getSnippet());
        }
        assertEquals(List.of("La Hamburguesería del Parque / Villa Rosa", "Empanadas Doña Rosa / Doña Rosa Las Flores",
                "Heladería Polo Norte / Polo Norte Villa Rosa"), seen);

        overVillaRosa(g); // the same region again: each branch still once
        replies();
        // A second reply for the same region adds no duplicate markers.
        assertEquals(3, g.getMarkers().size());

        overVillaRosa(g); // and its reply comes after the user left the map
        // The screen is switched away and its transactions run before the reply arrives, so the
        // late reply reaches a map that is no longer shown.
        filter(a, 0);
        a.getFragmentManager().executePendingTransactions();
        replies();
    }

    @Test
    public void infoWindowOpensThatBranchWithItsMenuAndBackReturnsToTheMap() throws Exception {
        MainActivity a = loggedInMain();
        GoogleMap g = mapOverVillaRosa(a);
        Fragment map = shown(a);
        // The listener is called directly with the first marker, La Hamburguesería del Parque.
        g.getOnInfoWindowClickListener().onInfoWindowClick(g.getMarkers().get(0));
        waitFor(() -> shown(a) instanceof RestauranteFragment);
        RestauranteFragment rf = (RestauranteFragment) shown(a);
        ExpandableListView menu = rf.getView().findViewById(R.id.categoriasMenu);
        // The menu adapter is set once its reply arrives.
        waitFor(() -> menu.getExpandableListAdapter() != null);
        assertEquals("La Hamburguesería del Parque", ((TextView) rf.getView().findViewById(R.id.restName)).getText().toString());
        assertEquals("Villa Rosa", ((TextView) rf.getView().findViewById(R.id.restSucursal)).getText().toString());
        ExpandableListAdapter groups = menu.getExpandableListAdapter();
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            // Each group view is built through the adapter to read its category label.
            categories.add(((TextView) groups.getGroupView(i, false, null, menu).findViewById(R.id.categoria_menu)).getText().toString());
        }
        assertEquals(List.of("Hamburguesas", "Acompañamientos", "Bebidas"), categories);

        a.onBackPressed();
        // Back pops to the very same map fragment instance, not to a new one.
        assertSame(map, shown(a));
    }
}
