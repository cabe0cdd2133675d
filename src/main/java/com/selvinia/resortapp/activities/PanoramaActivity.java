/*
 * Shows the web page of one multimedia content record in a WebView that can zoom and run
 * JavaScript, with a progress bar shown while a page loads. onCreate reads the content id from the
 * intent, looks the record up through the ORMLite helper and loads its URL. The WebViewClient
 * callbacks call showLoading and hideLoading, and a load error swaps in a bundled offline page.
 * onResume logs a screen view, and onDestroy blanks the WebView.
 */
package com.selvinia.resortapp.activities;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

/**
 * The activity for the panorama of the resorts.
 */
public class PanoramaActivity extends OrmLiteBaseActivity<DatabaseHelper> implements Commons {

    /**
     * Stays null when the intent has no MULTIMEDIA_CONTENT_ID extra; a database lookup happens
     * only for values above zero.
     */
    private Integer multimediaContentId;
    private WebView webView;
    private ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_activity);
        Intent intent = getIntent();
        if (intent.hasExtra(MULTIMEDIA_CONTENT_ID)) {
            // The -1 fallback fails the positive check further down, as an id of 0 does, so the
            // WebView stays empty.
            this.multimediaContentId = intent.getIntExtra(MULTIMEDIA_CONTENT_ID, -1);
        }
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideLoading();
                // The asset's _no_internet_message_ placeholder is filled with the localized text,
                // and the page is loaded under the template base URL so its relative references
                // resolve there.
                String loadedHtmlString = Helper.loadAssetData(PanoramaActivity.this, "no_internet.html");
                loadedHtmlString = loadedHtmlString.replace("_no_internet_message_", getString(R.string.no_internet_message));
                webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), loadedHtmlString, "text/html", "UTF-8", null);
            }
        });
        if (multimediaContentId != null && multimediaContentId > 0) {
            // queryForId yields null for an unknown id; that case and an empty URL both leave the
            // view blank.
            MultimediaContent multimediaContent = getHelper().getMultimediaContentRuntimeDao().queryForId(multimediaContentId);
            if (multimediaContent != null && !TextUtils.isEmpty(multimediaContent.getUrl())) {
                webView.loadUrl(multimediaContent.getUrl());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Log screen view to tracker
        SelviniaApplication application = (SelviniaApplication) getApplication();
        FirebaseAnalytics mFirebaseAnalytics = application.getTracker();
        final Bundle trackerBundle = new Bundle();
        Resort selectedResort = Resort.getSelectedResort(getHelper());
        Language selectedLanguage = SettingsManager.getAppLanguage(this);
        // The screen class is built from the selected resort and the app language, so the same
        // screen is reported separately for each combination.
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, ((SelviniaApplication) PanoramaActivity.this.getApplication()).getScreenClassForResort(selectedResort, selectedLanguage));
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_video));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, trackerBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Navigating to about:blank unloads the panorama page, so its scripts stop running
            // once the activity is gone.
            webView.loadUrl("about:blank");
        }
    }

    private void showLoading() {
        loadingView.setAlpha(1.0f);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Alpha and visibility are reset first, so a fade started while the bar is hidden or half
     * faded always runs from 1 down to 0 over LOADING_VIEW_FADE_DURATION_MILLIS.
     */
    private void hideLoading() {
        loadingView.setAlpha(1.0f);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.animate().alpha(0).setDuration(LOADING_VIEW_FADE_DURATION_MILLIS).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view leaves the layout only after the fade has finished.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
