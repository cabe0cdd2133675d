/*
 * Mirrors the server's resort list into the local database. Every resort gets the same timestamp
 * and is updated or inserted. Resorts missing from the response are then deleted, and finally
 * categories and list images are stored through the inherited helpers.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResortListResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {

    public List<Resort> resorts;
    public List<SelviniaImage> images;
    public List<Category> categories;

    public void persist(DatabaseHelper helper) {
        Date date = new Date();
        // A null list is treated as empty.
        if (resorts == null) {
            resorts = new ArrayList<Resort>();
        }
        RuntimeExceptionDao<Resort, Integer> resortDao = helper.getResortRuntimeDao();

        List<Integer> resortIds = new ArrayList<Integer>();
        //Store list of resorts
        for (Resort resort : resorts) {
            resortIds.add(resort.getId());
            resort.setLastModified(date);
            if (resortDao.idExists(resort.getId())) {
                PreparedUpdate<Resort> preparedUpdate = resort.getPreparedUpdate(helper);
                if (preparedUpdate != null) {
                    resortDao.update(preparedUpdate);
                }
            } else {
                resortDao.create(resort);
            }
        }
        //Delete resorts, that are not part of list anymore
        DeleteBuilder<Resort, Integer> deleteResortsBuilder = resortDao.deleteBuilder();
        try {
            // Without ids the builder has no where clause, so an empty or missing list deletes
            // every resort row; with ids 1 and 2, only resorts 1 and 2 remain.
            if (!resortIds.isEmpty()) {
                deleteResortsBuilder.where().notIn("_id", resortIds);
            }
            deleteResortsBuilder.delete();
        } catch (SQLException exception) {
            //Failed deletes are ignored
        }
        //Store categories
        persistCategories(helper, categories);
        //Store image list
        List<String> listImages = new ArrayList<String>(
                Arrays.asList("resort_list_image"));
        List<String> listCategoryImages = new ArrayList<String>(
                Arrays.asList("category_image",
                        "category_selected_image",
                        "category_template_image"));
        // The list images are passed with null in the slot where the resort-scoped list wrappers
        // pass a resort id.
        persistListImages(helper, images, listImages, listCategoryImages, null);
    }

}
