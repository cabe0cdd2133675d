/*
 * Shows a resort's contact page as HTML in a WebView and, on phones, a small non-interactive map
 * of the selected resort. The HTML comes from the stored Contact record. The ApiFragment methods
 * let the host check whether that record is expired, show what is cached, or start or join a
 * RoboSpice request. Its listener calls setupContent on both success and failure. The WebView
 * client catches custom link schemes to add a phone contact, open the directions or considerations
 * popovers, or open the location in a map app. Other non-file links go to an app chooser. On
 * phones the map arrives asynchronously, and configureMap runs both from onMapReady and from
 * setupContent, doing work only once resortId and the map are both set.
 */
package com.selvinia.resortapp.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Contact;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.net.ContactDetailRequest;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.Locale;

public class ContactMasterFragment extends SelviniaBaseFragment implements ApiFragment, Commons, OnMapReadyCallback {

    private static final String RESORT_ID = "RESORT_ID";
    /**
     * Length in milliseconds of the fade in hideLoading.
     */
    private static final int LOADING_VIEW_FADE_DURATION_MILLIS = 1000;
    /**
     * Overlay shown while the WebView loads a page and faded out afterwards.
     */
    protected View loadingView;
    private WebView webView;
    /**
     * Null when no arguments were set. setupContent and configureMap then do nothing.
     */
    private Integer resortId;
    /**
     * Only set on phones. On tablets it stays null, so map setup and the lifecycle forwarding skip
     * it.
     */
    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady delivers the map.
     */
    private GoogleMap map;

    /**
     * A null id leaves the fragment with no arguments, so resortId stays null.
     */
    public static ContactMasterFragment newInstance(Integer resortId) {
        ContactMasterFragment fragment = new ContactMasterFragment();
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
        MapsInitializer.initialize(this.getActivity());
        screenName = getString(R.string.screen_name_contact_list);
        // Get the Resort Id from the arguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is present whenever arguments exist, because newInstance only sets arguments
            // together with the id.
            resortId = arguments.getInt(RESORT_ID);
        }
        View view;
        // Both layouts must contain detail_loading_view and detail_webview, since those are looked
        // up without checking which layout was inflated.
        if (isTablet()) {
            view = inflater.inflate(R.layout.webview_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.contact_master_fragment_phone, container, false);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
            mapFragment.getMapAsync(this);
        }
        loadingView = view.findViewById(R.id.detail_loading_view);
        webView = (WebView) view.findViewById(R.id.detail_webview);
        // Scripts are turned off and file access is allowed, so pages can refer to file URLs but
        // run no JavaScript.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each callback checks isAttached, so no view work is done once the fragment is no
                // longer attached.
                if (isAttached) {
                    showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isAttached) {
                    hideLoading();
                }
            }

            // A load error also fades the overlay, so it never stays over a failed page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isAttached) {
                    hideLoading();
                }
            }

            // Returning true stops the WebView from loading the URL, and false lets it load in
            // place. When the fragment is detached every URL returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
                boolean overrideUrl = false;
                if (isAttached) {

                    // Handle some special cases here.
                    // 1. The "contactadd" link
                    if (urlStr.startsWith(CONTACT_ADD_URL_SCHEME)) {
                        // Use an ACTION_INSERT intent to add this resort to the contact list.
                        Resort resort = getDatabaseHelper().getResortRuntimeDao().queryForId(resortId);
                        if (resort != null) {
                            // The insert intent always carries the name "<prefix> <resort name>".
                            // Email, phone and postal address are added, each typed as work, only
                            // when they are non-empty.
                            Intent contactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.AUTHORITY_URI);
                            contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, getString(R.string.selvinia_resort_prefix) + " " + resort.getName());
                            if (!TextUtils.isEmpty(resort.getEmail())) {
                                contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, resort.getEmail());
                                contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                            }
                            if (!TextUtils.isEmpty(resort.getPhoneNumber())) {
                                contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, resort.getPhoneNumber());
                                contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                            }
                            if (!TextUtils.isEmpty(resort.getPostalAddress())) {
                                contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, resort.getPostalAddress());
                                contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                            }
                            startActivity(contactIntent);
                        }
                        // The link is consumed even when no resort row exists, so the WebView
                        // never tries to load the custom scheme.
                        overrideUrl = true;
                    }

                    // 2. The "directions" link
                    else if (urlStr.startsWith(DIRECTIONS_URL_SCHEME)) {
                        // Show the contact's static html fragment.
                        getBaseActivity().showPopover(ContactStaticHtmlFragment.class, DetailFragmentType.DETAIL_FRAGMENT_TYPE_CONTACT_DIRECTIONS.ordinal());
                        overrideUrl = true;
                    }

                    // 3. The "considerations" link
                    else if (urlStr.startsWith(CONSIDERATIONS_URL_SCHEME)) {
                        // Show the contact's static html fragment.
                        getBaseActivity().showPopover(ContactStaticHtmlFragment.class, DetailFragmentType.DETAIL_FRAGMENT_TYPE_CONTACT_SPECIAL_CONSIDERATIONS.ordinal());
                        overrideUrl = true;
                    }

                    // 4. The "showmap" link
                    else if (urlStr.startsWith(MAP_URL_SCHEME)) {
                        // Use an intent to view the resort location on Google maps.
                        Resort resort = getDatabaseHelper().getResortRuntimeDao().queryForId(resortId);
                        if (resort != null) {
                            // Locale.US keeps a dot as the decimal separator. For example,
                            // latitude 12.5 and longitude -3.25 give q=12.500000,-3.250000.
                            String geoUri = String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", resort.getLatitude(), resort.getLongitude());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                            // The null chooser title uses the platform default, and the user picks
                            // the app each time.
                            Intent mapChooserIntent = Intent.createChooser(mapIntent, null);
                            startActivityForResult(mapChooserIntent, SHOW_ON_MAP_ACTIVITY_REQUEST_CODE);
                        }
                        overrideUrl = true;
                    }

                    // Links to non-local pages are opened in an external app.
                    else if (!urlStr.startsWith("file://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlStr));
                        Intent chooserIntent = Intent.createChooser(intent, null);
                        startActivity(chooserIntent);
                        overrideUrl = true;
                    }
                }

                return overrideUrl;
            }
        });

        return view;
    }

    //------------------------------------------------------------------------------------------------
    //  Helper methods
    //------------------------------------------------------------------------------------------------
    private void setupContent() {
        // Without a resort id or a database helper nothing is loaded and the map is not
        // configured.
        if (resortId != null && getDatabaseHelper() != null) {
            Contact contact = Contact.getContactForResortId(getDatabaseHelper(), resortId);
            if (contact != null) {
                String html = contact.getMasterHtml();
                // A null or empty page leaves the content visibility as it was.
                // setContentVisible(true) is called only after a page has been handed to the
                // WebView.
                if (!TextUtils.isEmpty(html)) {
                    webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
                    setContentVisible(true);
                }
            }
            // Calling configureMap here covers the case where the map was delivered before the
            // resort id or content was ready.
            if (!isTablet()) {
                configureMap();
            }
        }
    }

    private void setUpMapIfNeeded() {
        // Show an error dialog if Google Play services are not available.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Any status other than SUCCESS shows the Play services dialog for that status.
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
        // Check that resortId and the map are set.
        if (resortId != null && map != null) {
            // The location layer, every gesture, the location button and the zoom controls are
            // turned off, so the map acts as a static preview that only reacts to taps.
            map.setMyLocationEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);

            // Disable gestures on small map.
            map.getUiSettings().setAllGesturesEnabled(false);

            // Add click listener on map view to show the contact detail in a separate activity.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Bundle presentationBundle = new Bundle();
                    presentationBundle.putInt(DETAIL_FRAGMENT_SELECTION_KEY, DetailFragmentType.DETAIL_FRAGMENT_TYPE_CONTACT.ordinal());
                    // resortId is unboxed here. The enclosing check has already ensured it is not
                    // null.
                    presentationBundle.putInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY, resortId);
                    presentationBundle.putString(DETAIL_FRAGMENT_SELECTION_STRING_KEY, null);
                    Intent intent = new Intent(getActivity(), FragmentHostingActivity.class);
                    intent.putExtras(presentationBundle);
                    startActivity(intent);
                }
            });

            // Check that the selected resort is set.
            Resort resort = Resort.getSelectedResort(getDatabaseHelper());
            if (resort != null) {
                // Create a marker for the resort and add it to the map.
                LatLng resortLatLng = new LatLng(resort.getLatitude(), resort.getLongitude());
                Bitmap markerBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.detail_map_pin_resort);
                MarkerOptions markerOptions = new MarkerOptions().title(getString(R.string.selvinia_resort_prefix) + " " + resort.getName()).position(resortLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                map.addMarker(markerOptions);
                // Set the camera to point to Resort coordinates.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(resortLatLng, 15);
                map.moveCamera(cameraUpdate);
            }
        }
    }

    //------------------------------------------------------------------------------------------------
    //  Lifecycle overridden methods
    //------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // This and the following lifecycle overrides call super and then pass the event on to the
        // map fragment, which exists only on phones.
        super.onDestroy();
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapFragment != null) {
            mapFragment.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only phones show a map, so only they check Play services.
        if (!isTablet()) {
            setUpMapIfNeeded();
        }
        if (mapFragment != null) {
            mapFragment.onResume();
        }

        // The master title is set on every resume, so it comes back after another screen has
        // changed it.
        getBaseActivity().setMasterFragmentTitle(getString(R.string.contact_master_fragment));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapFragment != null) {
            mapFragment.onSaveInstanceState(outState);
        }
    }

    //------------------------------------------------------------------------------------------------
    //  ApiFragment Interface methods
    //------------------------------------------------------------------------------------------------
    protected void showLoading() {
        // Alpha is reset to fully opaque, because hideLoading leaves the view at alpha 0 after its
        // fade.
        loadingView.setAlpha(1.0f);
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingView.setAlpha(1.0f);
        loadingView.setVisibility(View.VISIBLE);
        // The overlay stays VISIBLE and fades to alpha 0 over LOADING_VIEW_FADE_DURATION_MILLIS.
        // The null listener clears any listener left on the view's animator.
        loadingView.animate().alpha(0.0f).setDuration(LOADING_VIEW_FADE_DURATION_MILLIS).setListener(null);
    }

    @Override
    public void setupWithCachedContent() {
        setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener) {
        // With onlyAddListener, the listener only attaches to a running request. If none is
        // found, onRequestNotFound starts a real one.
        if (onlyAddListener) {
            // The class and cache key must match those of the running request for the listener to
            // be attached.
            getSpiceManager().addListenerIfPending(Contact.class, getCacheKey(), new ContactDetailRequestListener());
        } else {
            getSpiceManager().execute(new ContactDetailRequest(resortId), getCacheKey(), -1L, new ContactDetailRequestListener());
        }
    }

    @Override
    public String getCacheKey() {
        // The same key is used for the pending-request lookup and for execute, so both refer to
        // one request.
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        // A missing contact counts as expired, so the host treats the data as due for a request.
        Contact contact = Contact.getContactForResortId(getDatabaseHelper(), resortId);
        if (contact != null) {
            return contact.isExpired();
        } else {
            return true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before configureMap runs, because configureMap returns early while map
        // is null.
        map = googleMap;
        configureMap();
    }

    //------------------------------------------------------------------------------------------------
    //  Request Interface methods
    //------------------------------------------------------------------------------------------------
    private class ContactDetailRequestListener implements PendingRequestListener<Contact> {

        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            setupContent();
        }

        @Override
        public void onRequestSuccess(Contact result) {
            setupContent();
        }
    }
}
