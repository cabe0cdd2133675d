/*
 * Renders a resort's SVG map in a WebView, scaled to the view's width, and turns taps inside the
 * SVG into detail popovers. Script in the SVG calls the object registered as "parent".
 * SvgInterface.open matches the tapped element id against the MapLocation rows stored for the
 * resort. The Map row is cached in the map field by getMap(). The request listener clears that
 * field after a successful download so setupContent reads the new row, and on failure it still
 * renders what is stored. setupWithCachedContent renders one second later on the main thread.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Map;
import com.selvinia.resortapp.models.MapLocation;
import com.selvinia.resortapp.net.MapDetailRequest;
import com.selvinia.resortapp.net.MapDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.sql.SQLException;

public class MapDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment
{
    private static final String RESORT_ID = "RESORT_ID";

    private Integer resortId;
    private Map map;

    /**
     * WebView calls these methods from page JavaScript on a WebView thread, not the UI thread.
     */
    public class SvgInterface
    {

        @JavascriptInterface
        public void open(String id){
            // Taps are ignored once the fragment is detached, the database helper is gone or no
            // resort id was given.
            if(isAttached && getDatabaseHelper() != null && resortId != null){
                id = Helper.getHost(id);
                final QueryBuilder<MapLocation, Integer> queryBuilder = getDatabaseHelper().getMapLocationRuntimeDao().queryBuilder();
                try{
                    queryBuilder.where().eq("resort_id", resortId).and().eq("svg_element_id", id);
                    // Only the first row matching both resort and SVG element is used. With no
                    // match, no popover is shown.
                    final MapLocation mapLocation = queryBuilder.queryForFirst();
                    if(mapLocation != null){
                        // Restaurants open the restaurant detail under their restaurant id. Every
                        // other location opens its own detail under the location id.
                        if(mapLocation.isRestaurant()){
                            getBaseActivity().showPopover(RestaurantDetailFragment.class, mapLocation.getRestaurantId());
                        }else{
                            getBaseActivity().showPopover(MapLocationDetailFragment.class, mapLocation.getId());
                        }
                    }
                }catch(SQLException sqlException){

                }
            }
        }
    }

    private class MapDetailRequestListener implements PendingRequestListener<MapDetailResponseWrapper>
    {

        @Override
        public void onRequestNotFound(){
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException){
            // Even when the download fails, any map already stored is rendered.
            setupContent();
        }

        @Override
        public void onRequestSuccess(MapDetailResponseWrapper mapDetailResponseWrapper){
            // The stored map was just replaced, so it is looked up again.
            map = null;
            setupContent();
        }
    }

    public static MapDetailFragment newInstance(Integer resortId){
        MapDetailFragment fragment = new MapDetailFragment();

        if(resortId != null){
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected boolean shouldSetOrientation(){
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        screenName = getString(R.string.screen_name_resort_map);

        final Bundle arguments = getArguments();
        if(arguments != null){
            resortId = arguments.getInt(RESORT_ID);
        }

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.addJavascriptInterface(new SvgInterface(), "parent");
        webView.setInitialScale(100);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        getBaseActivity().setMasterFragmentTitle(getString(R.string.map_master_fragment));
    }

    private void setupContent(){
        final Map map = getMap();
        if(map != null){
            String svg = map.getSvgContent();
            // getWidth is 0 until the WebView has been laid out, and this width drives both
            // placeholders.
            int svgWidth = webView.getWidth();
            double svgHeightAspectRatio;
            double mapSvgWidth = map.getSvgWidth();
            // For example, a 1080 px view and a stored 540 x 800 SVG give a ratio of 2.0 (int
            // divided by double) and a height of 1600.0. A stored width of 0 or less falls back to
            // a ratio of 1 to avoid dividing by it.
            if(mapSvgWidth > 0){
                svgHeightAspectRatio = (svgWidth / mapSvgWidth);
            }else{
                svgHeightAspectRatio = 1;
            }
            double svgHeight = map.getSvgHeight() * svgHeightAspectRatio;
            svg = svg.replace("_svg_width_", Integer.valueOf(svgWidth).toString());
            // The height is written through Double.toString, so 1600 becomes "1600.0" in the SVG.
            svg = svg.replace("_svg_height_", Double.valueOf(svgHeight).toString());

            // The template base URL lets relative references inside the SVG resolve.
            webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), svg, "image/svg+xml", "UTF-8", null);
            setContentVisible(true);
        }
    }

    @Override
    public void setupWithCachedContent(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            public void run(){
                setupContent();
            }
        }, 1000);
    }

    @Override
    public void startRequest(boolean onlyAddListener){
        if(onlyAddListener){
            getSpiceManager().addListenerIfPending(MapDetailResponseWrapper.class, getCacheKey(), new MapDetailRequestListener());
        }else{
            getSpiceManager().execute(new MapDetailRequest(resortId), getCacheKey(), -1L, new MapDetailRequestListener());
        }
    }

    @Override
    public String getCacheKey(){
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired(){
        // With no stored map the data counts as expired, which forces a download.
        boolean expired = true;
        if(getMap() != null){
            expired = getMap().isExpired();
        }
        return expired;
    }

    /**
     * A null lookup is not remembered, so each call queries again until a map row exists.
     */
    private Map getMap(){
        if(map == null){
            map = Map.getMapForResortId(getDatabaseHelper(), resortId);
        }
        return map;
    }
}
