/*
 * Fetches a restaurant's impressions and passes the restaurant id to persist, so that stale rows
 * for that restaurant can be pruned. It then returns the response.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class RestaurantImpressionsRequest extends
        SelviniaSpringAndroidSpiceRequest<RestaurantImpressionsResponseWrapper> implements Commons {

    private int restaurantId;

    public RestaurantImpressionsRequest(int restaurantId) {
        super(RestaurantImpressionsResponseWrapper.class);
        this.restaurantId = restaurantId;
    }

    @Override
    public RestaurantImpressionsResponseWrapper loadDataFromNetwork() throws Exception {
        RestaurantImpressionsResponseWrapper restaurantImpressionsResponseWrapper = getRestTemplate()
                .getForObject(SelviniaUrlGenerator.getRestaurantImpressionsUrl(restaurantId),
                        RestaurantImpressionsResponseWrapper.class);
        // Any persist failure is ignored; a null body throws inside persist, the exception is
        // caught, and null is returned to the caller.
        try {
            restaurantImpressionsResponseWrapper
                    .persist(getSpiceService().getHelper(), restaurantId);
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return restaurantImpressionsResponseWrapper;
    }
}
