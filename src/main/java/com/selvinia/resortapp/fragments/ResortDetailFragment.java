/*
 * Shows one resort's detail page as HTML in a web view and offers a share action for it. The
 * resort id travels in the fragment arguments. The page is rendered from the local database after
 * TemplateHelper replaces the image identifiers in the stored HTML. isDataExpired, startRequest
 * and getCacheKey implement the ApiFragment hooks for fetching fresh data with a RoboSpice
 * request. Both success and failure of that request re-render from whatever the database holds.
 * The menu removes the share item when the resort has no social share URL and hides it while the
 * navigation drawer is open.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.net.ResortDetailRequest;
import com.selvinia.resortapp.net.ResortDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class ResortDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment {
	/**
	 * Argument key under which newInstance stores the resort id and onCreateView reads it back.
	 */
	private static final String RESORTID = "RESORTID";
	
	/**
	 * Null when the fragment was created without arguments; setupContent, isDataExpired,
	 * showImpressions and the menu code check it before using it.
	 */
	private Integer resortId;
	
	public static ResortDetailFragment newInstance(Integer resortId) {
		ResortDetailFragment resortDetailFragment = new ResortDetailFragment();
		
		// With a null id no arguments are set, so onCreateView leaves resortId null.
		if(resortId != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(RESORTID, resortId);
			
			resortDetailFragment.setArguments(bundle);
		}
		
		return resortDetailFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		this.screenName = getString(R.string.screen_name_resort_detail);
		
		Bundle bundle = getArguments();
		
		if(bundle != null) {
			this.resortId = bundle.getInt(RESORTID);
		}
		
		// The title is cleared here and replaced with the resort name only once setupContent finds
		// the resort.
		getBaseActivity().setDetailFragmentTitle("");
		
		return view;
	}
	
	@Override
	public void setupWithCachedContent() {
		setupContent();
	}
	
	private void setupContent() {
		// Nothing is rendered and setContentVisible is not called unless the id, the helper and
		// the resort all exist and the stored HTML is non-empty.
		if(this.resortId != null && getDatabaseHelper() != null) {
			Resort resort = getDatabaseHelper().getResortRuntimeDao().queryForId(this.resortId);
			
			if(resort != null) {
				getBaseActivity().setDetailFragmentTitle("\t" + resort.getName());
				
				String baseHtml = resort.getDetailPageHtml();
				
				if(!TextUtils.isEmpty(baseHtml)) {
					SelviniaImage highlightImage = resort.queryForHighlightEventImage(getDatabaseHelper());
					// The detail image and the highlight-event image are looked up again on each
					// render and substituted into the stored HTML.
					String html = TemplateHelper.replaceImageIdentifiersForResortDetails(baseHtml, resort.queryForDetailImage(getDatabaseHelper()), highlightImage);
					
					// Using the template base URL lets relative references in the HTML resolve
					// against it when the web view loads the string.
					webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
					
					setContentVisible(true);
				}
			}
		}
	}

	@Override
	public void startRequest(boolean onlyAddListener) {
		if(onlyAddListener) {
			// With onlyAddListener true, the listener attaches only to a request already running
			// under this cache key; when none is found, onRequestNotFound starts a fresh one.
			getSpiceManager().addListenerIfPending(ResortDetailResponseWrapper.class, getCacheKey(), new ResortDetailRequestListener());
		}
		else {
			// The request is executed under the same cache key, so a later addListenerIfPending
			// call can reattach to it.
			getSpiceManager().execute(new ResortDetailRequest(this.resortId), getCacheKey(), -1L, new ResortDetailRequestListener());
		}
	}
	
	@Override
	public String getCacheKey() {
		// The key is the fragment's unique string identifier, giving each fragment instance its
		// own request slot.
		return this.uniqueStringIdentifier;
	}

	@Override
	public boolean isDataExpired() {
		// Starts as expired, so a null id, a missing resort or empty HTML all lead to a new
		// request.
		boolean expired = true;
		
		if(this.resortId != null) {
			Resort resort = getDatabaseHelper().getResortRuntimeDao().queryForId(this.resortId);
			
			/*
			 * Data is only considered as not expired if:
			 *     1. The resort exists
			 *     2. The resort has a non-empty detail page html string
			 *     3. The resort is not expired
			 */
			if(resort != null && !TextUtils.isEmpty(resort.getDetailPageHtml()) && !resort.isHtmlExpired()) {
				expired = false;
			}
		}
		
		return expired;
	}

	@Override
	protected void showImpressions() {
		if(this.resortId != null) {
			Bundle bundle = new Bundle();
			// The Commons keys carry the impressions fragment type as an ordinal, the resort id as
			// the integer selection and a null string selection to FragmentHostingActivity.
			bundle.putInt(DETAIL_FRAGMENT_SELECTION_KEY, Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESORT_IMPRESSIONS.ordinal());
			bundle.putInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY, this.resortId);
			bundle.putString(DETAIL_FRAGMENT_SELECTION_STRING_KEY, null);
			
			Intent intent = new Intent(getActivity(), FragmentHostingActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		RootActivity rootActivity = getRootActivity();
		
		if(rootActivity != null) {
			// Share is hidden while the left drawer is open; without a RootActivity the item's
			// visibility is left untouched.
			boolean drawerOpen = rootActivity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);
	        
			MenuItem shareItem = menu.findItem(R.id.menu_action_share);
			if(shareItem != null) shareItem.setVisible(!drawerOpen);
		}
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.resort_detail_fragment, menu);
		
		MenuItem shareMenuItem = menu.findItem(R.id.menu_action_share);
		
		// The share item is removed when there is no id, no matching resort or an empty share URL.
		if(this.resortId == null) {
			menu.removeItem(shareMenuItem.getItemId());
		}
		else {
			Resort resort = Resort.getResortForId(this.getDatabaseHelper(), this.resortId);
			
			if(resort == null) {
				menu.removeItem(shareMenuItem.getItemId());
			}
			else if(TextUtils.isEmpty(resort.getSocialShareUrl())) {
				menu.removeItem(shareMenuItem.getItemId());
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than share go to the superclass; share is always reported as handled, even
		// when nothing is sent.
		if(item.getItemId() != R.id.menu_action_share) {
			return super.onOptionsItemSelected(item);
		}
		
		if(this.resortId != null) {
			Resort resort = Resort.getResortForId(this.getDatabaseHelper(), this.resortId);
			
			// The resort is reloaded at click time, so the URL is checked again before sending.
			if(resort != null && !TextUtils.isEmpty(resort.getSocialShareUrl())) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, resort.getSocialShareUrl());
				
				Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.optionsmenu_share_dialog_title));
				getActivity().startActivity(shareIntent);
			}
		}
		
		return true;
	}
	
	private class ResortDetailRequestListener implements PendingRequestListener<ResortDetailResponseWrapper> {
		@Override
		public void onRequestNotFound() {
			// No request is pending under the cache key, so a full request is started.
			startRequest(false);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed request still renders any HTML the database already holds.
			setupContent();
		}

		@Override
		public void onRequestSuccess(ResortDetailResponseWrapper response) {
			setupContent();
		}
	}
}
