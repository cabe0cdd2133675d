/*
 * Fetches one resort's detail from the URL built for its id and deserializes it into a
 * ResortDetailResponseWrapper. It saves the result through the spice service's database helper and
 * returns it.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class ResortDetailRequest extends
        SelviniaSpringAndroidSpiceRequest<ResortDetailResponseWrapper> implements Commons {

    private int resortId;

    public ResortDetailRequest(int id) {
        super(ResortDetailResponseWrapper.class);
        this.resortId = id;
    }

    @Override
    public ResortDetailResponseWrapper loadDataFromNetwork() throws Exception {
        ResortDetailResponseWrapper resortDetailResponseWrapper = getRestTemplate().getForObject(
                SelviniaUrlGenerator.getResortDetailUrl(resortId),
                ResortDetailResponseWrapper.class);
        // Any persist exception is swallowed; a null body also makes persist throw here, so null
        // is then returned.
        try {
            resortDetailResponseWrapper.persist(getSpiceService().getHelper());
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return resortDetailResponseWrapper;
    }
}
