/*
 * Mirrors a resort's activity list into the local database. Activities are updated or inserted,
 * and those of the resort absent from the response are deleted. Categories and images are then
 * synced through the inherited helpers. Unknown JSON fields are ignored when decoding.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaImage;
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
public class SelviniaActivityListResponseWrapper extends
		SelviniaBaseResponseWrapper implements Commons {
	public List<SelviniaActivity> activities;
	public List<Category> categories;
	public List<SelviniaImage> images;

	public void persist(DatabaseHelper helper, Integer resortId) {
		Date now = new Date();

		// A null activities list counts as empty, so every activity of the resort is deleted
		// below.
		if (activities == null) {
			activities = new ArrayList<SelviniaActivity>();
		}
		RuntimeExceptionDao<SelviniaActivity, Integer> dao = helper
				.getSelviniaActivityRuntimeDao();
		List<Integer> updatedActivityIds = new ArrayList<Integer>();
		for (SelviniaActivity activity : activities) {
			updatedActivityIds.add(activity.getId());
			activity.setLastModified(now);
			if (dao.idExists(activity.getId())) {
				PreparedUpdate<SelviniaActivity> update = activity
						.getPreparedUpdate(helper);
				if (update != null) {
					dao.update(update);
				}
			} else {
				dao.create(activity);
			}
		}
		// delete all activities for the resort which were not updated
		try {
			DeleteBuilder<SelviniaActivity, Integer> delete = dao
					.deleteBuilder();
			Where<SelviniaActivity, Integer> where = delete.where();
			where.eq("resort_id", resortId);
			// Without received ids the filter is resort_id alone, which removes all of the
			// resort's activities.
			if (!updatedActivityIds.isEmpty()) {
				where.and().notIn("_id",
						updatedActivityIds);
			}
			delete.delete();
		} catch (SQLException e) {
		}
		// Category syncing is not limited to the resort: any stored category whose id is not in
		// this response is deleted.
		persistCategories(helper, categories);
		List<String> listImageTypes = new ArrayList<String>(
				Arrays.asList("activity_list_image"));
		List<String> additionalImageTypes = new ArrayList<String>(Arrays.asList(
				"category_image", "category_selected_image",
				"category_template_image"));
		// Activity list images are pruned within the resort, while the three category image types
		// are pruned regardless of resort. In both cases only ids received here are kept.
		persistListImages(helper, images, listImageTypes,
				additionalImageTypes, resortId);
	}
}
