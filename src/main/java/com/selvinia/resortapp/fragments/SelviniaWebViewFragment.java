/*
 * Base for fragments that render HTML detail pages in a WebView, with a reserve button and a
 * loading overlay. onCreateView sets up a WebViewClient that shows the overlay when a page starts
 * and fades it out when the page finishes or fails, and that runs an orientation script after each
 * load. The client also intercepts links: app URL schemes go to overridable hooks or popovers,
 * PDFs open in an in-app reader, and other non-file URLs open through a chooser. The web view
 * state and the last zoom scale are saved in the instance state and read back on recreation. Each
 * callback returns early once the fragment has detached.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.PdfReaderActivity;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;

/**
 * Base class for web view fragments.
 */
public abstract class SelviniaWebViewFragment extends SelviniaBaseFragment implements Commons {
	private static final String ZOOM_SCALE = "ZOOM_SCALE";

	protected WebView webView;
	protected Button reserveButton;
	protected RelativeLayout reserveButtonHostingLayout;
	protected View loadingView;
	/**
	 * Holds the latest scale reported by onScaleChanged, starting at 1.0.
	 */
	protected float zoomScale = 1.0f;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.webview_fragment, container, false);

		reserveButtonHostingLayout = (RelativeLayout) view.findViewById(R.id.detail_view_reserve_button_hosting_layout);
		reserveButton = (Button) view.findViewById(R.id.detail_view_reserve_button);
		reserveButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		loadingView = view.findViewById(R.id.detail_loading_view);

		webView = (WebView) view.findViewById(R.id.detail_webview);
		// Enable JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// allow file access in order to use iframe views (e.g. gallery view)
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// the fragment may already be detached
				if (!isAttached) {
					return;
				}

				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// the fragment may already be detached
				if (!isAttached) {
					return;
				}
				// Subclasses can return false to skip the orientation script.
				if (shouldSetOrientation()) {
					// set the orientation once the page has loaded
					String javascript = getOrientationJs();
					// The string resource is loaded as a URL into the page that has just finished
					// loading.
					view.loadUrl(javascript);
				}
				hideLoading();

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// the fragment may already be detached
				if (!isAttached) {
					return;
				}

				// Hiding the overlay here stops it from covering a page that failed to load.
				hideLoading();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// the fragment may already be detached
				if (!isAttached) {
					// Returning false lets the WebView load the URL itself.
					return false;
				}

				boolean result = false;

				// For the activity and recommendation schemes the host must be a numeric id, for
				// example host "42" opens the popover for id 42; a non-numeric host makes parseInt
				// throw.
				String urlHost = Helper.getHost(url);
				// The scheme checks come before the PDF and external checks, so an app-scheme URL
				// is always handled by its hook.
				if (url.startsWith(IMPRESSIONS_URL_SCHEME)) {
					showImpressions();
					result = true;
				} else if (url.startsWith(MAP_LOCATION_URL_SCHEME)) {
					// Consumed without any action so that the WebView does not try to load it.
					result = true;
				} else if (url.startsWith(ACTIVITY_URL_SCHEME)) {
					getBaseActivity().showPopover(ActivityDetailFragment.class, Integer.parseInt(urlHost));
					result = true;
				} else if (url.startsWith(RECOMMENDATION_URL_SCHEME)) {
					getBaseActivity().showPopover(RecommendationDetailFragment.class, Integer.parseInt(urlHost));
					result = true;
				} else if (url.startsWith(CALENDAR_ADD_URL_SCHEME)) {
					addToCalendar();
					result = true;
				} else if (url.startsWith(MAP_URL_SCHEME)) {
					showMap();
					result = true;
				} else if (url.startsWith(SHOW_DATES_URL_SCHEME)) {
					showDates();
					result = true;
				} else if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
					// open pdf directly within app
					Intent intent = new Intent(getActivity(), PdfReaderActivity.class);
					intent.putExtra(PdfReaderActivity.URL_EXTRA_KEY, url);
					startActivity(intent);
					result = true;
				} else if (url.startsWith("file://") == false) {
					// this is a link to an external web site, display the desired URL
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					Uri    uri        = Uri.parse(url);
					viewIntent.setData(uri);

					// A chooser with no title lets the user pick which app opens the link.
					Intent chooser = Intent.createChooser(viewIntent, null);
					startActivityForResult(chooser, BROWSER_ACTIVITY_REQUEST_CODE);
					result = true;
				}

				return result;
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				// memorize the scale, we need to restore if web view is reloaded
				zoomScale = newScale;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

		});

		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
			// getFloat returns 0 if the key is missing from the bundle.
			zoomScale = savedInstanceState.getFloat(ZOOM_SCALE);
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The state can be saved before any view exists, so webView may be null here.
		if (webView != null) {
			webView.saveState(savedInstanceState);
		}
		savedInstanceState.putFloat(ZOOM_SCALE, zoomScale);
	}

	protected void showLoading() {
		loadingView.setAlpha(1f);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Alpha is reset to 1 and the view made visible before fading to 0, so the fade also works
	 * when the overlay was never shown. The view then stays VISIBLE at alpha 0, and
	 * setListener(null) clears any listener left from an earlier animation.
	 */
	protected void hideLoading() {
		loadingView.setAlpha(1f);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.animate().alpha(0f).setDuration(LOADING_VIEW_FADE_DURATION_MILLIS).setListener(null);
	}

	protected String getOrientationJs() {
		return this.getResources().getString(R.string.detail_page_orientation_js);
	}

	protected boolean shouldSetOrientation() {
		return true;
	}

	/**
	 * The four hooks below do nothing by default, so their URL schemes are consumed silently
	 * unless a subclass overrides them.
	 */
	protected void addToCalendar() {
		// to be overridden
	}

	protected void showDates() {
		// to be overridden
	}

	protected void showImpressions() {
		// to be overridden
	}

	protected void showMap() {
		// to be overridden
	}

}
