// Stand-in for Google Play services maps: a camera move, keeping what it was made from.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int width;
    public final int height;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding)
    {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
