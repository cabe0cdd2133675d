/*
 * Sends this device's push token to the backend, together with the app language and the resort ids
 * chosen for notifications. onHandleIntent runs on the IntentService worker thread and blocks
 * until the messaging token is ready. It then calls sendRegistrationToServer, which reads the
 * language and resort ids from SettingsManager, builds a JSON body and adds a Volley
 * JsonObjectRequest to the shared queue. Because a body is given, Volley sends the request as a
 * POST.
 */
package com.selvinia.resortapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.net.SelviniaUrlGenerator;
import com.selvinia.resortapp.net.NetworkSingleton;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start intents are handled one at a time, in arrival order, on a single worker thread that stops
 * once the queue is empty.
 */
@Deprecated
public class RegistrationIntentService extends IntentService implements Commons {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Locks on the static TAG string, so two callers in this process cannot run the
            // fetch-and-send at the same time.
            synchronized (TAG) {
                // The push service's token of this device; Tasks.await blocks this worker thread.
                String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The actual registration of the device token to the server.
     *
     * Important: needs to be sent in JSON.
     *
     * @param token
     */

    private void sendRegistrationToServer(final String token) {

        // A null token sends nothing.
        if (token != null) {
            Language language = SettingsManager.getAppLanguage(this);
            ArrayList<Integer> resortIds =  SettingsManager.getGcmResortIds(this);

            JSONObject jsonObject = new JSONObject();
            // Resort ids [3, 7] become the JSON array [3,7], so the body reads
            // {"device_token":"…","language":…,"resort_ids":[3,7],"production":true}.
            JSONArray jsonArray = new JSONArray(resortIds);

            try {
                jsonObject.put("device_token", token);
                jsonObject.put("language", language.getLanguageIdentifier());
                jsonObject.put("resort_ids", jsonArray);
                jsonObject.put("production", true);

            } catch (JSONException e) {}

            // Setting up the request
            JsonObjectRequest request = new JsonObjectRequest(
                    SelviniaUrlGenerator.getGcmAddResortsUrl(),
                    jsonObject,
                    new Response.Listener<JSONObject>()     {
                        @Override
                        public void onResponse(JSONObject response)  {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null) {
                                error.getMessage();
                            }
                        }
                    });

            // This only queues the request: the method returns before any network work, and the
            // listeners above run later.
            NetworkSingleton.getInstance(this).getRequestQueue().add(request);
        }
    }
}
