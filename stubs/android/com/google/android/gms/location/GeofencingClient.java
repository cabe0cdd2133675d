// Stand-in for Google Play services location: keeps added fences and their PendingIntent in a static registry.
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient
{
    private static final Map<String, Geofence> FENCES = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> INTENTS = new LinkedHashMap<>();

    GeofencingClient()
    {
    }

    /**
     * Returns nothing here, where Play services returns a Task<Void>; nothing in this class ever
     * sends the PendingIntent, which Play services fires on each transition.
     */
    public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent)
    {
        synchronized (FENCES)
        {
            for (Geofence geofence : request.getGeofences())
            {
                FENCES.put(geofence.getRequestId(), geofence);
                INTENTS.put(geofence.getRequestId(), pendingIntent);
            }
        }
    }

    public void removeGeofences(PendingIntent pendingIntent)
    {
        synchronized (FENCES)
        {
            Iterator<Map.Entry<String, PendingIntent>> entries = INTENTS.entrySet().iterator();
            while (entries.hasNext())
            {
                Map.Entry<String, PendingIntent> entry = entries.next();
                if (entry.getValue().equals(pendingIntent))
                {
                    FENCES.remove(entry.getKey());
                    entries.remove();
                }
            }
        }
    }

    public void removeGeofences(List<String> geofenceRequestIds)
    {
        synchronized (FENCES)
        {
            for (String requestId : geofenceRequestIds)
            {
                FENCES.remove(requestId);
                INTENTS.remove(requestId);
            }
        }
    }

    /**
     * Not in Play services; the registry is static and shared by every client until clearRegistry.
     */
    public static List<Geofence> getRegisteredGeofences()
    {
        synchronized (FENCES)
        {
            return new ArrayList<>(FENCES.values());
        }
    }

    public static Geofence getRegisteredGeofence(String requestId)
    {
        synchronized (FENCES)
        {
            return FENCES.get(requestId);
        }
    }

    public static PendingIntent getPendingIntent(String requestId)
    {
        synchronized (FENCES)
        {
            return INTENTS.get(requestId);
        }
    }

    public static void clearRegistry()
    {
        synchronized (FENCES)
        {
            FENCES.clear();
            INTENTS.clear();
        }
    }
}
