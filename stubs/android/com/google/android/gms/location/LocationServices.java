// Stand-in for Google Play services location: entry point to the geofencing client.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices
{
    public static final Api API = new Api();

    private LocationServices()
    {
    }

    public static GeofencingClient getGeofencingClient(Context context)
    {
        return new GeofencingClient();
    }
}
