package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import Model.Restaurante;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity as LoginActivity opens it for a logged-in user, and what its screens show. */
public abstract class MainScreens extends AppTest {
    protected static final List<String> AREA_1 = Arrays.asList("La Hamburguesería del Parque", "Pizzería Don Ernesto",
            "Empanadas Doña Rosa", "Sopas de la Abuela", "Heladería Polo Norte", "Pastelería La Dulce Vida");
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    protected void startMain() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
    }

    protected Fragment shown() {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the shown screen's grid is filled after its loader, and returns the restaurant names. */
    protected List<String> grid() {
        waitFor(() -> shown().getView() != null && gridView().getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gridView().getAdapter().getCount(); i++) {
            names.add(((Restaurante) gridView().getAdapter().getItem(i)).getNombre());
        }
        return names;
    }

    protected GridView gridView() {
        return (GridView) shown().getView().findViewById(R.id.gridSubcategoria);
    }

    protected void filterDrawer(int entry) {
        main.getActionBar().getCustomView().findViewById(R.id.filtersBtn).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_sliderfilters);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
    }

    /** Types into the shown screen's search box (focused, as by the user's tap) and presses its button; "" leaves the box untouched. */
    protected void search(String text) {
        if (!text.isEmpty()) {
            TextView box = (TextView) shown().getView().findViewById(R.id.searchTxt);
            box.requestFocus();
            shadowOf(main).setCurrentFocus(box);
            box.setText(text);
        }
        shown().getView().findViewById(R.id.searchBtn).performClick();
    }

    /** Presses search with the box untouched: refused with a toast, the shown screen stays. */
    protected void emptySearchRefused() {
        Fragment before = shown();
        search("");
        assertEquals("Búsqueda inválida", ShadowToast.getTextOfLatestToast());
        assertSame(before, shown());
    }

    /** Brings the carousel to its first banner (restaurant 2's) and taps it: the popup of its branches opens. */
    protected void tapFirstBanner(RecyclerView banners) {
        banners.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        banners.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgVBannerItem).performClick();
        View popup = popup();
        assertEquals(Arrays.asList("Bienvenidos a PIZZERIA-DON-ERNESTO"), texts(popup, R.id.welcomeTxt));
        assertEquals(Arrays.asList("Don Ernesto Centro"), texts(popup, R.id.sucursalTxt));
    }

    protected View popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /** The views under root with this id whose text is given, in layout order; their texts when text is null. */
    protected static List<View> views(View root, int id, String text) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id && (text == null || text.equals(((TextView) root).getText().toString()))) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id, text));
        }
        return out;
    }

    protected static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id, null)) out.add(((TextView) v).getText().toString());
        return out;
    }
}
