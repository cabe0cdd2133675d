package com.selvinia.resortapp.net;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Saves one recommendation from the detail endpoint, with its images, into the local database. One
 * timestamp is set on both its data and HTML modification fields. The row is created when its id
 * is unknown and otherwise updated through the model's prepared update. Images then go to two
 * tables keyed by its id.
 */
@SuppressWarnings("serial")
public class RecommendationDetailResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {
    public Recommendation recommendation;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper databaseHelper) {
        Date lastModified = new Date();

        // Create in db
        if(this.recommendation != null) {
            RuntimeExceptionDao<Recommendation, Integer> recommendationDao = databaseHelper.getRecommendationRuntimeDao();
            this.recommendation.setLastModified(lastModified);
            // Both stamps take the same instant, so the row data and its HTML content are marked
            // fresh together.
            this.recommendation.setLastModifiedHtml(lastModified);

            // idExists picks the branch: a new id is inserted whole, while an existing row
            // receives only what getPreparedUpdate builds, and nothing when it returns null.
            if(recommendationDao.idExists(this.recommendation.getId())) {
                PreparedUpdate<Recommendation> update = this.recommendation.getPreparedUpdate(databaseHelper);
                if(update != null) {
                    recommendationDao.update(update);
                }
            } else {
                recommendationDao.create(this.recommendation);
            }
        }

        // Persist images
        if(this.recommendation != null) {
            List<String> imageTableNames = new ArrayList<String>(Arrays.asList("recommendation_list_image", "recommendation_detail_image"));
            // The recommendation id fills the last of the six trailing arguments, and both the
            // list and detail image table names are passed.
            persistDetailImages(databaseHelper, this.images, imageTableNames, null, null, null, null, null, this.recommendation.getId());
        }
    }
}
