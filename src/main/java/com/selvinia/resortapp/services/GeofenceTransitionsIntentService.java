/*
 * Reacts to geofence transitions delivered by location services: on an enter event it reads the
 * first triggering geofence's request id as a resort id and, when that resort exists, has a name
 * and is not the currently selected one, posts a notification asking the user about it. The
 * notification opens the GPS alert screen on tap and offers two actions, one starting the
 * do-not-ask-again service and one opening the specials screen with the resort id. After posting,
 * it connects a Google API client and, once onConnected runs, unregisters every geofence of the
 * triggering event, kept in the geoFences field between the two steps. Dwell and exit events are
 * only logged.
 */
package com.selvinia.resortapp.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.GpsAlertActivity;
import com.selvinia.resortapp.activities.SpecialActivityNotificationsActivity;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService implements Commons, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Fixed id, so a new prompt replaces one still showing instead of stacking.
     */
    private static final int GCM_NOTIFICATION_ID = 666;
    /**
     * Shared by the builder and the channel created on Android 8 and later; both must use the same
     * id or the notification is not shown there.
     */
    private static final String GPS_CHANNEL_ID = "gps_prompt";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in onHandleIntent and read in onConnected, which runs later once the API client
     * connects.
     */
    private List<Geofence> geoFences;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // On an error nothing is shown and no geofence is removed.
        if (geofencingEvent.hasError()) {
            String errorMessage = String.format("LocationServices Error: %d", geofencingEvent.getErrorCode());
            Log.d(this.getClass().getSimpleName(), errorMessage);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (Geofence.GEOFENCE_TRANSITION_ENTER == geofenceTransition) {
            Log.d(this.getClass().getSimpleName(), "GEOFENCE_TRANSITION_ENTER");

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            geoFences = geofencingEvent.getTriggeringGeofences();

            if(geoFences != null && geoFences.size() > 0) {
                // Only the first triggering geofence decides the resort, and its request id must
                // be a decimal number such as "42" or parseInt throws.
                Integer resortId = Integer.parseInt(geoFences.get(0).getRequestId());
                // The helper is acquired and released around the two reads and not used after
                // release.
                DatabaseHelper db = OpenHelperManager.getHelper(this, DatabaseHelper.class);
                Integer selectedResortId = QueryHelper.getSelectedResortId(db);
                Resort triggeredResort = Resort.getResortForId(db, resortId);
                OpenHelperManager.releaseHelper();

                // A null selected id never equals the resort id, so with no selection the prompt
                // is shown; entering the already selected resort, for example 7 when 7 is
                // selected, shows nothing and leaves the geofences registered.
                if(!resortId.equals(selectedResortId) && triggeredResort != null && triggeredResort.getName() != null) {
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    String notificationText = String.format(getString(R.string.gps_prompt_message), triggeredResort.getName());
                    NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                    bts.setBigContentTitle(notificationText);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, GPS_CHANNEL_ID)
                            .setContentTitle(getString(R.string.settings_section_title_gps))
                            .setContentText(notificationText)
                            .setTicker(notificationText)
                            .setAutoCancel(true)
                            .setSound(notificationSound)
                            .setStyle(bts);
                    // Older versions use the launcher icon; from Lollipop a separate notification
                    // icon is used together with an accent color.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                        builder.setSmallIcon(R.drawable.ic_launcher);
                    } else {
                        builder.setSmallIcon(R.drawable.notification_icon);
                        builder.setColor(getResources().getColor(R.color.SelviniaCuriousBlue));
                    }

                    // Creates an explicit intent for an Activity in your app
                    Intent resultIntent = new Intent(this, GpsAlertActivity.class);
                    resultIntent.putExtra("RESORT_ID", resortId);

                    // From Android 12 (S) a PendingIntent must state its mutability. All versions
                    // use FLAG_CANCEL_CURRENT, so an existing matching PendingIntent is replaced
                    // along with its extras.
                    int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;

                    // All three PendingIntents use request code 0; they stay distinct because
                    // their intents name different components.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, intentFlags );

                    builder.setContentIntent(resultPendingIntent);

                    Intent doNotAskAgainIntent = new Intent(this, SettingsDoNotAskAgainService.class);
                    PendingIntent doNoyAskAgainPendingIntent = PendingIntent.getService(this, 0, doNotAskAgainIntent, intentFlags);
                    // Icon 0 means the action has no icon resource.
                    builder.addAction(
                            0,
                            getString(R.string.button_do_not_ask_again),
                            doNoyAskAgainPendingIntent);

                    Intent specialsIntent = new Intent(this, SpecialActivityNotificationsActivity.class);
                    specialsIntent.putExtra("RESORT_ID", resortId);
                    PendingIntent specialsPendingIntent = PendingIntent.getActivity(this , 0, specialsIntent, intentFlags);
                    builder.addAction(
                            0,
                            getString(R.string.button_ok),
                            specialsPendingIntent);

                    // Gets an instance of the NotificationManager service
                    NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // From Android 8 (O) a notification is only shown on a channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel that already exists with this id does not add a
                        // second one, so this can run on every prompt.
                        mNotifyMgr.createNotificationChannel(new NotificationChannel(GPS_CHANNEL_ID,
                                getString(R.string.settings_section_title_gps), NotificationManager.IMPORTANCE_DEFAULT));
                    }

                    // Builds the notification and issues it.
                    mNotifyMgr.notify(GCM_NOTIFICATION_ID, builder.build());

                    // Geofences are removed only after a prompt was posted, so the same areas do
                    // not trigger it again.
                    removeGeofences();
                }
            }
        } else if (Geofence.GEOFENCE_TRANSITION_DWELL == geofenceTransition) {
            Log.d(this.getClass().getSimpleName(), "GEOFENCE_TRANSITION_DWELL");
        } else if (Geofence.GEOFENCE_TRANSITION_EXIT == geofenceTransition) {
            Log.d(this.getClass().getSimpleName(), "GEOFENCE_TRANSITION_EXIT");
        }
    }

    private void removeGeofences() {
        // Each call builds a new client; the removal happens asynchronously after this method
        // returns.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Connect to the Google API client; the geofences are removed in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            List<String> geofences = new ArrayList<String>();

            // Unlike the prompt, which looks at the first geofence only, every triggering geofence
            // is removed by its request id.
            for (Geofence geofence: geoFences) {
                geofences.add(geofence.getRequestId());
            }

            // The removal task is not awaited; the client is disconnected right after the call.
            LocationServices.getGeofencingClient(this)
                .removeGeofences(geofences);

            mGoogleApiClient.disconnect();
            Log.d(this.getClass().getSimpleName(), "GEOFENCES REMOVED");
        }
    }

    /**
     * On suspension or a failed connection nothing is removed, so the geofences stay registered.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
