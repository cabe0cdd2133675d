/*
 * Fetches the activity list of one resort, then lets the wrapper persist activities, categories
 * and images for that resort id. A failure during persisting is caught, and the fetched wrapper is
 * returned either way.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class SelviniaActivityListRequest
		extends
			SelviniaSpringAndroidSpiceRequest<SelviniaActivityListResponseWrapper>
		implements Commons {
	private int resortId;

	public SelviniaActivityListRequest(int resortId) {
		super(SelviniaActivityListResponseWrapper.class);
		this.resortId = resortId;
	}

	@Override
	public SelviniaActivityListResponseWrapper loadDataFromNetwork()
			throws Exception {
		SelviniaActivityListResponseWrapper responseWrapper = getRestTemplate()
				.getForObject(
						SelviniaUrlGenerator.getActivityListUrl(resortId),
						SelviniaActivityListResponseWrapper.class);
		try {
			responseWrapper.persist(getSpiceService().getHelper(), resortId);
		} catch (Exception e) {
		}
		return responseWrapper;
	}
}
