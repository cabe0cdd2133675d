/*
 * Fetches the full resort list, stores it with its images and categories through the wrapper, and
 * returns the response even when storing fails.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class ResortListRequest extends SelviniaSpringAndroidSpiceRequest<ResortListResponseWrapper>
        implements Commons {

    public ResortListRequest() {
        super(ResortListResponseWrapper.class);
    }

    @Override
    public ResortListResponseWrapper loadDataFromNetwork() throws Exception {
        // The list URL takes no resort id, so this response replaces every stored resort.
        ResortListResponseWrapper resortListResponseWrapper = getRestTemplate()
                .getForObject(SelviniaUrlGenerator.getResortListUrl(), ResortListResponseWrapper.class);
        //Store resorts and images
        try {
            // A null body makes persist throw; the catch then lets null be returned.
            resortListResponseWrapper.persist(getSpiceService().getHelper());
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return resortListResponseWrapper;
    }
}
