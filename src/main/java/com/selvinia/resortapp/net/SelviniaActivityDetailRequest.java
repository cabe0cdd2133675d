/*
 * Fetches one activity's detail response by activity id, lets the wrapper persist itself through
 * the service's database helper, and returns the wrapper. Exceptions thrown while persisting are
 * caught, so the fetched data still reaches the caller.
 */
package com.selvinia.resortapp.net;

public class SelviniaActivityDetailRequest
		extends
			SelviniaSpringAndroidSpiceRequest<SelviniaActivityDetailResponseWrapper> {
	private int activityId;

	public SelviniaActivityDetailRequest(int activityId) {
		super(SelviniaActivityDetailResponseWrapper.class);
		this.activityId = activityId;
	}

	@Override
	public SelviniaActivityDetailResponseWrapper loadDataFromNetwork()
			throws Exception {
		SelviniaActivityDetailResponseWrapper responseWrapper = getRestTemplate()
				.getForObject(
						SelviniaUrlGenerator.getActivityDetailUrl(activityId),
						SelviniaActivityDetailResponseWrapper.class);
		try {
			responseWrapper.persist(getSpiceService().getHelper());
		} catch (Exception e) {
		}
		return responseWrapper;
	}
}
