// Stand-in for Google Play services maps (no renderer): records markers, camera, map type and listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate cameraUpdate;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap()
    {
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear()
    {
        markers.clear();
    }

    /**
     * Only stores the update, which getCameraUpdate reads back; no camera position is ever
     * computed.
     */
    public void moveCamera(CameraUpdate update)
    {
        cameraUpdate = update;
    }

    public void setMapType(int type)
    {
        mapType = type;
    }

    /**
     * Only records the flag; Play services throws SecurityException when location permission is
     * missing.
     */
    public void setMyLocationEnabled(boolean enabled)
    {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
    {
        onMapLoadedCallback = callback;
        if (callback != null)
        {
            // Fires on the next main-looper turn instead of after the map has drawn; the check
            // skips it if another callback replaced this one in the meantime.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (onMapLoadedCallback == callback)
                    {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        onMapClickListener = listener;
    }

    public List<Marker> getMarkers()
    {
        return new ArrayList<>(markers);
    }

    public CameraUpdate getCameraUpdate()
    {
        return cameraUpdate;
    }

    public int getMapType()
    {
        return mapType;
    }

    public boolean isMyLocationEnabled()
    {
        return myLocationEnabled;
    }

    public OnMapLoadedCallback getOnMapLoadedCallback()
    {
        return onMapLoadedCallback;
    }

    public OnMarkerClickListener getOnMarkerClickListener()
    {
        return onMarkerClickListener;
    }

    public OnMapClickListener getOnMapClickListener()
    {
        return onMapClickListener;
    }
}
