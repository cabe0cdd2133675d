package com.selvinia.resortapp;

import com.google.android.gms.location.GeofencingClient;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.stubserver.BackendServer;
import com.selvinia.resortapp.utilities.AppStateInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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
}
