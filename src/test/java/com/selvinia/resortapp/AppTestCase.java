package com.selvinia.resortapp;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.location.GeofencingClient;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.stubserver.BackendServer;
import com.selvinia.resortapp.utilities.AppStateInformation;
import com.selvinia.resortapp.utilities.Commons;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

    /** Launches the app and picks the first resort of the list. */
    protected RootActivity startWithFirstResort() throws Exception {
        RootActivity activity = (RootActivity) host.launch();
        host.settle();
        selectResort(activity, 0);
        return activity;
    }

    /** Launches the app, picks the first resort of the list and opens the side-menu entry of this type. */
    protected Activity openForFirstResort(Commons.SideMenuSelectionType type) throws Exception {
        Activity activity = startWithFirstResort();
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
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

    /** Starts the activity that this one started last, as the system would, and lets it settle. */
    protected Activity follow(Activity from) throws Exception {
        Activity next = host.startActivity(shadowOf(from).getNextStartedActivity());
        host.settle();
        return next;
    }
}
