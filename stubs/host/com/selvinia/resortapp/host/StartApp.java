// The start command: runs the app in its host, Robolectric, as a user starts it from the launcher, with the backend
// replacement on this machine, then prints the texts on screen and writes a PNG of the window.
// Arguments: "tablet" runs it with tablet qualifiers.
package com.selvinia.resortapp.host;

import android.app.Activity;

import com.selvinia.resortapp.stubserver.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    public static void main(String[] args) {
        boolean tablet = args.length > 0 && args[0].equals("tablet");
        System.setProperty("start.qualifiers", tablet ? TABLET : "");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + qualifiers);
        }
        BackendServer server = AppHost.startBackend();
        try {
            AppHost host = new AppHost();
            Activity activity = host.launch();
            host.settle();
            System.out.println("Backend replacement: " + server.getBaseUrl());
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            System.out.println(AppHost.screenText(activity));
            File png = new File("target/start-screen.png").getAbsoluteFile();
            AppHost.savePng(activity, png);
            System.out.println("Picture of the screen: " + png);
        } finally {
            server.stop();
        }
    }
}
