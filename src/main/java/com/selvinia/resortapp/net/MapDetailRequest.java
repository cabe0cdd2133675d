/*
 * Fetches the map detail of one resort over REST, writes the map and its locations into the local
 * database through the wrapper's persist, and returns the wrapper.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class MapDetailRequest extends SelviniaSpringAndroidSpiceRequest<MapDetailResponseWrapper> implements Commons {
    private int resortId;

    public MapDetailRequest(int resortId){
        super(MapDetailResponseWrapper.class);
        this.resortId = resortId;
    }

    @Override
    public MapDetailResponseWrapper loadDataFromNetwork() throws Exception {
        MapDetailResponseWrapper mapDetailResponseWrapper = getRestTemplate().getForObject(SelviniaUrlGenerator.getMapDetailUrl(resortId), MapDetailResponseWrapper.class);
        try {
            // A failure while saving is caught here and the parsed wrapper is still returned; only
            // network or parsing errors from getForObject propagate.
            mapDetailResponseWrapper.persist(getSpiceService().getHelper(), resortId);
        } catch (Exception e) {
        }

        return mapDetailResponseWrapper;
    }
}
