/*
 * Shows a map centred on the currently selected resort and sets the detail title to the name of
 * the resort whose id was passed in. onCreateView asks the child map fragment for its map and
 * returns at once. The map then arrives in onMapReady, which stores it and calls configureMap to
 * add the resort pin and move the camera. configureMap does nothing until both the map and a
 * selected resort exist. The options menu switches the map between normal and satellite types. The
 * lifecycle overrides pass their calls on to the map fragment when it was found.
 */
package com.selvinia.resortapp.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.models.Resort;

public class ContactDetailFragment extends SelviniaBaseFragment implements OnMapReadyCallback {

    /**
     * Bundle key under which newInstance stores the resort id and onCreateView reads it back.
     */
    private static final String RESORT_ID = "RESORT_ID";
    /**
     * Stays null when the fragment was created without arguments.
     */
    private Integer resortId;
    /**
     * Null until onMapReady runs, so every use checks it first.
     */
    private GoogleMap map;
    private SupportMapFragment mapView;

    /**
     * A null id leaves the fragment with no arguments, so onCreateView skips reading RESORT_ID and
     * resortId stays null.
     */
    public static ContactDetailFragment newInstance(Integer resortId) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The maps library is initialised before any map object exists, so BitmapDescriptorFactory
        // and CameraUpdateFactory can be used later in configureMap.
        MapsInitializer.initialize(this.getActivity());
        final View view = inflater.inflate(R.layout.contact_detail_fragment, container, false);
        screenName = getString(R.string.screen_name_contact_detail);
        // The title is cleared first, so a resort id with no matching row leaves an empty title
        // rather than the previous screen's title.
        getBaseActivity().setDetailFragmentTitle("");
        // The child fragment manager runs the map fragment's lifecycle.
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            resortId = arguments.getInt(RESORT_ID);
        }

        // getMapAsync delivers the map later through onMapReady. The configureMap call right after
        // it only has an effect if map was already set by an earlier onMapReady; otherwise the pin
        // is placed when onMapReady calls configureMap.
        mapView.getMapAsync(this);
        configureMap();
        // This lookup uses the argument id and is used only for the title. The marker comes from
        // the selected resort in configureMap.
        Resort resort = getDatabaseHelper().getResortRuntimeDao().queryForId(resortId);
        if (resort != null) {
            getBaseActivity().setDetailFragmentTitle(resort.getName());
        }

        return view;
    }

    //------------------------------------------------------------------------------------------------
    //  Helper methods
    //------------------------------------------------------------------------------------------------
    private void setUpMapIfNeeded() {
        // Show an error dialog if Google Play services are not available.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Any status other than SUCCESS shows the Play services dialog for that status, and the
        // map is left as it is.
        if (isAvailable != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, getActivity(), 1122);
            errorDialog.show();
        } else if (map == null) {
            if (map != null) {
                configureMap();
            }
        }
    }

    private void configureMap() {
        // Check that the selected resort and the map are set.
        Resort resort = Resort.getSelectedResort(getDatabaseHelper());
        // Both conditions are needed: the selected resort supplies the coordinates and name, and
        // map must have been delivered by onMapReady.
        if (resort != null && map != null) {
            // Create a marker for the resort and add it to the map.
            LatLng resortLatLng = new LatLng(resort.getLatitude(), resort.getLongitude());
            // The pin drawable is decoded into a Bitmap so it can become the marker icon.
            Bitmap markerBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.detail_map_pin_resort);
            // The marker title is the prefix string, one space, then the resort name, so a name
            // "Y" gives "<prefix> Y".
            MarkerOptions markerOptions = new MarkerOptions().title(getString(R.string.selvinia_resort_prefix) + " " + resort.getName()).position(resortLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            map.addMarker(markerOptions);
            // Set the camera to point to Resort coordinates.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(resortLatLng, 15);
            map.moveCamera(cameraUpdate);
        }
    }

    //------------------------------------------------------------------------------------------------
    //  Lifecycle overridden methods
    //------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // The child fragment manager has already destroyed the map fragment.
        super.onDestroy();
    }

    /**
     * This and the following lifecycle overrides call super first and then pass the event on to
     * the child map fragment when one was found.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Play services availability is checked again on every resume, so a missing or outdated
        // service shows its dialog each time the screen returns.
        setUpMapIfNeeded();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Adjust visibility of map type menu item based on open/closed state of drawer.
        RootActivity rootActivity = getRootActivity();
        if (rootActivity != null) {
            // Reads the host activity's drawer layout to find out whether the left drawer is open.
            final boolean isLeftDrawerOpen = rootActivity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);
            // Only the normal map-type item is hidden and shown here. The satellite item keeps its
            // visibility.
            MenuItem menuItem = menu.findItem(R.id.menu_action_map_type_normal);
            if (menuItem != null) {
                menuItem.setVisible(!isLeftDrawerOpen);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the map-type items, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.contact_detail_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both map-type cases return true even while map is still null, so the tap is consumed
        // without any change.
        switch (item.getItemId()) {

            case R.id.menu_action_map_type_normal: {
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                return true;
            }

            case R.id.menu_action_map_type_satellite: {
                if (map != null) {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before configureMap runs, because configureMap returns early while map
        // is null.
        map = googleMap;
        configureMap();
    }
}
