/*
 * Shows the stored HTML detail page of one map location, named by the MAP_LOCATION_ID argument, in
 * a WebView. setupContent reads the MapLocation by id and swaps image identifiers for its detail
 * and event images via TemplateHelper. It then loads the page and sets the detail title to the
 * location name. Both success and failure of a refresh re-run setupContent, so stored content
 * still shows after a failed download.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.MapLocation;
import com.selvinia.resortapp.net.MapLocationDetailRequest;
import com.selvinia.resortapp.net.MapLocationDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class MapLocationDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment
{
    public static final String MAP_LOCATION_ID = "MAP_LOCATION_ID";

    private Integer mapLocationId;

    public static MapLocationDetailFragment newInstance(Integer mapLocationId){
        MapLocationDetailFragment fragment = new MapLocationDetailFragment();

        if(mapLocationId != null){
            Bundle args = new Bundle();
            args.putInt(MAP_LOCATION_ID, mapLocationId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        screenName = getString(R.string.screen_name_resort_map_detail);
        final Bundle arguments = getArguments();
        if(arguments != null){
            // A bundle lacking the key would yield 0 here rather than null.
            mapLocationId = arguments.getInt(MAP_LOCATION_ID);
        }
        return view;
    }

    @Override
    protected String getOrientationJs(){
        return getResources().getString(R.string.detail_portrait_orientation_js);
    }

    private void setupContent(){
        // Without an id or database helper nothing is loaded and the content stays hidden.
        if(mapLocationId != null && getDatabaseHelper() != null){
            MapLocation mapLocation = getDatabaseHelper().getMapLocationRuntimeDao().queryForId(mapLocationId);
            if(mapLocation != null){
                String html = mapLocation.getDetailPageHtml();
                // Empty or null HTML leaves the content hidden and the title unchanged.
                if(!TextUtils.isEmpty(html)){
                    html = TemplateHelper.replaceImageIdentifiers(html, mapLocation.queryForDetailImage(getDatabaseHelper()), mapLocation.queryForEventImages(getDatabaseHelper()));
                    webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);

                    getBaseActivity().setDetailFragmentTitle(mapLocation.getName());
                    setContentVisible(true);
                }
            }
        }
    }

    @Override
    public void setupWithCachedContent(){
        setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener){
        // Without a location id no request or listener is registered, so setupContent is never
        // triggered from the network side.
        if(mapLocationId != null){
            if(onlyAddListener){
                getSpiceManager().addListenerIfPending(MapLocationDetailResponseWrapper.class, getCacheKey(), new MapLocationDetailRequestListener());
            }else{
                getSpiceManager().execute(new MapLocationDetailRequest(mapLocationId), getCacheKey(), -1L, new MapLocationDetailRequestListener());
            }
        }
    }

    @Override
    public String getCacheKey(){
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired(){
        boolean expired = true;
        if(mapLocationId != null){
            // An ORMLite queryForId returns null when no row has this id.
            MapLocation mapLocation = getDatabaseHelper().getMapLocationRuntimeDao().queryForId(mapLocationId);
            if(mapLocation != null){
                // Data counts as fresh only when the row exists, has non-empty HTML and is not
                // expired. Any failed check keeps expired true.
                if(!TextUtils.isEmpty(mapLocation.getDetailPageHtml())){
                    if(!mapLocation.isExpired()){
                        expired = false;
                    }
                }
            }
        }
        return expired;
    }

    private class MapLocationDetailRequestListener implements PendingRequestListener<MapLocationDetailResponseWrapper>
    {

        @Override
        public void onRequestNotFound(){
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException){
            setupContent();
        }

        @Override
        public void onRequestSuccess(MapLocationDetailResponseWrapper mapLocationDetailResponseWrapper){
            setupContent();
        }
    }
}
