/*
 * Fetches one FAQ category of a resort, stamps both its timestamps with the same time, stores it
 * with createOrUpdate keyed by its String id, and returns it. A failure while storing is caught.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.models.FaqCategory;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Date;

public class FaqCategoryDetailRequest extends
		SelviniaSpringAndroidSpiceRequest<FaqCategory> {
	private int resortId;
	private int faqCategoryId;

	public FaqCategoryDetailRequest(int resortId, int faqCategoryId) {
		super(FaqCategory.class);
		this.resortId = resortId;
		this.faqCategoryId = faqCategoryId;
	}

	@Override
	public FaqCategory loadDataFromNetwork() throws Exception {
		FaqCategory faqCategory = getRestTemplate().getForObject(
				SelviniaUrlGenerator.getFaqCategoryDetailUrl(resortId,
						faqCategoryId), FaqCategory.class);
		// This lookup sits outside the try, so an exception here propagates out of the request
		// instead of being caught.
		RuntimeExceptionDao<FaqCategory, String> dao = getSpiceService()
				.getHelper().getFaqCategoryRuntimeDao();
		try {
			Date now = new Date();
			faqCategory.setLastModified(now);
			faqCategory.setLastModifiedHtml(now);
			dao.createOrUpdate(faqCategory);
		} catch (Exception e) {
		}
		return faqCategory;
	}
}
