/*
 * Lazily creates and hands out a single Volley request queue for the whole process.
 */
package com.selvinia.resortapp.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app, bound to the application context.
 */
public class NetworkSingleton
{
    private static NetworkSingleton instance;

    private final RequestQueue requestQueue;

    private NetworkSingleton(Context context)
    {
        // The application context keeps the queue from holding on to an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls build only one queue; the context matters only on
     * the first call.
     */
    public static synchronized NetworkSingleton getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NetworkSingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        return requestQueue;
    }
}
