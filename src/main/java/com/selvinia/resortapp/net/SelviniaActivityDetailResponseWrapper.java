/*
 * Stores one activity's detail response in three steps, each run only when activity is not null:
 * the activity row is updated or inserted, its recurring dates are synced, and its list and detail
 * images are synced. One timestamp taken at the start marks every row written. Unknown JSON fields
 * are ignored when the response is decoded.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.RecurringActivityDate;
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
public class SelviniaActivityDetailResponseWrapper extends
		SelviniaBaseResponseWrapper implements Commons {
	public SelviniaActivity activity;
	public List<SelviniaImage> images;
	public List<RecurringActivityDate> recurringDates;

	public void persist(DatabaseHelper helper) {
		Date now = new Date();

		if (activity != null) {
			RuntimeExceptionDao<SelviniaActivity, Integer> activityDao = helper
					.getSelviniaActivityRuntimeDao();
			activity.setLastModified(now);
			activity.setLastModifiedHtml(now);
			// Existing activities change through the model's prepared update and new ones are
			// created. A null update leaves the row untouched.
			if (activityDao.idExists(activity.getId())) {
				PreparedUpdate<SelviniaActivity> update = activity
						.getPreparedUpdate(helper);
				if (update != null) {
					activityDao.update(update);
				}
			} else {
				activityDao.create(activity);
			}
		}
		if (activity != null) {
			// A missing recurringDates list is treated as empty, so the delete below then applies
			// only the delivering_activity_id filter.
			if (recurringDates == null) {
				recurringDates = new ArrayList<RecurringActivityDate>();
			}
			RuntimeExceptionDao<RecurringActivityDate, Integer> recurringDatesDao = helper
					.getRecurringActivityDateRuntimeDao();
			List<Integer> updatedRecurringDatesIds = new ArrayList<Integer>();
			for (RecurringActivityDate date : recurringDates) {
				updatedRecurringDatesIds.add(date.getActivityId());
				date.setLastModified(now);
				recurringDatesDao.createOrUpdate(date);
			}
			// delete all recurring dates for this activity which were not updated
			try {
				DeleteBuilder<RecurringActivityDate, Integer> delete = recurringDatesDao
						.deleteBuilder();
				Where<RecurringActivityDate, Integer> where = delete.where();
				where.eq("delivering_activity_id",
						activity.getId());
				// Rows linked to this activity through delivering_activity_id are deleted unless
				// their activity_id matches one gathered from the received dates.
				if (!updatedRecurringDatesIds.isEmpty()) {
					where.and().notIn(
							"activity_id",
							updatedRecurringDatesIds);
				}
				delete.delete();
			} catch (SQLException e) {
			}
		}
		if (activity != null) {
			ArrayList<String> detailImageTypes = new ArrayList<String>(
					Arrays.asList("activity_list_image",
							"activity_detail_image"));
			// The activity id fills the activity slot, so image deletion is limited to this
			// activity.
			persistDetailImages(helper, images, detailImageTypes, null,
					activity.getId(), null, null, null, null);
		}
	}
}
