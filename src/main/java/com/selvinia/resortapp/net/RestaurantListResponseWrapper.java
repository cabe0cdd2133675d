/*
 * Mirrors one resort's restaurant list into the local database. Each restaurant gets the shared
 * timestamp and is either updated through its prepared update or inserted. That resort's
 * restaurants absent from the response are then deleted, and the list images are stored under the
 * resort id.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestaurantListResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {

    public List<Restaurant> restaurants;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper helper, Integer resortId) {
        Date date = new Date();
        // A null list counts as empty, which deletes all of the resort's restaurants below.
        if (restaurants == null) {
            restaurants = new ArrayList<Restaurant>();
        }
        RuntimeExceptionDao<Restaurant, Integer> restaurantDao = helper.getRestaurantRuntimeDao();

        List<Integer> restaurantIds = new ArrayList<Integer>();
        //Store list of restaurants
        for (Restaurant restaurant : restaurants) {
            restaurantIds.add(restaurant.getId());
            restaurant.setLastModified(date);
            if (restaurantDao.idExists(restaurant.getId())) {
                PreparedUpdate<Restaurant> preparedUpdate =
                        restaurant.getPreparedUpdate(helper);
                // A null prepared update leaves the existing row unchanged.
                if (preparedUpdate != null) {
                    restaurantDao.update(preparedUpdate);
                }
            } else {
                restaurantDao.create(restaurant);
            }
        }
        //Delete restaurants, that are not part of the resort anymore
        try {
            DeleteBuilder<Restaurant, Integer> deleteRestaurantsBuilder =
                    restaurantDao.deleteBuilder();
            Where<Restaurant, Integer> deleteRestaurantsWhere =
                    deleteRestaurantsBuilder.where();
            // Scoping the delete to resort_id keeps other resorts' restaurants out of it.
            deleteRestaurantsWhere.eq("resort_id", resortId);
            // The id filter is added only for a non-empty list; with ids 10 and 11, just those two
            // restaurants stay for this resort.
            if (!restaurantIds.isEmpty()) {
                deleteRestaurantsWhere.and().notIn("_id", restaurantIds);
            }
            deleteRestaurantsBuilder.delete();
        } catch (SQLException exception) {
            //Failed deletes are ignored
        }
        //Store image list
        List<String> listImages = new ArrayList<String>(
                Arrays.asList("restaurant_list_image"));
        // Passing null in the category-image slot means no category images are stored, unlike the
        // resort and recommendation lists.
        persistListImages(helper, images, listImages, null, resortId);
    }
}
