/*
 * Fetches the current messages of one resort and passes the wrapper, with the resort id, to its
 * persist method so the local table mirrors the response. The wrapper is returned even if
 * persisting throws.
 */
package com.selvinia.resortapp.net;

public class CurrentMessageListRequest extends
		SelviniaSpringAndroidSpiceRequest<CurrentMessageListResponseWrapper> {
	private int resortId;

	public CurrentMessageListRequest(int resortId) {
		super(CurrentMessageListResponseWrapper.class);
		this.resortId = resortId;
	}

	@Override
	public CurrentMessageListResponseWrapper loadDataFromNetwork()
			throws Exception {
		CurrentMessageListResponseWrapper responseWrapper = getRestTemplate()
				.getForObject(
						SelviniaUrlGenerator.getCurrentMessageListUrl(resortId),
						CurrentMessageListResponseWrapper.class);
		try {
			responseWrapper.persist(getSpiceService().getHelper(), resortId);
		} catch (Exception e) {
		}
		return responseWrapper;
	}
}
