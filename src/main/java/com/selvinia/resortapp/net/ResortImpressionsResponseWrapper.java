/*
 * Stores a resort's multimedia impressions and their images. Each content item is inserted or
 * updated in one call with a shared timestamp. Rows owned by this resort whose ids did not come
 * back are then deleted. Finally the listed image kinds are passed to the inherited detail-image
 * helper.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResortImpressionsResponseWrapper extends SelviniaBaseResponseWrapper
        implements Commons {

    public List<MultimediaContent> multimediaContent;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper helper, Integer resortId) {
        Date date = new Date();
        // A null list counts as empty, so the delete then removes all of the resort's own
        // impressions.
        if (multimediaContent == null) {
            multimediaContent = new ArrayList<MultimediaContent>();
        }

        RuntimeExceptionDao<MultimediaContent, Integer> multimediaContentDao =
                helper.getMultimediaContentRuntimeDao();
        List<Integer> mulitmediaContentIds = new ArrayList<Integer>();
        // Inside the loop the name multimediaContent means the element, which hides the field of
        // the same name.
        for (MultimediaContent multimediaContent : multimediaContent) {
            mulitmediaContentIds.add(multimediaContent.getId());
            multimediaContent.setLastModified(date);

            // createOrUpdate decides between insert and update by id, unlike the list wrappers,
            // which check idExists first.
            multimediaContentDao.createOrUpdate(multimediaContent);

        }
        // Delete impressions, that are not part of the resort anymore
        try {
            DeleteBuilder<MultimediaContent, Integer> deleteMultimediaContentBuilder =
                    multimediaContentDao.deleteBuilder();
            Where<MultimediaContent, Integer> deleteMultimediaContentWhere =
                    deleteMultimediaContentBuilder.where();
            // Matching owner = "resort" keeps content that has the same resort_id but another
            // owner out of the delete.
            deleteMultimediaContentWhere.eq("resort_id", resortId).and()
                    .eq("owner", "resort");
            // With returned ids 4 and 9, rows 4 and 9 stay and every other resort-owned row for
            // this resort is deleted.
            if (!mulitmediaContentIds.isEmpty()) {
                deleteMultimediaContentWhere.and().notIn("_id", mulitmediaContentIds);
            }
            deleteMultimediaContentBuilder.delete();
        } catch (SQLException exception) {
            // Failed deletes are ignored
        }
        List<String> listImages = new ArrayList<String>(
                Arrays.asList("resort_slideshow_image",
                        "resort_multimedia_content_preview_image"));
        persistDetailImages(helper, images, listImages, resortId, null, null, null, null, null);
    }
}
