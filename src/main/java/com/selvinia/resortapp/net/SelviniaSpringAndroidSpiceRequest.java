/*
 * Common base for the app's Spring Android requests: it sets a retry policy of zero retries with
 * zero delay on every request, so a failure is reported at once.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.services.UncachedSpringAndroidSpiceService;
import com.selvinia.resortapp.utilities.Commons;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

public abstract class SelviniaSpringAndroidSpiceRequest<RESULT> extends
		SpringAndroidSpiceRequest<RESULT> implements Commons {

	/**
	 * Must be set before loadDataFromNetwork runs, since subclasses reach the database helper
	 * through it.
	 */
	protected UncachedSpringAndroidSpiceService spiceService;
	private String TAG = SelviniaSpringAndroidSpiceRequest.class.getSimpleName();

	public SelviniaSpringAndroidSpiceRequest(Class<RESULT> clazz) {
		super(clazz);
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(0, 0,
				1f);
		setRetryPolicy(retryPolicy);
	}
	
	public UncachedSpringAndroidSpiceService getSpiceService() {
		return spiceService;
	}
	
	public void setSpiceService(
			UncachedSpringAndroidSpiceService spiceService) {
		this.spiceService = spiceService;
	}
}
