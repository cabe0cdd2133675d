/*
 * Checks the app shell: the side menu's entries and the screens they open on phone and tablet
 * layouts, back navigation, the refresh on resume, the prompt for an obsolete API version, and the
 * choice of content language. resume runs a pause and a resume through the instrumentation and
 * then settles the host, so that work posted on resume has finished before any assertion.
 * menuTitles reads the side menu through its adapter items. menuRowText instead builds one row
 * view and flattens it with textOf, so a test can compare everything a row displays as a single
 * string.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.fragments.CurrentMessageDetailFragment;
import com.selvinia.resortapp.fragments.CurrentMessageMasterFragment;
import com.selvinia.resortapp.fragments.MapDetailFragment;
import com.selvinia.resortapp.fragments.OfflineContentStartFragment;
import com.selvinia.resortapp.fragments.PlaceholderFragment;
import com.selvinia.resortapp.fragments.ResortMasterFragment;
import com.selvinia.resortapp.fragments.WeatherDetailFragment;
import com.selvinia.resortapp.fragments.WeatherMasterFragment;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES;
import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_MAP;
import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT;
import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESORT_DETAIL;
import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_WEATHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTestCase {

    /**
     * Settling after the resume lets the refreshes started by onResume complete before the caller
     * asserts on their results.
     */
    private void resume(Activity activity) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        host.settle();
    }

    /**
     * Reads the titles from the adapter items rather than from views, so rows that are not laid
     * out on screen are included too.
     */
    private static List<String> menuTitles(Activity root) {
        ListView menu = root.findViewById(R.id.list_view_side_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(((SidemenuItem) menu.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** The texts of a side-menu row, each followed by a space. */
    private static String menuRowText(Activity root, String title) {
        ListView menu = root.findViewById(R.id.list_view_side_menu);
        return textOf(menu.getAdapter().getView(menuTitles(root).indexOf(title), null, menu));
    }

    /**
     * Walks the view tree depth-first in child order, appending a view's own text before its
     * children's. A row with the TextViews "Weather", "-3°" and "4°C" gives "Weather -3° 4°C ".
     */
    private static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        }
        // The instanceof test sits in the loop condition, so views that are not groups skip the
        // loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void sideMenuOpensEachScreenOnPhone() throws Exception {
        RootActivity root = launch();
        // The full phone menu has 15 entries in this order.
        assertEquals(List.of("Change resort", "Resort details", "Current messages", "Impressions", "Activities",
                "Recommendations", "Restaurants", "Resort map", "Weather", "Contact", "FAQ", "Useful links", "Settings",
                "Booking portal", "Offline content"), menuTitles(root));

        openSideMenuEntry(root, SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES);
        assertTrue(shown(root, R.id.master_fragment_layout) instanceof CurrentMessageMasterFragment);
        // On a phone, row 0 of the message list opens the detail in a separate activity.
        Activity detail = openRow(root, root.findViewById(R.id.current_message_listview), 0);
        assertTrue(shown(detail, R.id.fragment_layout) instanceof CurrentMessageDetailFragment);

        openSideMenuEntry(root, SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT);
        // Offline content opens as a popover in its own activity, which follow picks up.
        Activity popover = follow(root);
        assertTrue(shown(popover, R.id.popover_fragment_hosting_layout) instanceof OfflineContentStartFragment);

        // The popover did not change root's screens, so the first back leaves current messages for
        // the resort list root started with. The second back then finishes root.
        root.onBackPressed();
        host.settle();
        assertTrue(shown(root, R.id.master_fragment_layout) instanceof ResortMasterFragment);
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void sideMenuShowsMasterAndDetailSideBySideOnTablet() throws Exception {
        RootActivity root = launch();
        View detailColumn = root.findViewById(R.id.detail_fragment_layout);
        // Before any menu choice, the detail column holds a placeholder.
        assertTrue(shown(root, R.id.detail_fragment_layout) instanceof PlaceholderFragment);

        openSideMenuEntry(root, SIDEMENU_SELECTION_TYPE_WEATHER);
        assertTrue(shown(root, R.id.master_fragment_layout) instanceof WeatherMasterFragment);
        assertTrue(shown(root, R.id.detail_fragment_layout) instanceof WeatherDetailFragment);
        assertEquals(View.VISIBLE, detailColumn.getVisibility());

        openSideMenuEntry(root, SIDEMENU_SELECTION_TYPE_MAP);
        // The map takes the master column and hides the detail column entirely.
        assertTrue(shown(root, R.id.master_fragment_layout) instanceof MapDetailFragment);
        assertEquals(View.GONE, detailColumn.getVisibility());

        root.onBackPressed();
        host.settle();
        // Back restores the weather pair and shows the detail column again.
        assertTrue(shown(root, R.id.master_fragment_layout) instanceof WeatherMasterFragment);
        assertEquals(View.VISIBLE, detailColumn.getVisibility());

        openSideMenuEntry(root, SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT);
        Activity popover = follow(root);
        assertTrue(shown(popover, R.id.popover_fragment_hosting_layout) instanceof OfflineContentStartFragment);
    }

    @Test
    public void resumeRefreshesExpiredResortAndWeatherForTheSideMenu() throws Exception {
        RootActivity root = launch();
        // The assertions below need the resort and weather data to be expired, so that the resume
        // has something to refresh.
        QueryHelper.resetCacheForAllLocalizedObjects(root.getHelper());

        resume(root);
        assertFalse(Resort.getSelectedResort(root.getHelper()).isExpired());
        assertFalse(QueryHelper.isListDataExpired(root.getHelper(), WeatherDayForecast.class, 1));
        // The row's texts appear in view order, each followed by a space, as textOf builds them.
        assertEquals("Alpina Lodge Switzerland Mountain air and lake views Resort details ", menuRowText(root, "Resort details"));
        assertEquals("Weather -3° 4°C ", menuRowText(root, "Weather"));
    }

    @Test
    public void apiVersionPromptOnlyWhenTheAppsVersionIsNoLongerListed() throws Exception {
        RootActivity root = launch();
        assertNull(ShadowDialog.getLatestDialog());

        // From now on the server lists only "1.4", and the app's version is not among the listed
        // versions.
        server.setApiVersions(List.of("1.4"));
        // Left again before the answer came: no prompt on the screen that left.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        // The answer is handled only after the second pause, so the screen has already left and no
        // dialog may appear.
        host.settle();
        assertNull(ShadowDialog.getLatestDialog());

        // This resume stays active, so its check does show the prompt.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        host.settle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screenText(root).contains(root.getString(R.string.obsolete_api_version_title)));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=com.selvinia.resortapp", shadowOf(root).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void germanDeviceGetsGermanContent() throws Exception {
        RootActivity root = launch();
        // A German device locale makes German the app language, and the root screen shows the
        // resort's German subtitle.
        assertEquals("de", SettingsManager.getAppLanguage(root).getLanguageIdentifier());
        assertTrue(AppHost.screenText(root).contains("Bergluft und Seeblick"));

        openSideMenuEntry(root, SIDEMENU_SELECTION_TYPE_RESORT_DETAIL);
        assertTrue(AppHost.screenText(root).contains("Berghotel am See"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void unlistedDeviceLanguageFallsBackToEnglish() throws Exception {
        RootActivity root = launch();
        // French is not a content language here, so both the app language and the text fall back
        // to English.
        assertEquals("en", SettingsManager.getAppLanguage(root).getLanguageIdentifier());
        assertTrue(AppHost.screenText(root).contains("Mountain air and lake views"));
    }
}
