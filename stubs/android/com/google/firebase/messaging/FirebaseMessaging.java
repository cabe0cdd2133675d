// Stand-in for Firebase Cloud Messaging, the push service: hands out this device's push token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FirebaseMessaging
{
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging()
    {
    }

    public static FirebaseMessaging getInstance()
    {
        return INSTANCE;
    }

    public Task<String> getToken()
    {
        return new Task<>("stand-in-device-token");
    }
}
