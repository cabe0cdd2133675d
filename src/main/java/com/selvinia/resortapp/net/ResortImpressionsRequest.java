/*
 * Fetches the impressions for one resort, saves them with the resort id so the wrapper can prune
 * that resort's old rows, and returns the response.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class ResortImpressionsRequest extends
        SelviniaSpringAndroidSpiceRequest<ResortImpressionsResponseWrapper> implements Commons {

    private int resortId;

    public ResortImpressionsRequest(int resortId) {
        super(ResortImpressionsResponseWrapper.class);
        this.resortId = resortId;
    }

    @Override
    public ResortImpressionsResponseWrapper loadDataFromNetwork() throws Exception {
        ResortImpressionsResponseWrapper resortImpressionsResponseWrapper = getRestTemplate()
                .getForObject(SelviniaUrlGenerator.getResortImpressionsUrl(resortId),
                        ResortImpressionsResponseWrapper.class);
        // Persist failures are swallowed; a null body throws inside persist, the exception is
        // caught, and null is returned.
        try {
            resortImpressionsResponseWrapper.persist(getSpiceService().getHelper(), resortId);
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return resortImpressionsResponseWrapper;
    }
}
