// Stand-in for Google Play services maps: a marker added to the map; equal only to itself.
package com.google.android.gms.maps.model;

public final class Marker
{
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options)
    {
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public LatLng getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return title;
    }

    public BitmapDescriptor getIcon()
    {
        return icon;
    }
}
