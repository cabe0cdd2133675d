// Stand-in for Google Play services location: reads a geofence transition from the intent extras a host puts in.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent
{
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences)
    {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent)
    {
        List<Geofence> geofences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null)
        {
            for (String id : ids)
            {
                // Fences come from GeofencingClient's static registry, so an id never added or
                // already removed is silently dropped; Play services reads the fences from the
                // intent itself.
                Geofence geofence = GeofencingClient.getRegisteredGeofence(id);
                if (geofence != null)
                {
                    geofences.add(geofence);
                }
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    public boolean hasError()
    {
        return errorCode != -1;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public int getGeofenceTransition()
    {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences()
    {
        return triggeringGeofences;
    }
}
