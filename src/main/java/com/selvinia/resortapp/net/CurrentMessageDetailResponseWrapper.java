/*
 * Holds the decoded detail response for one current message and writes it to the local database.
 * The message row is created or replaced with both timestamps set to the same moment. Its list and
 * detail images are then synced.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CurrentMessageDetailResponseWrapper extends
		SelviniaBaseResponseWrapper implements Commons {
	public CurrentMessage currentMessage;
	public List<SelviniaImage> images;

	public void persist(DatabaseHelper helper) {
		Date now = new Date();
		if (currentMessage != null) {
			RuntimeExceptionDao<CurrentMessage, Integer> currentMessageDao = helper
					.getCurrentMessageRuntimeDao();
			currentMessage.setLastModified(now);
			currentMessage.setLastModifiedHtml(now);
			currentMessageDao.createOrUpdate(currentMessage);
		}
		if (currentMessage != null) {
			ArrayList<String> detailImageTypes = new ArrayList<String>(
					Arrays.asList("current_message_list_image",
							"current_message_detail_image"));
			// The id goes in the current-message slot, so stale images of these two types are
			// deleted only for this message. Nothing is written when currentMessage is null.
			persistDetailImages(helper, images, detailImageTypes, null, null,
					null, null, currentMessage.getId(), null);
		}
	}
}
