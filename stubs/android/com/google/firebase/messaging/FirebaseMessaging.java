// Stand-in for Firebase Cloud Messaging, the push service: hands out this device's push token, made once per run.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging
{
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging()
    {
    }

    public static FirebaseMessaging getInstance()
    {
        return INSTANCE;
    }

    public Task<String> getToken()
    {
        return new Task<>(token);
    }
}
