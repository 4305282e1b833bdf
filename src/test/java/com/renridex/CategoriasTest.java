/*
 * Robolectric tests of the categories screen (BuscarFragment) that the filter drawer's entry 1
 * opens: the expandable category list, the banner carousel and its timer, searches, the
 * subcategory grid with its branch popup, and the link to the map. Every test starts from
 * openCategories, which logs in, starts the main screen and waits for its grid before switching
 * screens. The replies arrive asynchronously, so helpers such as categories() and bannersIn()
 * first wait until an adapter is filled and then idle the main looper so that posted UI work runs
 * before the assertions. One test points Global._webservice at a picture URL so the service
 * answers with a body that is not JSON.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import Model.Banner;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoriasTest extends MainScreens {

    @Test
    public void categoriesExpandToTheirOwnSubcategories() throws Exception {
        openCategories();
        // The labels are read in list order, and categories() has already waited for exactly four
        // groups.
        assertEquals(Arrays.asList("Bebidas", "Postres", "Cocina casera", "Comida rápida"), texts(categories(), R.id.lblCategoriaBuscar));
        // Bebidas has no subcategories, so expanding it shows no child rows at all.
        assertEquals(Collections.emptyList(), expand("Bebidas"));
        assertEquals(Arrays.asList("Helados", "Tortas"), expand("Postres"));
        assertEquals(Arrays.asList("Empanadas", "Sopas"), expand("Cocina casera"));
        assertEquals(Arrays.asList("Hamburguesas", "Pizzas"), expand("Comida rápida"));
        // menuScroll is still at offset 0 after the four expand and collapse cycles.
        assertEquals(0, shown().getView().findViewById(R.id.menuScroll).getScrollY()); // opening a category keeps the screen where it was
    }

    @Test
    public void aReplyThatIsNoJsonShowsTheStoredCategoriesAndClosesTheLoader() throws Exception {
        openCategories();
        categories();
        // Replacing "/api" in the server URL with an image path makes each later request get a 200
        // reply whose body is not JSON.
        String picture = server.url().replace("/api", "/img/avatar-t02.png"); // answers 200 with a picture
        Global._webservice = picture;
        // Reopening the entry fetches again from the picture URL; categories() still finds four
        // groups, so the stored categories are shown, and the wait below requires the loading
        // dialog to close.
        filterDrawer(1);
        categories();
        waitFor(() -> !((BuscarFragment) shown()).dialog.isShowing());
        Global._webservice = server.url();
        filterDrawer(1);
        shown();
        Global._webservice = picture; // for its banners only
        categories();
        waitFor(() -> !((BuscarFragment) shown()).dialog.isShowing());
    }

    @Test
    public void theBannerCarouselMovesOneBannerEachFourSecondsAndWaitsWhilePaused() throws Exception {
        openCategories();
        // Global.getBannerCount() of -1 after the banners arrive shows that the carousel never
        // started while the screen was paused.
        controller.pause(); // before its banners come
        bannersIn();
        assertEquals(-1, Global.getBannerCount());
        controller.resume();
        // After resume the carousel starts at index 0 and advances once per 4 s of looper time.
        oneBannerIn4s();
        // A fresh screen loads its banners again, and the count starts over at 0.
        filterDrawer(1);
        bannersIn();
        oneBannerIn4s();
    }

    /**
     * Waits until the banner RecyclerView's adapter has items, then runs the tasks the main looper
     * has pending.
     */
    private void bannersIn() {
        RecyclerView banners = (RecyclerView) shown().getView().findViewById(R.id.rcVBanners);
        waitFor(() -> banners.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void oneBannerIn4s() {
        // idle() runs only tasks that are due now, so the index is still 0; idleFor then advances
        // the clock 4 s, and the timed task runs once, which gives 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Global.getBannerCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, Global.getBannerCount());
    }

    @Test
    public void aSubcategoryListsItsRestaurantsOfTheAreaAndATapOpensTheirBranches() throws Exception {
        // Sopas is reached by expanding Cocina casera first, see openSubcategory.
        openSubcategory("Sopas"); // Marisquería El Puerto (area 2) is left out
        assertEquals(Arrays.asList("Sopas de la Abuela"), grid());
        assertEquals(Arrays.asList("Sopas"), texts(shown().getView(), R.id.subTitle));
        // Tapping the first grid cell opens a popup with that restaurant's welcome text and its
        // branches.
        gridView().getChildAt(0).performClick();
        View popup = popup();
        assertEquals(Arrays.asList("Bienvenidos a Sopas de la Abuela"), texts(popup, R.id.welcomeTxt));
        assertEquals(Arrays.asList("La Abuela Centro"), texts(popup, R.id.sucursalTxt));
    }

    @Test
    public void searchInsideASubcategoryListsItsMatchesAndRefusesAnEmptyOne() throws Exception {
        openSubcategory("Empanadas");
        // grid() waits for the subcategory's restaurants before the search box is used.
        grid();
        emptySearchRefused();
        search("de");
        // The text "de" gives exactly one restaurant.
        assertEquals(Arrays.asList("Sopas de la Abuela"), grid());
    }

    @Test
    public void searchOfTheCategoriesScreenAndVerTodosListTheirRestaurants() throws Exception {
        openCategories();
        categories();
        emptySearchRefused();
        search("helad");
        // The second match does not contain "helad" in its name.
        assertEquals(Arrays.asList("Heladería Polo Norte", "Pastelería La Dulce Vida"), grid());
        filterDrawer(1);
        categories();
        shown().getView().findViewById(R.id.verTodosBtn).performClick();
        assertEquals(AREA_1, grid());
    }

    @Test
    public void bannersOfTheAreaShowAndATapOpensThatRestaurantsBranches() throws Exception {
        openCategories();
        RecyclerView banners = (RecyclerView) shown().getView().findViewById(R.id.rcVBanners);
        waitFor(() -> banners.getAdapter().getItemCount() > 0);
        List<String> ids = new ArrayList<>();
        // Banner ids are read in the fragment's own order.
        for (Banner b : ((BuscarFragment) shown()).banner) ids.add(b.getId());
        assertEquals(Arrays.asList("2", "1"), ids); // not restaurant 7's (area 2)
        tapFirstBanner(banners);
    }

    @Test
    public void nearbyRestaurantsOpensTheMap() throws Exception {
        openCategories();
        categories();
        shown().getView().findViewById(R.id.nearRest).performClick();
        assertTrue(shown() instanceof CustomMap);
    }

    /** The start screen (which caches the restaurants of the area), then the filter drawer's categories entry. */
    private void openCategories() throws Exception {
        // grid() waits for the start screen's restaurant grid before the drawer switches screens.
        loggedIn();
        startMain();
        grid();
        filterDrawer(1);
        assertTrue(shown() instanceof BuscarFragment);
    }

    private void openSubcategory(String name) throws Exception {
        openCategories();
        // The group has to be expanded so that its subcategory rows exist; the click then goes to
        // the parent row of the matching title.
        tapGroup("Cocina casera");
        ((View) views(categories(), R.id.tituloSubCategoria, name).get(0).getParent()).performClick();
        assertTrue(shown() instanceof SubRestauranteFragment);
    }

    private ExpandableListView categories() {
        ExpandableListView list = (ExpandableListView) shown().getView().findViewById(R.id.categoriasBuscar);
        // Requires both an adapter and exactly four groups, so a list that is only partly built is
        // never read; the idle afterwards lets posted layout work run.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps a category open, reads the subcategories it shows, and taps it closed again. */
    private List<String> expand(String category) {
        tapGroup(category);
        List<String> subs = texts(categories(), R.id.tituloSubCategoria);
        // The second tap collapses the group again, so the next expand starts from a closed list.
        tapGroup(category);
        return subs;
    }

    private void tapGroup(String category) {
        ExpandableListView list = categories();
        // performItemClick needs the row's flat position, and that comes from the label's parent
        // view.
        View row = (View) views(list, R.id.lblCategoriaBuscar, category).get(0).getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
