// Stand-in for Google Play services maps: records the map's UI switches.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean allGesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings()
    {
    }

    public void setAllGesturesEnabled(boolean enabled)
    {
        allGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        zoomControlsEnabled = enabled;
    }

    /**
     * Not in Play services, which reads each gesture back through its own getter.
     */
    public boolean isAllGesturesEnabled()
    {
        return allGesturesEnabled;
    }

    public boolean isMyLocationButtonEnabled()
    {
        return myLocationButtonEnabled;
    }

    public boolean isZoomControlsEnabled()
    {
        return zoomControlsEnabled;
    }
}
