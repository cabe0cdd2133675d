/*
 * Shows one recommendation's detail page as HTML in the inherited web view and keeps it current
 * through a network request. The recommendation id travels in the fragment arguments; onCreateView
 * reads it and, if the record is stored locally, sets the screen class extra from its title.
 * Through the ApiFragment methods, the page is drawn from the local database, freshness is checked
 * against the stored record, and a request is started or joined under the fragment's cache key.
 * The request listener redraws from the database on success or failure. The map action opens the
 * stored coordinates in a chooser.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.net.RecommendationDetailRequest;
import com.selvinia.resortapp.net.RecommendationDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.Locale;

public class RecommendationDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment {
	
	/*
	 * Constants
	 */
	
	private static final String RECOMMENDATION_ID = "RECOMMENDATION_ID";
	
	/*
	 * Inner classes
	 */

	private class RecommmendationDetailRequestListener implements PendingRequestListener<RecommendationDetailResponseWrapper> {

		/**
		 * Success and failure both redraw from the database, so on failure the page still shows
		 * whatever HTML is already stored.
		 */
		@Override
		public void onRequestSuccess(RecommendationDetailResponseWrapper wrapper) {
			setupContent();
		}
		
		@Override
		public void onRequestNotFound() {
			// When no request is pending under the cache key for the listener to join, a new
			// request is executed.
			startRequest(false);
		}
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			setupContent();
		}
	}
	
	/*
	 * Members
	 */
	
	private Integer	recommendationId;
	
	/*
	 * Instantiation
	 */
	
	public static RecommendationDetailFragment newInstance(Integer recommendationId) {
		RecommendationDetailFragment recommendationDetailFragment = new RecommendationDetailFragment();
		// Without an id no arguments are set, so recommendationId stays null and setupContent,
		// isDataExpired and showMap all do nothing.
		if (recommendationId != null) {
			Bundle arguments = new Bundle();
			arguments.putInt(RECOMMENDATION_ID, recommendationId);
			recommendationDetailFragment.setArguments(arguments);
		}
		return recommendationDetailFragment;
	}
	
	/*
	 * Lifecycle
	 */

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		screenName = getString(R.string.screen_name_recommendation_detail);
		
		Bundle extras = getArguments();
		if (extras != null) {
			// newInstance sets arguments only when it also puts this key.
			recommendationId = extras.getInt(RECOMMENDATION_ID);
			
			// set the screen class extra value to the recommendation title
			RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = getDatabaseHelper().getRecommendationRuntimeDao();
			Recommendation recommendation = recommendationRuntimeDao.queryForId(recommendationId);
			if (recommendation != null) {
				// Spaces are removed, so a title of "Beach Bar" gives "BeachBar".
				screenClassExtra = recommendation.getTitle().replace(" ", "");
			}
		}
		return view;
	}
	
	/*
	 * setup content
	 */
	
	private void setupContent() {
		// Content is shown only when the id is set, the database helper exists, the record is
		// found and the HTML built from it is non-empty; otherwise the view is left unchanged.
		if (recommendationId != null) {
			if (getDatabaseHelper() != null) {
				RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = getDatabaseHelper().getRecommendationRuntimeDao();
				Recommendation recommendation = recommendationRuntimeDao.queryForId(recommendationId);
				if (recommendation != null) {
					String html = TemplateHelper.replaceImageIdentifiers(getDatabaseHelper(), recommendation);
					if (!TextUtils.isEmpty(html)) {
						// Relative references in the HTML resolve against the template base URL;
						// the data is loaded as UTF-8 HTML with no history URL.
						webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
						getBaseActivity().setDetailFragmentTitle(recommendation.getTitle());
						setContentVisible(true);
					}
				}
			}
		}
	}

    /*
     * ApiFragment Interface implementation
     */

    @Override
    public void setupWithCachedContent() {
    	// Cached content is drawn the same way as after a finished request, from the local record.
    	setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener) {
    	if (onlyAddListener) {
    		// This only attaches a listener to a request already pending under this cache key; if
    		// none is pending, onRequestNotFound starts a new one.
    		getSpiceManager().addListenerIfPending(RecommendationDetailResponseWrapper.class, getCacheKey(), new RecommmendationDetailRequestListener());
    	} else {
    		RecommendationDetailRequest recommendationDetailRequest = new RecommendationDetailRequest(recommendationId);
			// Running under the same cache key lets a later call with onlyAddListener set join
			// this request.
			getSpiceManager().execute(recommendationDetailRequest, getCacheKey(), -1L,
					new RecommmendationDetailRequestListener());
    	}
    }

    @Override
    public String getCacheKey() {
		// Requests are tracked under this fragment's own string identifier.
		return uniqueStringIdentifier;
	}

    @Override
    public boolean isDataExpired() {
    	// Data counts as expired by default. It is fresh only when the id is set, the record
    	// exists, its detail HTML is non-empty and the record does not report its HTML as expired.
    	boolean recommedationIsExpired = true;
    	if (recommendationId != null) {
    		RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = getDatabaseHelper().getRecommendationRuntimeDao();
    		Recommendation recommendation = recommendationRuntimeDao.queryForId(recommendationId);
    		if (recommendation != null && !TextUtils.isEmpty(recommendation.getDetailPageHtml()) && !recommendation.isHtmlExpired()) {
    			recommedationIsExpired = false;
    		}
    	}
    	return recommedationIsExpired;
    }
	
	/*
	 * Web view fragment overrides
	 */
	
	@Override
	protected String getOrientationJs() {
		// A popover gets the portrait orientation script; otherwise the detail page script is
		// used.
		if (isPopover()) {
			return getResources().getString(R.string.detail_portrait_orientation_js);
		} else {
			return getResources().getString(R.string.detail_page_orientation_js);
		}
	}

	@Override
	protected void showMap() {
		// Nothing happens unless the fragment is attached, the id is set and the database helper
		// exists.
		if (isAttached) {
			if (recommendationId != null) {
				if (getDatabaseHelper() != null) {
					// get recommendation database object
					RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = getDatabaseHelper().getRecommendationRuntimeDao();
					Recommendation recommendation = recommendationRuntimeDao.queryForId(recommendationId);
					
					// only show recommendation on the map if its coordinates are not 0
					if (recommendation != null && recommendation.getLatitude() != 0 && recommendation.getLongitude() != 0) {
						// Locale.US keeps a decimal point in the numbers, so latitude 47.5 and
						// longitude 11.25 give q=47.500000,11.250000; a record with either
						// coordinate exactly 0 never reaches this line.
						String uri = String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", recommendation.getLatitude(), recommendation.getLongitude());
						// A chooser with a null title lets the user pick which app opens the map
						// link.
						Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), null);
						// The request code identifies this launch when its result comes back to
						// the fragment.
						RecommendationDetailFragment.this.startActivityForResult(intent, SHOW_ON_MAP_ACTIVITY_REQUEST_CODE);
					}
				}
			}
		}
	}
}
