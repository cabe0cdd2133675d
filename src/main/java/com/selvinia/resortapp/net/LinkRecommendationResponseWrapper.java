/*
 * Mirrors the server's link-recommendation list for one resort into the local cache. Each received
 * row is inserted or updated with one shared timestamp. Rows of the same resort that are missing
 * from the response are then deleted, and the attached images are stored last.
 * LinkRecommendationListRequest calls persist once, right after parsing.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressWarnings("serial")
@JsonIgnoreProperties(ignoreUnknown=true)
public class LinkRecommendationResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {
    public List<LinkRecommendation> linkRecommendations;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper databaseHelper, Integer resortId) {
        // One instant for the whole batch, so every row saved in this call carries the same
        // lastModified value.
        Date lastModified = new Date();

        // A missing list counts as empty, so the cleanup below then deletes every cached row of
        // this resort.
        if(this.linkRecommendations == null) {
            this.linkRecommendations = new ArrayList<LinkRecommendation>();
        }

        // Create in db
        RuntimeExceptionDao<LinkRecommendation, Integer> linkRecommendationDao = databaseHelper.getLinkRecommendationRuntimeDao();

        // Save fetched ids to delete old ones later
        List<Integer> fetchedIds = new ArrayList<Integer>();
        // Ids are collected while saving so that the cleanup keeps exactly the rows present in
        // this response.
        for(LinkRecommendation linkRecommendation : linkRecommendations) {
            fetchedIds.add(linkRecommendation.getId());
            linkRecommendation.setLastModified(lastModified);
            linkRecommendationDao.createOrUpdate(linkRecommendation);
        }

        // Delete all entries which aren't in the fetched ids (but are in our cache)
        try {
            DeleteBuilder<LinkRecommendation, Integer> deleteBuilder = linkRecommendationDao.deleteBuilder();
            Where<LinkRecommendation, Integer> deleteWhere = deleteBuilder.where();
            // The delete is scoped to the resort. With ids 3 and 5 fetched, it removes rows whose
            // resort_id matches and whose _id is neither 3 nor 5. With nothing fetched, the notIn
            // clause is skipped and every row of the resort goes.
            deleteWhere.eq("resort_id", resortId);
            if(!fetchedIds.isEmpty()) {
                deleteWhere.and().notIn("_id", fetchedIds);
            }
            deleteBuilder.delete();
        } catch(SQLException e) {

        }

        // Persist images
        List<String> imageTableNames = new ArrayList<String>(Arrays.asList("link_recommendation_list_image"));
        // Images are saved after the rows through persistListImages, inherited from the base
        // wrapper, under the single table name link_recommendation_list_image.
        persistListImages(databaseHelper, this.images, imageTableNames, null, resortId);
    }
}
