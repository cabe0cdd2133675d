/*
 * Saves a resort detail response, made up of the single resort row and its images. Both steps are
 * skipped when resort is null, so an empty response writes nothing.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResortDetailResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {

    public Resort resort;
    public List<SelviniaImage> images;

    public void persist(DatabaseHelper helper) {
        Date date = new Date();
        if (resort != null) {
            RuntimeExceptionDao<Resort, Integer> resortDao =
                    helper.getResortRuntimeDao();

            // Both timestamps take the same instant, marking the row and its detail content as
            // refreshed together.
            resort.setLastModified(date);
            resort.setLastModifiedHtml(date);
            // Existing rows are changed through the prepared update, and a null update leaves them
            // as they are; new ids are inserted.
            if (resortDao.idExists(resort.getId())) {
                PreparedUpdate<Resort> preparedUpdate =
                        resort.getPreparedUpdate(helper);
                if (preparedUpdate != null) {
                    resortDao.update(preparedUpdate);
                }
            } else {
                resortDao.create(resort);
            }
        }
        if (resort != null) {
            List<String> listImages = new ArrayList<String>(
                    Arrays.asList("resort_list_image",
                            "resort_detail_image",
                            "resort_highlight_activity_image",
                            "resort_highlight_recommendation_image"));
            // The resort id fills the slot right after the image-name list, and the five trailing
            // nulls leave the other slots empty; the restaurant wrappers pass their id two slots
            // later instead.
            persistDetailImages(helper, images, listImages, resort.getId(), null, null, null,
                    null, null);
        }
    }

}
