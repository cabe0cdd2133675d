/*
 * Fetches all FAQ categories of a resort as an array and mirrors them into the local table.
 * Existing ids are updated, new ones are created, and rows of the resort absent from the response
 * are deleted. The array is returned as received, even if storing fails.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.models.FaqCategory;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FaqCategoryListRequest extends
		SelviniaSpringAndroidSpiceRequest<FaqCategory[]> {
	private int resortId;

	public FaqCategoryListRequest(int resortId) {
		super(FaqCategory[].class);
		this.resortId = resortId;
	}

	@Override
	public FaqCategory[] loadDataFromNetwork() throws Exception {
		// One timestamp is shared by every category of this response.
		Date now = new Date();
		FaqCategory[] faqCategories = getRestTemplate()
				.getForObject(
						SelviniaUrlGenerator.getFaqCategoryListUrl(resortId),
						FaqCategory[].class);
		try {
			RuntimeExceptionDao<FaqCategory, String> dao = getSpiceService()
					.getHelper().getFaqCategoryRuntimeDao();
			List<FaqCategory> faqCategoryList = new ArrayList<FaqCategory>();
			// A null array leaves the list empty, so no ids are collected and the delete removes
			// all categories of the resort. The method then returns null.
			if (faqCategories != null) {
				faqCategoryList = new ArrayList<FaqCategory>(
						Arrays.asList(faqCategories));
			}
			List<String> updatedFaqCategoryIds = new ArrayList<String>();
			for (FaqCategory faqCategory : faqCategoryList) {
				updatedFaqCategoryIds.add(faqCategory.getId());
				faqCategory.setLastModified(now);
				if (dao.idExists(faqCategory.getId())) {
					PreparedUpdate<FaqCategory> update = faqCategory
							.getPreparedUpdate(getSpiceService().getHelper());
					// A null prepared update skips the write, but the id is already recorded, so
					// the row is kept.
					if (update != null) {
						dao.update(update);
					}
				} else {
					dao.create(faqCategory);
				}
			}
			// delete all FaqCategories for the resort which were not updated
			DeleteBuilder<FaqCategory, String> delete = dao.deleteBuilder();
			Where<FaqCategory, String> where = delete.where();
			where.eq("resort_id", resortId);
			if (!updatedFaqCategoryIds.isEmpty()) {
				where.and().notIn("_id",
						updatedFaqCategoryIds);
			}
			delete.delete();
		} catch (Exception e) {
		}
		return faqCategories;
	}
}
