package com.selvinia.resortapp;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.selvinia.resortapp.activities.PopoverActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.stubserver.BackendServer;
import com.selvinia.resortapp.utilities.AppStateInformation;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SettingsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend replacement, with the host's part of starting the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;
    protected AppHost host;

    @Before
    public void startBackendAndHost() throws Exception {
        server = AppHost.startBackend();
        host = new AppHost();
    }

    /**
     * Ends the backend, the app's process and the device's fences, so the next test starts as a fresh start does:
     * activities are never destroyed here, so ORMLite's shared helper would hand this test's database to the next.
     */
    @After
    public void endProcess() throws Exception {
        server.stop();
        OpenHelperManager.setHelper(null);
        Field appState = AppStateInformation.class.getDeclaredField("defaultInstance");
        appState.setAccessible(true);
        appState.set(null, null);
        GeofencingClient.clearRegistry();
    }

    /** Restarts the backend with its data changed as given, as when it answers differently later. */
    protected void restartBackend(Consumer<ObjectNode> change) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/server/backend-data.json"));
        change.accept(data);
        File file = File.createTempFile("backend-data", ".json");
        mapper.writeValue(file, data);
        server.stop();
        System.setProperty("selvinia.stubserver.data", file.getPath());
        try {
            server = AppHost.startBackend();
        } finally {
            System.clearProperty("selvinia.stubserver.data");
            Files.delete(file.toPath());
        }
    }

    /** Launches the app as the launcher does and lets it settle. */
    protected RootActivity launch() throws Exception {
        RootActivity activity = (RootActivity) host.launch();
        host.settle();
        return activity;
    }

    /** Launches the app and picks the first resort of the list. */
    protected RootActivity startWithFirstResort() throws Exception {
        RootActivity activity = launch();
        selectResort(activity, 0);
        return activity;
    }

    /** Launches the app, picks the first resort of the list and opens the side-menu entry of this type. */
    protected RootActivity openForFirstResort(Commons.SideMenuSelectionType type) throws Exception {
        RootActivity activity = startWithFirstResort();
        openSideMenuEntry(activity, type);
        return activity;
    }

    protected void selectResort(Activity activity, int position) throws Exception {
        tapItem(activity.findViewById(R.id.resort_listview), position);
        host.settle();
    }

    protected void openSideMenuEntry(Activity activity, Commons.SideMenuSelectionType type) throws Exception {
        ListView menu = activity.findViewById(R.id.list_view_side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SidemenuItem) menu.getItemAtPosition(i)).getSideMenuSelectionType() == type) {
                tapItem(menu, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no side-menu entry " + type);
    }

    /** Taps a row of a list, as a finger on it would. */
    protected static void tapItem(AdapterView<?> list, int position) {
        // A list only clicks rows that its adapter enables.
        if (((ListAdapter) list.getAdapter()).isEnabled(position)) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        }
    }

    /** Taps a row of a list and follows the screen that the tap starts. */
    protected Activity openRow(Activity from, AdapterView<?> list, int position) throws Exception {
        tapItem(list, position);
        return follow(from);
    }

    /** Taps a view of a row as the list shows it, such as the row's favourite star. */
    protected void tapInRow(ListView list, int position, int viewId) throws Exception {
        shadowOf(list).populateItems();
        list.getChildAt(position).findViewById(viewId).performClick();
        host.settle();
    }

    /** The position of the settings row with this title. */
    protected static int settingsRow(ListView rows, String title) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(((SettingsItem) rows.getItemAtPosition(i)).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** One column of the database rows a list shows, such as their names. */
    protected static List<String> column(AdapterView<?> list, String name) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            values.add(row.getString(row.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    /** The image of a row view that showed its item's image, once the list reuses the view for another row. */
    protected ImageView reusedRowImage(AdapterView<?> list, int shown, int reusedFor, int imageId) throws Exception {
        View row = list.getAdapter().getView(shown, null, list);
        ImageView image = row.findViewById(imageId);
        assertTrue(settleUntil(() -> image.getDrawable() != null));
        list.getAdapter().getView(reusedFor, row, list);
        return image;
    }

    /** Turns a filter screen to its second tab, the categories, and returns their grid. */
    protected GridView categoriesTab(ActivityController<?> filter, int grid) throws Exception {
        ViewGroup tabs = filter.get().findViewById(R.id.filter_activity_sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        host.settle();
        return filter.get().findViewById(grid);
    }

    /** Lets the app run until the condition holds or 30 s pass (settle cannot see a request still on its way). */
    protected boolean settleUntil(Callable<Boolean> condition) throws Exception {
        for (long deadline = System.currentTimeMillis() + 30000; !condition.call(); host.settle(300)) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
        }
        return true;
    }

    /** Starts the activity that an intent names, as the system would, and lets it settle. */
    protected Activity start(Intent intent) throws Exception {
        Activity activity = host.startActivity(intent);
        host.settle();
        return activity;
    }

    /** Starts the activity that this one started last, as the system would, and lets it settle. */
    protected Activity follow(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Taps a button that opens a filter screen of this type and runs that screen in front of this one. */
    protected <T extends Activity> ActivityController<T> openFilter(Activity behind, int button, Class<T> type)
            throws Exception {
        behind.findViewById(button).performClick();
        Intent intent = shadowOf(behind).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> filter = Robolectric.buildActivity(type, intent).setup();
        host.settle();
        return filter;
    }

    /** The filter screen has finished itself: it goes away and the screen behind it comes back to the front. */
    protected void back(Activity behind, ActivityController<?> filter) throws Exception {
        assertTrue(filter.get().isFinishing());
        filter.pause().stop().destroy();
        host.returnTo(behind);
        host.settle();
    }

    /** Asks a suggestions provider as the search view does, with the searchable XML's selection " ?". */
    protected static Cursor suggestions(Context context, String authority, String text) {
        return context.getContentResolver().query(Uri.parse("content://" + authority + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {text}, null);
    }

    /** The intent the search view sends when the first of these suggestions is picked. */
    protected static Intent pickFirst(Cursor suggestions) {
        assertTrue(suggestions.moveToFirst());
        Intent pick = new Intent(Intent.ACTION_VIEW, Uri.parse(suggestions.getString(
                suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
        suggestions.close();
        return pick;
    }

    protected static Fragment shown(Activity activity, int column) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(column);
    }

    /** The map of a map fragment, once it has handed it over. */
    protected GoogleMap map(Fragment mapFragment) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(ready -> map[0] = ready);
        host.settle();
        return map[0];
    }

    /** The WebView the activity shows. */
    protected static WebView webView(Activity activity) {
        return webView(activity.getWindow().getDecorView());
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

    /** The HTML of the page the activity shows. */
    protected static String html(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
    }

    /** Follows a link of the page as its WebView hands it to the app; gives the intent the app sends. */
    protected static Intent tapLink(Activity page, String url) {
        WebView web = webView(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return shadowOf(page).getNextStartedActivity();
    }

    protected static Intent assertPopover(Intent intent, Class<?> fragment, int id) {
        assertEquals(PopoverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment, intent.getSerializableExtra("POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY"));
        assertEquals(id, intent.getIntExtra("POPOVER_OBJECT_ID_INTENT_EXTRA_KEY", 0));
        return intent;
    }

    /** The share menu item offers this text to send, through the chooser. */
    protected static void assertShares(Activity activity, String text) {
        shadowOf(activity).clickMenuItem(R.id.menu_action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
