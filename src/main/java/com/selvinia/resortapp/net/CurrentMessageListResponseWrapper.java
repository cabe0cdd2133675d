/*
 * Mirrors a resort's list of current messages into the local table. Each received message is
 * updated or inserted, and rows of that resort missing from the response are deleted. List images
 * are then synced through the inherited helper.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.CurrentMessage;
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

public class CurrentMessageListResponseWrapper extends
		SelviniaBaseResponseWrapper implements Commons {
	public List<CurrentMessage> currentMessages;
	public List<SelviniaImage> images;

	public void persist(DatabaseHelper helper, Integer resortId) {
		Date now = new Date();
		// A missing list is treated as empty, which makes the delete below remove every message of
		// the resort.
		if (currentMessages == null) {
			currentMessages = new ArrayList<CurrentMessage>();
		}
		RuntimeExceptionDao<CurrentMessage, Integer> dao = helper
				.getCurrentMessageRuntimeDao();
		List<Integer> updatedCurrentMessageIds = new ArrayList<Integer>();
		for (CurrentMessage currentMessage : currentMessages) {
			updatedCurrentMessageIds.add(currentMessage.getId());
			currentMessage.setLastModified(now);
			// Existing rows change through the model's own prepared update. If that returns null
			// the row is left as it is, but its id is already recorded, so it survives the delete.
			if (dao.idExists(currentMessage.getId())) {
				PreparedUpdate<CurrentMessage> update = currentMessage
						.getPreparedUpdate(helper);
				if (update != null) {
					dao.update(update);
				}
			} else {
				dao.create(currentMessage);
			}
		}
		// delete all CurrentMessages for the resort which were not updated
		try {
			DeleteBuilder<CurrentMessage, Integer> delete = dao
					.deleteBuilder();
			Where<CurrentMessage, Integer> where = delete.where();
			where.eq("resort_id", resortId);
			// Example: ids 4 and 7 received for resort 2 delete the rows of resort 2 whose _id is
			// neither. With no ids, only the resort filter applies.
			if (!updatedCurrentMessageIds.isEmpty()) {
				where.and()
						.notIn("_id",
								updatedCurrentMessageIds);
			}
			delete.delete();
		} catch (SQLException e) {
		}
		List<String> listImageTypes = new ArrayList<String>(
				Arrays.asList("current_message_list_image"));
		persistListImages(helper, images, listImageTypes, null, resortId);
	}
}
