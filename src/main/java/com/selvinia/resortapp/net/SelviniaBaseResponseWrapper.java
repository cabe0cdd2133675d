package com.selvinia.resortapp.net;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class SelviniaBaseResponseWrapper implements Commons {
	/**
	 * Replaces the whole stored category set, across all resorts, with the given list. A null or
	 * empty list deletes every category.
	 */
	protected void persistCategories(DatabaseHelper helper,
			List<Category> categories) {
		Date now = new Date();

		List<Category> categoryList = (categories == null)
				? new ArrayList<Category>()
				: categories;

		RuntimeExceptionDao<Category, Integer> dao = helper
				.getCategoryRuntimeDao();
		List<Integer> updatedCategoryIds = new ArrayList<Integer>();
		for (Category category : categoryList) {
			updatedCategoryIds.add(category.getId());
			category.setLastModified(now);
			if (dao.idExists(category.getId())) {
				PreparedUpdate<Category> update = category
						.getPreparedUpdate(helper);
				if (update != null) {
					dao.update(update);
				}
			} else {
				dao.create(category);
			}
		}
		// delete all Categories which were not updated
		DeleteBuilder<Category, Integer> delete = dao.deleteBuilder();
		try {
			// With no ids, the delete has no WHERE clause and removes every row.
			if (!updatedCategoryIds.isEmpty()) {
				Where<Category, Integer> where = delete.where();
				where.notIn("_id", updatedCategoryIds);
			}
			delete.delete();
		} catch (SQLException e1) {
		}
	}

	/**
	 * Persists the detail images of all top level objects (Activity,
	 * CurrentMessage, ...).
	 * 
	 * @param helper
	 *            the database helper
	 * @param images
	 *            The list of images sent by the server
	 * @param detailImageTypes
	 *            The types of images to be updated by this request
	 * @param resortId
	 *            The resort Id to be updated. Can be null
	 * @param activityId
	 *            The activity Id to be updated. Can be null
	 * @param restaurantId
	 *            The restaurant Id to be updated. Can be null
	 * @param mapLocationId
	 *            The map location Id to be updated. Can be null
	 * @param currentMessageId
	 *            The Current Message Id to be updated. Can be null
	 * @param personalRecommendationId
	 *            The Personal Recommendation Id to be updated. Can be null
	 */
	protected void persistDetailImages(DatabaseHelper helper,
			List<SelviniaImage> images, List<String> detailImageTypes,
			Integer resortId, Integer activityId, Integer restaurantId,
			Integer mapLocationId, Integer currentMessageId,
			Integer personalRecommendationId) {
		// Replaces the stored images of the given types for one owner. Every non-null owner id
		// narrows the delete with AND. With all owners null, the delete matches by type alone.
		Date now = new Date();

		RuntimeExceptionDao<SelviniaImage, String> dao = helper
				.getSelviniaImageRuntimeDao();
		List<String> updatedImageIds = new ArrayList<String>();
		// A missing images list counts as empty, so every image of these types for the owner is
		// then deleted below.
		if (images == null) {
			images = new ArrayList<SelviniaImage>();
		}
		for (SelviniaImage image : images) {
			updatedImageIds.add(image.getId());
			image.setLastModified(now);
			dao.createOrUpdate(image);
		}
		// delete all images of these types and owners which were not updated
		DeleteBuilder<SelviniaImage, String> delete = dao.deleteBuilder();
		try {
			Where<SelviniaImage, String> where = delete.where();
			where.in("type", detailImageTypes);
			// Without sent ids, every image of these types for the owner is deleted.
			if (!CollectionUtils.isEmpty(updatedImageIds)) {
				where.and().notIn("_id", updatedImageIds);
			}
			if (resortId != null) {
				where.and().eq("resort_id", resortId);
			}
			if (activityId != null) {
				where.and().eq("activity_id", activityId);
			}
			if (restaurantId != null) {
				where.and()
						.eq("restaurant_id", restaurantId);
			}
			if (mapLocationId != null) {
				where.and().eq("map_location_id",
						mapLocationId);
			}
			if (currentMessageId != null) {
				where.and().eq("current_message_id",
						currentMessageId);
			}
			if (personalRecommendationId != null) {
				where.and()
						.eq("recommendation_id",
								personalRecommendationId);
			}
			delete.delete();
		} catch (SQLException e) {
		}
	}

	/**
	 * Replaces images of the list types, within the resort when one is given. When additional
	 * types are given, images of those types not sent are also removed, across all resorts.
	 */
	protected void persistListImages(DatabaseHelper helper,
			List<SelviniaImage> images, List<String> listImageTypes,
			List<String> additionalImageTypes, Integer resortId) {
		Date now = new Date();

		RuntimeExceptionDao<SelviniaImage, String> dao = helper
				.getSelviniaImageRuntimeDao();
		List<String> updatedImageIds = new ArrayList<String>();
		// A missing images list counts as empty, as in persistDetailImages.
		if (images == null) {
			images = new ArrayList<SelviniaImage>();
		}
		for (SelviniaImage image : images) {
			updatedImageIds.add(image.getId());
			image.setLastModified(now);
			dao.createOrUpdate(image);
		}
		// delete list images not updated (of the resort, if given), or
		// additional images not updated
		DeleteBuilder<SelviniaImage, String> delete = dao.deleteBuilder();
		try {
			Where<SelviniaImage, String> where = delete.where();
			where.in("type", listImageTypes);
			where.notIn("_id", updatedImageIds);
			// and(n) joins the last n clauses. With resort 5 this gives: type IN list AND _id NOT
			// IN sent AND resort_id = 5.
			if (resortId != null) {
				where.eq("resort_id", resortId);
				where.and(3);
			} else {
				where.and(2);
			}
			// Builds the additional clause, then or(2) joins it with the list clause. This gives
			// (list clause) OR (type IN additional AND _id NOT IN sent).
			if (additionalImageTypes != null) {
				where.in("type", additionalImageTypes);
				where.notIn("_id", updatedImageIds);
				where.and(2);
				where.or(2);
			}
			delete.delete();
		} catch (SQLException e) {
		}
	}
}
