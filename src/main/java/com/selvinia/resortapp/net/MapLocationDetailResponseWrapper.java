/*
 * Stores one map location from the detail endpoint together with its images. The location is
 * inserted or replaced by id. Images are then saved against that id into three image tables.
 * Nothing is written when the response carries no location.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.MapLocation;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class MapLocationDetailResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {
    public MapLocation mapLocation;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper databaseHelper) {
        Date lastModified = new Date();

        // Create map location in db
        if(this.mapLocation != null) {
            RuntimeExceptionDao<MapLocation, Integer> mapLocationDao = databaseHelper.getMapLocationRuntimeDao();
            this.mapLocation.setLastModified(new Date());
            // Unlike the map detail sync, which uses the model's prepared update for existing
            // rows, this path writes the whole object with createOrUpdate.
            mapLocationDao.createOrUpdate(this.mapLocation);
        }

        // Persist images
        if(this.mapLocation != null) {
            List<String> imageTableNames = new ArrayList<String>(Arrays.asList("map_location_detail_image", "map_location_activity_image", "map_location_recommendation_image"));
            // The location id goes in the fourth of the six trailing arguments, and the other
            // slots are null. Images are skipped entirely when mapLocation is null, even if the
            // list has entries.
            persistDetailImages(databaseHelper, this.images, imageTableNames, null, null, null, mapLocation.getId(), null, null);
        }
    }
}
