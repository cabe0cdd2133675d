package com.selvinia.resortapp;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @After
    public void stopBackend() {
        server.stop();
        // Activities are never destroyed here, so ORMLite's shared helper would hand this test's database to the next.
        OpenHelperManager.setHelper(null);
    }
}
