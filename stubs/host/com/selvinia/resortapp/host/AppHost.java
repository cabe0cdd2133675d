// Stand-in for the parts of an Android device that Robolectric leaves out: it binds the app's services to their
// real instances, runs the services the app starts, lets the main looper run until the screen settles, and reads
// a screen back as text or as a PNG. Used by the start command and the tests.
package com.selvinia.resortapp.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvinia.resortapp.stubserver.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    private int startId;

    /** Starts the backend replacement on a free port and points the app at it. */
    public static BackendServer startBackend() throws IOException {
        BackendServer server = BackendServer.start(0);
        System.setProperty("selvinia.baseUrl", server.getBaseUrl());
        return server;
    }

    /** Hands every bindable service of the manifest, as its real instance, to the app's bindService calls. */
    public AppHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] infos = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // As on a device, unbinding does not report a disconnection (Robolectric does by default).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (ServiceInfo info : infos) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(type)) {
                continue;
            }
            bindable(type);
        }
    }

    private void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service(type, intent).get().onBind(intent));
    }

    /**
     * Destroys the bindable services that stopped themselves and hands a new instance to the next bind or start, as
     * Android does once such a service is unbound (the host never stops its earlier activities, so they stay bound).
     */
    private void destroyStoppedServices() {
        for (Class<?> type : new ArrayList<>(services.keySet())) {
            Service service = services.get(type).get();
            if (!(service instanceof IntentService) && shadowOf(service).isStoppedBySelf()) {
                services.remove(type).destroy();
                bindable(service.getClass());
            }
        }
    }

    private ServiceController<? extends Service> service(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        return controller;
    }

    /** Runs the services the app has started since the last call; true when there were any. */
    public boolean runStartedServices() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean ran = false;
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(type, intent).get().onStartCommand(intent, 0, ++startId);
            ran = true;
        }
        return ran;
    }

    /** Lets time pass on the main looper, with the network and services working, until nothing has happened for a while. */
    public void settle() throws Exception {
        settle(20000);
    }

    public void settle(long maxMillis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            Thread.sleep(50);
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(50));
            if (runStartedServices() | busy) {
                quietSince = System.currentTimeMillis();
            }
            destroyStoppedServices();
        }
    }

    /** Launches the app as the launcher does: the main activity of the package, resolved from the manifest. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return startActivity(intent);
    }

    /** Starts the activity that an intent names, as the system would. */
    public Activity startActivity(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(
                    intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            activities.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Brings a started activity back to the front once the activities started over it have finished. */
    public void returnTo(Activity activity) {
        activities.get(activity).pause().stop().restart().resume();
    }

    /** The texts shown on the activity's window and on a dialog over it, a line each; web pages as their text. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
            text.append("[web] ").append(html != null
                    ? Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replaceAll("\\s+", " ").trim()
                    : web.getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
