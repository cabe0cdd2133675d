/*
 * Fetches the restaurants of one resort and stores them with the resort id, so that resort's stale
 * restaurants are pruned. It then returns the response.
 */
package com.selvinia.resortapp.net;

public class RestaurantListRequest extends SelviniaSpringAndroidSpiceRequest<RestaurantListResponseWrapper> {

    private int resortId;

    public RestaurantListRequest(int resortId) {
        super(RestaurantListResponseWrapper.class);
        this.resortId = resortId;
    }

    @Override
    public RestaurantListResponseWrapper loadDataFromNetwork() throws Exception {
        RestaurantListResponseWrapper responseWrapper = getRestTemplate().getForObject(
                SelviniaUrlGenerator.getRestaurantListUrl(resortId),
                RestaurantListResponseWrapper.class);
        // Storing errors are swallowed; a null body throws inside persist, and null is returned.
        try {
            responseWrapper.persist(getSpiceService().getHelper(), resortId);
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return responseWrapper;
    }
}
