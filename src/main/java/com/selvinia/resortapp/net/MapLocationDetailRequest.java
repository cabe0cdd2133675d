/*
 * Fetches one map location by its own id over REST, caches it and its images through the wrapper's
 * persist, and returns the wrapper.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class MapLocationDetailRequest extends SelviniaSpringAndroidSpiceRequest<MapLocationDetailResponseWrapper> implements Commons {
    private int mapLocationId;

    public MapLocationDetailRequest(int mapLocationId){
        super(MapLocationDetailResponseWrapper.class);
        this.mapLocationId = mapLocationId;
    }

    @Override
    public MapLocationDetailResponseWrapper loadDataFromNetwork() throws Exception {
        MapLocationDetailResponseWrapper mapLocationDetailResponseWrapper = getRestTemplate().getForObject(SelviniaUrlGenerator.getMapLocationDetailUrl(mapLocationId), MapLocationDetailResponseWrapper.class);
        try {
            // Unlike the map and list requests, persist gets no id here; the wrapper takes the
            // location id from the parsed payload. Saving errors are swallowed and the wrapper is
            // still returned.
            mapLocationDetailResponseWrapper.persist(getSpiceService().getHelper());
        } catch (Exception e) {

        }
        return mapLocationDetailResponseWrapper;
    }
}
