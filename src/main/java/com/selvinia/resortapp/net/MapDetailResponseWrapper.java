/*
 * Replaces the cached map of one resort and syncs its locations with the server response. The
 * resort's old map rows are deleted before the received map is written. Each location is then
 * updated or created under one timestamp. Finally, locations of that resort absent from the
 * response are removed.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Map;
import com.selvinia.resortapp.models.MapLocation;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class MapDetailResponseWrapper implements Commons {
    public Map map;
    public List<MapLocation> mapLocations;

    public void persist(DatabaseHelper databaseHelper, int resortId) {
        Date lastModified = new Date();

        if(this.mapLocations == null) {
            this.mapLocations = new ArrayList<MapLocation>();
        }

        // Delete old map
        RuntimeExceptionDao<Map, Integer> mapDao = databaseHelper.getMapRuntimeDao();
        // Every Map row with this resort_id is deleted first, even when the response has no map,
        // so a response without a map leaves the resort with no cached map.
        DeleteBuilder<Map, Integer> deleteChildrenBuilder = mapDao.deleteBuilder();
        try {
            Where<Map, Integer> deleteChildrenWhere = deleteChildrenBuilder.where();
            deleteChildrenWhere.eq("resort_id", resortId);
            deleteChildrenBuilder.delete();
        } catch (SQLException e) {
        }

        // Create in db
        if(this.map != null) {
            this.map.setLastModified(lastModified);
            mapDao.createOrUpdate(this.map);
        }

        // Create in db
        RuntimeExceptionDao<MapLocation, Integer> mapLocationDao = databaseHelper.getMapLocationRuntimeDao();

        // Save fetched ids to delete old ones later
        List<Integer> fetchedIds = new ArrayList<Integer>();
        // Ids are recorded before each write so the later cleanup keeps exactly the locations sent
        // in this response.
        for(MapLocation mapLocation : mapLocations) {
            fetchedIds.add(mapLocation.getId());
            mapLocation.setLastModified(lastModified);

            // Existing rows receive the prepared update that the model builds itself rather than a
            // full write. When getPreparedUpdate returns null, no update runs and the stored row,
            // lastModified included, stays as it was.
            if(mapLocationDao.idExists(mapLocation.getId())) {
                PreparedUpdate<MapLocation> update = mapLocation.getPreparedUpdate(databaseHelper);
                if(update != null) {
                    mapLocationDao.update(update);
                }
            } else {
                mapLocationDao.create(mapLocation);
            }
        }

        // Delete all entries which aren't in the fetched ids (but are in our cache)
        DeleteBuilder<MapLocation, Integer> mapLocationDeleteBuilder = mapLocationDao.deleteBuilder();
        Where<MapLocation, Integer> mapLocationDeleteWhere = mapLocationDeleteBuilder.where();
        try {
            mapLocationDeleteWhere.eq("resort_id", resortId);
            // Without fetched ids the notIn clause is left out, so an empty or missing location
            // list deletes every cached location of the resort.
            if(!fetchedIds.isEmpty()) {
                mapLocationDeleteWhere.and().notIn("_id", fetchedIds);
            }
            mapLocationDeleteBuilder.delete();
        } catch (SQLException e) {
        }
    }
}
