/*
 * Drives the location flow. A returning user grants location and fences are registered, then a
 * hand-built enter transition for resort 2 raises a notification whose intents the tests follow.
 * The helpers build on each other in a fixed order: allowLocation sets root, enterMareAzzurro
 * calls it, and tap opens the intents that notification holds. The tests check the resort that
 * ends up selected, that fences are removed once the app is in use or the user declines, and the
 * registration posted to the push backend.
 */
package com.selvinia.resortapp;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.selvinia.resortapp.activities.SelviniaBaseActivity;
import com.selvinia.resortapp.fragments.SpecialActivityNotificationsFragment;
import com.selvinia.resortapp.models.Resort;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceTest extends AppTestCase {

    /**
     * Set by allowLocation and read by every later helper, so those helpers only work after it has
     * run.
     */
    private Activity root;

    /**
     * Pauses before stopping, the order the framework uses when an activity leaves the screen.
     */
    private static void stop(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
    }

    /** The app goes to the background and comes back, which is a booting resume. */
    private void returnFromBackground() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stop, restart, start, resume is the framework's sequence for a stopped activity coming
        // back to the front.
        stop(root);
        instrumentation.callActivityOnRestart(root);
        instrumentation.callActivityOnStart(root);
        instrumentation.callActivityOnResume(root);
        // Lets the work started by the resume finish before the caller checks permissions or
        // fences.
        host.settle();
    }

    /** A new user starts the app, comes back to it later and allows location. */
    private void allowLocation() throws Exception {
        root = launch();
        returnFromBackground();
        // The last permission request must include coarse location, and that same array is then
        // granted on the shadow application and answered.
        ShadowActivity.PermissionsRequest request = shadowOf(root).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        shadowOf(root.getApplication()).grantPermissions(request.requestedPermissions);
        // Two grants answer the two requested permissions, after which two fences must be
        // registered, as many as the resorts the backend lists.
        root.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, GeofencingClient.getRegisteredGeofences().size());
    }

    /** Location allowed, then the device enters Mare Azzurro's fence. */
    private Notification enterMareAzzurro() throws Exception {
        allowLocation();
        // An enter transition for fence id 2 is built by hand and sent through the pending intent
        // registered for that fence, as the location service would deliver it.
        Intent transition = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[] {"2"});
        GeofencingClient.getPendingIntent("2").send(root, 0, transition);
        host.settle();
        NotificationManager notifications = root.getSystemService(NotificationManager.class);
        // The notification is read under id 666, and the channel it names must have been created.
        Notification notification = shadowOf(notifications).getNotification(666);
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Mare Azzurro"));
        return notification;
    }

    /**
     * Starts the activity a pending intent would open on a tap, using the intent the shadow saved.
     */
    private Activity tap(PendingIntent pendingIntent) {
        return host.startActivity(shadowOf(pendingIntent).getSavedIntent());
    }

    /**
     * Reads the selected resort from the database through root's helper, so root must be a
     * SelviniaBaseActivity.
     */
    private String selectedResortName() {
        return Resort.getSelectedResort(((SelviniaBaseActivity) root).getHelper()).getName();
    }

    @Test
    public void enteringAResortsFencePromptsToSwitchToIt() throws Exception {
        Notification notification = enterMareAzzurro();
        // Once the enter event has been handled, the fence for resort 2 must no longer be
        // registered.
        assertNull(GeofencingClient.getRegisteredGeofence("2"));

        Activity alert = tap(notification.contentIntent);
        // Confirming the alert must select the resort and open the notification-choice popover for
        // id 2.
        alert.findViewById(R.id.gps_alert_activity_ok_button).performClick();

        assertEquals("Mare Azzurro", selectedResortName());
        assertPopover(shadowOf(alert).getNextStartedActivity(), SpecialActivityNotificationsFragment.class, 2);
    }

    @Test
    public void fencesGoOnceTheAppIsInUse() throws Exception {
        allowLocation();
        // A pause followed by a resume, with no stop, must remove every fence.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        assertTrue(GeofencingClient.getRegisteredGeofences().isEmpty());
    }

    @Test
    public void doNotAskAgainAddsNoMoreFences() throws Exception {
        Activity alert = tap(enterMareAzzurro().contentIntent);
        // Do not ask again must finish the alert; after it stops and the app comes back, fence 2
        // must not be registered again.
        alert.findViewById(R.id.gps_alert_activity_do_not_ask_again_button).performClick();
        assertTrue(alert.isFinishing());
        stop(alert);

        returnFromBackground();
        assertNull(GeofencingClient.getRegisteredGeofence("2"));
    }

    @Test
    public void chosenResortsAreSentToThePushService() throws Exception {
        Notification notification = enterMareAzzurro();
        // The second action of the notification opens the choice screen directly, and by the time
        // it settles the resort is already selected.
        Activity choice = tap(notification.actions[1].actionIntent);
        host.settle();
        assertEquals("Mare Azzurro", selectedResortName());

        ListView resorts = choice.findViewById(R.id.special_activity_notifications_fragment_listview);
        // Row 1, the second resort, must already be checked when the screen opens.
        assertTrue(resorts.isItemChecked(1));
        choice.findViewById(R.id.special_activity_notifications_fragment_ok_button).performClick();
        host.settle();

        // The first POST the test server received must carry the chosen ids as a JSON array, the
        // language and a non-empty device token.
        JsonNode sent = server.getReceivedPosts().get(0).json();
        assertEquals("[2]", sent.get("resort_ids").toString());
        assertEquals("en", sent.get("language").asText());
        assertFalse(sent.get("device_token").asText().isEmpty());
    }
}
