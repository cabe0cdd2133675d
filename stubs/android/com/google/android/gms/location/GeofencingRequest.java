// Stand-in for Google Play services location: the fences handed to GeofencingClient.addGeofences.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest
{
    public static final int INITIAL_TRIGGER_ENTER = 1;

    public static final class Builder
    {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofences(List<Geofence> geofences)
        {
            this.geofences.addAll(geofences);
            return this;
        }

        /**
         * Ignores the value; Play services uses it to fire an alert at once for fences the device
         * is already inside.
         */
        public Builder setInitialTrigger(int initialTrigger)
        {
            return this;
        }

        public GeofencingRequest build()
        {
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }

    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences)
    {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences()
    {
        return geofences;
    }
}
