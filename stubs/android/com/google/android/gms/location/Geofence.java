// Stand-in for Google Play services location: a circular geofence as built by the app.
package com.google.android.gms.location;

public final class Geofence
{
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    public static final class Builder
    {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean hasRegion;
        private long expirationDuration;
        private int transitionTypes;

        public Builder setRequestId(String requestId)
        {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius)
        {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            hasRegion = true;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis)
        {
            expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes)
        {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * This stub drops the loitering delay, which the library keeps for dwell transitions.
         */
        public Builder setLoiteringDelay(int loiteringDelayMs)
        {
            return this;
        }

        public Builder setNotificationResponsiveness(int notificationResponsivenessMs)
        {
            return this;
        }

        public Geofence build()
        {
            // This stub does not require an expiration duration, which the library's builder
            // demands before building.
            if (requestId == null || !hasRegion || transitionTypes == 0)
            {
                throw new IllegalArgumentException("Request id, circular region and transition types must be set.");
            }
            return new Geofence(this);
        }
    }

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    private Geofence(Builder builder)
    {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationDuration = builder.expirationDuration;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getRadius()
    {
        return radius;
    }

    public long getExpirationDuration()
    {
        return expirationDuration;
    }

    public int getTransitionTypes()
    {
        return transitionTypes;
    }
}
