/*
 * Tests the resort list screen and what it leads to. It covers selecting a resort on phone and
 * tablet layouts, favourites, and the filter screen with its countries, categories, search and
 * reset. It also checks that recycled rows drop old images, and that the detail page's links,
 * share action and booking portal entry behave as expected. Most tests launch the root activity
 * and act on its list. Filter steps open ResortFilterActivity through a controller and return with
 * back, after which filterText reads the active filter from root. drawFrame is used where the
 * drawer's slide has to run before the state is checked.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.PdfReaderActivity;
import com.selvinia.resortapp.activities.ResortFilterActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.contentprovider.ResortSearchSuggestionsContentProvider;
import com.selvinia.resortapp.fragments.ActivityDetailFragment;
import com.selvinia.resortapp.fragments.RecommendationDetailFragment;
import com.selvinia.resortapp.fragments.ResortDetailFragment;
import com.selvinia.resortapp.models.Country;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.utilities.Commons;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResortsTest extends AppTestCase {

    @Test
    public void onAPhoneATapSelectsTheResortAndOpensTheSideMenu() throws Exception {
        RootActivity activity = launch();

        ListView list = activity.findViewById(R.id.resort_listview);
        // Selecting row 1 chooses the second resort, and the drawer's opening slide has to be
        // drawn before the drawer reports itself open.
        selectResort(activity, 1);
        drawFrame(activity);

        assertEquals("Mare Azzurro", Resort.getSelectedResort(activity.getHelper()).getName());
        assertTrue(list.isItemChecked(1));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        ListView sideMenu = activity.findViewById(R.id.list_view_side_menu);
        // Row 1 of the side menu must carry the chosen resort's name as its first subtitle.
        assertEquals("Mare Azzurro", ((SidemenuItem) sideMenu.getItemAtPosition(1)).getSubtitle1());
    }

    /**
     * The qualifiers give a wide landscape screen, where selecting a resort must place a
     * ResortDetailFragment in the detail container of the same activity.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletATapShowsTheResortDetailsBeside() throws Exception {
        RootActivity activity = launch();

        selectResort(activity, 1);

        assertTrue(shown(activity, R.id.detail_fragment_layout) instanceof ResortDetailFragment);
        assertTrue(html(activity).contains("<h1>Mare Azzurro</h1>"));
    }

    @Test
    public void theStarMarksAFavouriteAndTheFavouritesItemShowsOnlyFavourites() throws Exception {
        Activity activity = launch();
        ListView list = activity.findViewById(R.id.resort_listview);

        // Starring row 1 and showing favourites leaves only that resort; turning favourites off
        // again must restore both.
        tapInRow(list, 1, R.id.resort_row_favorite_image_button);
        shadowOf(activity).clickMenuItem(R.id.menu_action_favorites);
        host.settle();

        assertEquals(Collections.singletonList("Mare Azzurro"), column(list, "name"));
        shadowOf(activity).clickMenuItem(R.id.menu_action_favorites);
        host.settle();
        assertEquals(Arrays.asList("Alpina Lodge", "Mare Azzurro"), column(list, "name"));
    }

    @Test
    public void theFilterSelectsByCountryCategoryAndTextAndItsResetClearsIt() throws Exception {
        RootActivity root = launch();
        ListView list = root.findViewById(R.id.resort_listview);

        ActivityController<ResortFilterActivity> filter = openFilter(root, R.id.resort_filter_button,
                ResortFilterActivity.class);
        ListView countries = filter.get().findViewById(R.id.resort_countries_fragment_listview);
        // The country is found by name, so the test does not depend on the order of the country
        // list.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Switzerland".equals(((Country) countries.getItemAtPosition(i)).name)) {
                tapItem(countries, i);
            }
        }
        back(root, filter);
        assertEquals(Collections.singletonList("Alpina Lodge"), column(list, "name"));
        // filterText first checks that the active-filter bar is visible, then returns the button
        // label, which shows the filter value in capitals.
        assertEquals("SWITZERLAND", filterText(root));

        filter = openFilter(root, R.id.resort_filter_active_button, ResortFilterActivity.class);
        GridView categories = categoriesTab(filter, R.id.resort_categories_fragment_gridview);
        // The category is looked up by name. Only the other resort remains, so choosing a category
        // replaces the country filter rather than adding to it.
        tapItem(categories, column(categories, "name").indexOf("Family"));
        back(root, filter);
        assertEquals(Collections.singletonList("Mare Azzurro"), column(list, "name"));
        assertEquals("FAMILY", filterText(root));

        // The search view asks the suggestions provider as the searchable XML says; a picked suggestion is sent as VIEW.
        filter = openFilter(root, R.id.resort_filter_active_button, ResortFilterActivity.class);
        // newIntent passes the picked suggestion to the filter activity that is already running.
        filter.newIntent(pickFirst(suggestions(filter.get(), ResortSearchSuggestionsContentProvider.AUTHORITY, "alp")));
        back(root, filter);
        assertEquals(Collections.singletonList("Alpina Lodge"), column(list, "name"));
        assertEquals("ALPINA LODGE", filterText(root));

        // Reset in the filter screen, after it was turned (recreated), then back.
        filter = openFilter(root, R.id.resort_filter_active_button, ResortFilterActivity.class);
        // The screen is recreated before reset, so the reset button must work on the rebuilt
        // activity; the home item then closes it before back returns to root.
        filter.recreate();
        host.settle();
        filter.get().findViewById(R.id.filter_activity_reset_button).performClick();
        host.settle();
        shadowOf(filter.get()).clickMenuItem(android.R.id.home);
        back(root, filter);
        assertEquals(Arrays.asList("Alpina Lodge", "Mare Azzurro"), column(list, "name"));
        // After reset both resorts show again, and the plain filter bar is visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.resort_filter_relativelayout).getVisibility());
    }

    @Test
    public void reusedRowsAndCategoryCellsShowNoImageOfTheirLastItem() throws Exception {
        // Mare Azzurro and the family category come without images.
        restartBackend(data -> {
            ((ObjectNode) data.at("/resorts/1/images")).remove("resort_list_image");
            ((ObjectNode) data.at("/categories/1/images")).remove("category_image");
        });
        RootActivity root = launch();
        // The row view of the first resort is reused for the second, which has no list image, so
        // its image view must be empty, not showing the first resort's picture.
        assertNull(reusedRowImage(root.findViewById(R.id.resort_listview), 0, 1, R.id.resort_imageview).getDrawable());

        ActivityController<ResortFilterActivity> filter = openFilter(root, R.id.resort_filter_button,
                ResortFilterActivity.class);
        GridView categories = categoriesTab(filter, R.id.resort_categories_fragment_gridview);
        // Family comes first among the categories, so the cell of row 1 is reused for row 0, whose
        // image was removed above.
        assertEquals("Family", column(categories, "name").get(0));
        assertNull(reusedRowImage(categories, 1, 0, R.id.category_imageview).getDrawable());
    }

    @Test
    public void aSearchThatMatchesNothingShowsAnEmptyListUnderTheActiveFilter() throws Exception {
        RootActivity root = launch();
        ListView list = root.findViewById(R.id.resort_listview);

        ActivityController<ResortFilterActivity> filter = openFilter(root, R.id.resort_filter_button,
                ResortFilterActivity.class);
        // No suggestion matches zzz, yet submitting it as a search must still apply a text filter.
        assertEquals(0, suggestions(filter.get(), ResortSearchSuggestionsContentProvider.AUTHORITY, "zzz").getCount());
        filter.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        back(root, filter);

        // The list is empty and the filter bar shows the search text in capitals; reset must bring
        // both resorts back.
        assertEquals(0, list.getCount());
        assertEquals("ZZZ", filterText(root));
        root.findViewById(R.id.resort_filter_reset_button).performClick();
        host.settle();
        assertEquals(2, list.getCount());
    }

    @Test
    public void theDetailsPageShowsItsImagesAndItsLinksAndShareDoWhatTheyShould() throws Exception {
        Activity activity = launch();
        openSideMenuEntry(activity, Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESORT_DETAIL);

        String html = html(activity);
        assertTrue(html.contains(server.getBaseUrl() + "images/alpina-detail"));
        assertTrue(html.contains(server.getBaseUrl() + "images/alpina-highlight-activity"));
        List<Intent> started = new ArrayList<>();
        // Every href in the detail HTML is tapped in document order, and each tap's started intent
        // is kept for the checks below.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (href.find()) {
            started.add(tapLink(activity, href.group(1)));
        }
        // Five links in order: the impressions page, an activity popover for 101, a recommendation
        // popover for 201, the brochure in the PDF reader, and the website.
        assertEquals(5, started.size());
        assertEquals(FragmentHostingActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The page type travels as the enum's ordinal, and the default of -1 makes the check fail
        // if the extra is missing.
        assertEquals(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESORT_IMPRESSIONS.ordinal(),
                started.get(0).getIntExtra("DETAIL_FRAGMENT_SELECTION_KEY", -1));
        assertPopover(started.get(1), ActivityDetailFragment.class, 101);
        assertPopover(started.get(2), RecommendationDetailFragment.class, 201);
        assertEquals(PdfReaderActivity.class.getName(), started.get(3).getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "files/alpina-brochure.pdf", started.get(3).getStringExtra("URL_EXTRA_KEY"));
        // The website link's intent wraps the browser intent in EXTRA_INTENT, like the showmap
        // link on the contact page.
        Intent browser = started.get(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://www.example.com/alpina"), browser.getData());

        // The share action must carry the resort's share URL, which differs from the website URL
        // above.
        assertShares(activity, "https://www.example.com/alpina/share");
    }

    @Test
    public void theBookingPortalEntryOpensTheResortsBookingUrl() throws Exception {
        Activity activity = launch();

        openSideMenuEntry(activity, Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_BOOKING_PORTAL);

        // The booking portal entry opens no page of its own; it must start a VIEW intent with the
        // resort's booking URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://booking.example.com/alpina"), browser.getData());
    }

    /**
     * Asserts that the active-filter bar is shown before reading the button, so callers always
     * check both.
     */
    private static String filterText(RootActivity root) {
        assertEquals(View.VISIBLE, root.findViewById(R.id.resort_filter_active_linearlayout).getVisibility());
        return ((Button) root.findViewById(R.id.resort_filter_active_button)).getText().toString();
    }

    /** Draws one frame of the window, as the device does; the drawer's slide runs while it is drawn. */
    private static void drawFrame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, so the whole window is drawn in one pass.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // Idling the main looper runs the callbacks the draw posted, which advance the drawer's
        // slide.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
