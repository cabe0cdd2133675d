/*
 * Saves one restaurant's detail row and its images; nothing is written when restaurant is null.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestaurantDetailResponseWrapper extends SelviniaBaseResponseWrapper
        implements Commons {

    public Restaurant restaurant;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper helper) {
        Date date = new Date();
        if (restaurant != null) {
            RuntimeExceptionDao<Restaurant, Integer> restaurantDao =
                    helper.getRestaurantRuntimeDao();

            // The row timestamp and the HTML timestamp share one instant.
            restaurant.setLastModified(date);
            restaurant.setLastModifiedHtml(date);
            // createOrUpdate inserts or updates by id in one call, so unlike the resort detail
            // wrapper the whole object is written without a prepared update.
            restaurantDao.createOrUpdate(restaurant);
        }
        if (restaurant != null) {
            List<String> listImages = new ArrayList<String>(
                    Arrays.asList("restaurant_detail_image",
                            "restaurant_list_image",
                            "restaurant_slideshow_image",
                            "restaurant_activity_image",
                            "restaurant_recommendation_image"));
            // The restaurant id takes the third slot after the image-name list, with the other
            // slots null, which ties these five image kinds to the restaurant.
            persistDetailImages(helper, images, listImages, null, null, restaurant.getId(), null,
                    null, null);
        }
    }

}
