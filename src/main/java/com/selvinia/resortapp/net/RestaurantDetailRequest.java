/*
 * Fetches one restaurant's detail by its id, saves it through the wrapper, and returns the
 * response whether or not saving worked.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class RestaurantDetailRequest extends
        SelviniaSpringAndroidSpiceRequest<RestaurantDetailResponseWrapper> implements Commons {

    private int restaurantId;

    public RestaurantDetailRequest(int restaurantId) {
        super(RestaurantDetailResponseWrapper.class);
        this.restaurantId = restaurantId;
    }

    @Override
    public RestaurantDetailResponseWrapper loadDataFromNetwork() throws Exception {
        // The URL is built from the restaurant id held since construction.
        RestaurantDetailResponseWrapper restaurantDetailResponseWrapper = getRestTemplate()
                .getForObject(SelviniaUrlGenerator.getRestaurantDetailUrl(restaurantId),
                        RestaurantDetailResponseWrapper.class);
        // Persist errors are swallowed; with a null body persist throws, the catch absorbs it, and
        // null is returned.
        try {
            restaurantDetailResponseWrapper.persist(getSpiceService().getHelper());
        } catch (Exception e) {
            //Persisting failures are ignored, the response is returned anyway
        }
        return restaurantDetailResponseWrapper;
    }
}
