/*
 * Stores a decoded recommendation list for one resort in the local database, replacing what was
 * there before. persist walks the recommendations and stamps each with one shared timestamp. It
 * updates rows that already exist, inserts the rest, then deletes the resort's rows whose ids were
 * not in the response. It then passes the categories and images to the inherited persist helpers,
 * so it must run after the response has been deserialized into the three public lists.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Recommendation;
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

public class RecommendationsListResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {

    public List<Recommendation> recommendations;
    public List<SelviniaImage> images;
    public List<Category> categories;

    public void persist(DatabaseHelper helper, Integer resortId) {
        // One Date is shared by every row written in this call, so all of them get the same
        // last-modified value.
        Date date = new Date();
        // A missing list is treated as empty, which makes the delete below remove every
        // recommendation of the resort.
        if (recommendations == null) {
            recommendations = new ArrayList<Recommendation>();
        }
        RuntimeExceptionDao<Recommendation, Integer> recommendationDao = helper.getRecommendationRuntimeDao();

        List<Integer> recommendationIds = new ArrayList<Integer>();
        //Store list of recommendations
        for (Recommendation recommendation : recommendations) {
            recommendationIds.add(recommendation.getId());
            recommendation.setLastModified(date);
            if (recommendationDao.idExists(recommendation.getId())) {
                PreparedUpdate<Recommendation> preparedUpdate =
                        recommendation.getPreparedUpdate(helper);
                // When getPreparedUpdate returns null, the existing row is left unchanged.
                if (preparedUpdate != null) {
                    recommendationDao.update(preparedUpdate);
                }

            } else {
                recommendationDao.create(recommendation);
            }
        }
        //Delete recommendations, that are not part of the resort anymore
        try {
            DeleteBuilder<Recommendation, Integer> deleteRecommendationsBuilder =
                    recommendationDao.deleteBuilder();
            Where<Recommendation, Integer> deleteRecommendationsWhere =
                    deleteRecommendationsBuilder.where();
            deleteRecommendationsWhere.eq("resort_id", resortId);
            // The id filter is added only for a non-empty list; with ids 3 and 7 the delete keeps
            // those two rows and removes the resort's other recommendations.
            if (!recommendationIds.isEmpty()) {
                deleteRecommendationsWhere.and().notIn("_id", recommendationIds);
            }
            deleteRecommendationsBuilder.delete();
        } catch (SQLException exception) {
            //Failed deletes are ignored
        }
        //Store categories
        persistCategories(helper, categories);
        //Store image list
        List<String> listImages = new ArrayList<String>(
                Arrays.asList("recommendation_list_image"));
        // Category image names travel in a list separate from the recommendation list image, and
        // both are passed along with the resort id.
        List<String> listCategoryImages = new ArrayList<String>(
                Arrays.asList("category_image",
                        "category_selected_image",
                        "category_template_image"));
        persistListImages(helper, images, listImages, listCategoryImages, resortId);
    }

}
