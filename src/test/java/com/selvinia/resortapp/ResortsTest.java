package com.selvinia.resortapp;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.PdfReaderActivity;
import com.selvinia.resortapp.activities.PopoverActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResortsTest extends AppTestCase {

    @Test
    public void onAPhoneATapSelectsTheResortAndOpensTheSideMenu() throws Exception {
        RootActivity activity = (RootActivity) host.launch();
        host.settle();

        ListView list = activity.findViewById(R.id.resort_listview);
        shadowOf(list).performItemClick(1);
        host.settle();
        drawFrame(activity);

        assertEquals("Mare Azzurro", Resort.getSelectedResort(activity.getHelper()).getName());
        assertTrue(list.isItemChecked(1));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        ListView sideMenu = activity.findViewById(R.id.list_view_side_menu);
        assertEquals("Mare Azzurro", ((SidemenuItem) sideMenu.getItemAtPosition(1)).getSubtitle1());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletATapShowsTheResortDetailsBeside() throws Exception {
        RootActivity activity = (RootActivity) host.launch();
        host.settle();

        shadowOf((ListView) activity.findViewById(R.id.resort_listview)).performItemClick(1);
        host.settle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_layout)
                instanceof ResortDetailFragment);
        assertTrue(html(activity).contains("<h1>Mare Azzurro</h1>"));
    }

    @Test
    public void theStarMarksAFavouriteAndTheFavouritesItemShowsOnlyFavourites() throws Exception {
        Activity activity = host.launch();
        host.settle();
        ListView list = activity.findViewById(R.id.resort_listview);
        shadowOf(list).populateItems();

        list.getChildAt(1).findViewById(R.id.resort_row_favorite_image_button).performClick();
        host.settle();
        shadowOf(activity).clickMenuItem(R.id.menu_action_favorites);
        host.settle();

        assertEquals(Collections.singletonList("Mare Azzurro"), names(list));
        shadowOf(activity).clickMenuItem(R.id.menu_action_favorites);
        host.settle();
        assertEquals(Arrays.asList("Alpina Lodge", "Mare Azzurro"), names(list));
    }

    @Test
    public void theFilterSelectsByCountryCategoryAndTextAndItsResetClearsIt() throws Exception {
        ActivityController<RootActivity> root = launchRoot();
        ListView list = root.get().findViewById(R.id.resort_listview);

        ActivityController<ResortFilterActivity> filter = openFilter(root, R.id.resort_filter_button);
        ListView countries = filter.get().findViewById(R.id.resort_countries_fragment_listview);
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Switzerland".equals(((Country) countries.getItemAtPosition(i)).name)) {
                shadowOf(countries).performItemClick(i);
            }
        }
        back(root, filter);
        assertEquals(Collections.singletonList("Alpina Lodge"), names(list));
        assertEquals("SWITZERLAND", filterText(root));

        filter = openFilter(root, R.id.resort_filter_active_button);
        ViewGroup tabs = filter.get().findViewById(R.id.filter_activity_sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        host.settle();
        GridView categories = filter.get().findViewById(R.id.resort_categories_fragment_gridview);
        for (int i = 0; i < categories.getCount(); i++) {
            Cursor category = (Cursor) categories.getItemAtPosition(i);
            if ("Family".equals(category.getString(category.getColumnIndexOrThrow("name")))) {
                shadowOf(categories).performItemClick(i);
            }
        }
        back(root, filter);
        assertEquals(Collections.singletonList("Mare Azzurro"), names(list));
        assertEquals("FAMILY", filterText(root));

        // The search view asks the suggestions provider as the searchable XML says; a picked suggestion is sent as VIEW.
        filter = openFilter(root, R.id.resort_filter_active_button);
        Cursor suggestions = suggestions(filter.get(), "alp");
        assertTrue(suggestions.moveToFirst());
        filter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(suggestions.getString(
                suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))));
        suggestions.close();
        back(root, filter);
        assertEquals(Collections.singletonList("Alpina Lodge"), names(list));
        assertEquals("ALPINA LODGE", filterText(root));

        // Reset in the filter screen, after it was turned (recreated), then back.
        filter = openFilter(root, R.id.resort_filter_active_button);
        filter.recreate();
        host.settle();
        filter.get().findViewById(R.id.filter_activity_reset_button).performClick();
        host.settle();
        shadowOf(filter.get()).clickMenuItem(android.R.id.home);
        back(root, filter);
        assertEquals(Arrays.asList("Alpina Lodge", "Mare Azzurro"), names(list));
        assertEquals(View.VISIBLE, root.get().findViewById(R.id.resort_filter_relativelayout).getVisibility());
    }

    @Test
    public void aSearchThatMatchesNothingShowsAnEmptyListUnderTheActiveFilter() throws Exception {
        ActivityController<RootActivity> root = launchRoot();
        ListView list = root.get().findViewById(R.id.resort_listview);

        ActivityController<ResortFilterActivity> filter = openFilter(root, R.id.resort_filter_button);
        assertEquals(0, suggestions(filter.get(), "zzz").getCount());
        filter.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        back(root, filter);

        assertEquals(0, list.getCount());
        assertEquals("ZZZ", filterText(root));
        root.get().findViewById(R.id.resort_filter_reset_button).performClick();
        host.settle();
        assertEquals(2, list.getCount());
    }

    @Test
    public void theDetailsPageShowsItsImagesAndItsLinksAndShareDoWhatTheyShould() throws Exception {
        Activity activity = host.launch();
        host.settle();
        tapSideMenu(activity, Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESORT_DETAIL);
        host.settle();

        String html = html(activity);
        assertTrue(html.contains(server.getBaseUrl() + "images/alpina-detail"));
        assertTrue(html.contains(server.getBaseUrl() + "images/alpina-highlight-activity"));
        WebView web = webView(activity.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();
        List<Intent> started = new ArrayList<>();
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (href.find()) {
            client.shouldOverrideUrlLoading(web, href.group(1));
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(5, started.size());
        assertEquals(FragmentHostingActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESORT_IMPRESSIONS.ordinal(),
                started.get(0).getIntExtra("DETAIL_FRAGMENT_SELECTION_KEY", -1));
        assertPopover(started.get(1), ActivityDetailFragment.class, 101);
        assertPopover(started.get(2), RecommendationDetailFragment.class, 201);
        assertEquals(PdfReaderActivity.class.getName(), started.get(3).getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "files/alpina-brochure.pdf", started.get(3).getStringExtra("URL_EXTRA_KEY"));
        Intent browser = started.get(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://www.example.com/alpina"), browser.getData());

        shadowOf(activity).clickMenuItem(R.id.menu_action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.example.com/alpina/share", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theBookingPortalEntryOpensTheResortsBookingUrl() throws Exception {
        Activity activity = host.launch();
        host.settle();

        tapSideMenu(activity, Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_BOOKING_PORTAL);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://booking.example.com/alpina"), browser.getData());
    }

    /** RootActivity as the launcher starts it, kept as a controller so that it can be stopped and resumed. */
    private ActivityController<RootActivity> launchRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        host.settle();
        return root;
    }

    /** Taps a filter-bar button and runs the ResortFilterActivity it starts in front of RootActivity. */
    private ActivityController<ResortFilterActivity> openFilter(ActivityController<RootActivity> root, int button)
            throws Exception {
        root.get().findViewById(button).performClick();
        Intent intent = shadowOf(root.get()).getNextStartedActivity();
        assertEquals(ResortFilterActivity.class.getName(), intent.getComponent().getClassName());
        root.pause().stop();
        ActivityController<ResortFilterActivity> filter = Robolectric.buildActivity(ResortFilterActivity.class, intent)
                .setup();
        host.settle();
        return filter;
    }

    /** The filter screen has finished itself: RootActivity comes back to the front. */
    private void back(ActivityController<RootActivity> root, ActivityController<ResortFilterActivity> filter)
            throws Exception {
        assertTrue(filter.get().isFinishing());
        filter.pause().stop().destroy();
        root.restart().resume();
        host.settle();
    }

    private static Cursor suggestions(Activity activity, String text) {
        Uri uri = Uri.parse("content://" + ResortSearchSuggestionsContentProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        return activity.getContentResolver().query(uri, null, " ?", new String[] {text}, null);
    }

    private static String filterText(ActivityController<RootActivity> root) {
        assertEquals(View.VISIBLE, root.get().findViewById(R.id.resort_filter_active_linearlayout).getVisibility());
        return ((Button) root.get().findViewById(R.id.resort_filter_active_button)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            names.add(row.getString(row.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    private static void tapSideMenu(Activity activity, Commons.SideMenuSelectionType type) {
        ListView sideMenu = activity.findViewById(R.id.list_view_side_menu);
        for (int i = 0; i < sideMenu.getCount(); i++) {
            if (((SidemenuItem) sideMenu.getItemAtPosition(i)).getSideMenuSelectionType() == type) {
                shadowOf(sideMenu).performItemClick(i);
            }
        }
    }

    private static void assertPopover(Intent intent, Class<?> fragment, int id) {
        assertEquals(PopoverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment, intent.getSerializableExtra("POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY"));
        assertEquals(id, intent.getIntExtra("POPOVER_OBJECT_ID_INTENT_EXTRA_KEY", 0));
    }

    private static String html(Activity activity) {
        return shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws one frame of the window, as the device does; the drawer's slide runs while it is drawn. */
    private static void drawFrame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
