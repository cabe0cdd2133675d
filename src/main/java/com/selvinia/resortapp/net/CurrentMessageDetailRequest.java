/*
 * Loads one current message and its images by id, hands the decoded wrapper to its persist method
 * with the service's database helper, and returns the wrapper.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

public class CurrentMessageDetailRequest extends
		SelviniaSpringAndroidSpiceRequest<CurrentMessageDetailResponseWrapper>
		implements Commons {
	private int currentMessageId;

	public CurrentMessageDetailRequest(int currentMessageId) {
		super(CurrentMessageDetailResponseWrapper.class);
		this.currentMessageId = currentMessageId;
	}

	@Override
	public CurrentMessageDetailResponseWrapper loadDataFromNetwork()
			throws Exception {
		CurrentMessageDetailResponseWrapper responseWrapper = getRestTemplate()
				.getForObject(
						SelviniaUrlGenerator
								.getCurrentMessageDetailUrl(currentMessageId),
						CurrentMessageDetailResponseWrapper.class);
		// Any failure while storing is caught here, so a response that was fetched still reaches
		// the caller.
		try {
			responseWrapper.persist(getSpiceService().getHelper());
		} catch (Exception e) {
		}
		return responseWrapper;
	}
}
