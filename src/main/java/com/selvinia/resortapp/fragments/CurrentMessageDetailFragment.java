/*
 * Shows one current message's detail page in a web view, reading the message by id from the local
 * database. The id goes from newInstance through the fragment arguments into currentMessageId in
 * onCreateView. The ApiFragment methods split the work: isDataExpired checks whether stored HTML
 * exists and is still fresh, setupWithCachedContent renders whatever is stored, and startRequest
 * either re-attaches to a pending request or starts a new one under the same cache key. The
 * request listener ignores the response object and re-reads the database in every outcome.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.net.CurrentMessageDetailRequest;
import com.selvinia.resortapp.net.CurrentMessageDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class CurrentMessageDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment {

    /**
     * Bundle key for the message id, written in newInstance and read back in onCreateView.
     */
    private static final String CURRENT_MESSAGE_ID = "CURRENT_MESSAGE_ID";

    private Integer currentMessageId;

    public static CurrentMessageDetailFragment newInstance(Integer currentMessageId) {
        CurrentMessageDetailFragment currentMessageDetailFragment = new CurrentMessageDetailFragment();
        // With a null id no arguments are set, so currentMessageId stays null; setupContent then
        // renders nothing and isDataExpired reports true.
        if (currentMessageId != null) {
            Bundle args = new Bundle();
            args.putInt(CURRENT_MESSAGE_ID, currentMessageId);
            currentMessageDetailFragment.setArguments(args);
        }
        return currentMessageDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        screenName = getString(R.string.screen_name_current_messages_detail);
        Bundle args = getArguments();
        if (args != null) {
            // When built by newInstance, arguments exist only together with an id, so the key is
            // present here.
            currentMessageId = args.getInt(CURRENT_MESSAGE_ID);
        }
        return view;
    }

    /**
     * Renders only when the id, database helper, stored message and non-empty HTML are all
     * present; in any other case the web view is left untouched and content is not made visible.
     * The detail image is substituted into the stored HTML before the emptiness check.
     */
    private void setupContent() {
        if (currentMessageId != null && getDatabaseHelper() != null) {
            CurrentMessage currentMessage = getDatabaseHelper().getCurrentMessageRuntimeDao().queryForId(currentMessageId);
            if (currentMessage != null) {
                String html = TemplateHelper.replaceDetailImage(currentMessage.queryForDetailImage(getDatabaseHelper()), currentMessage.getDetailPageHtml());
                if (!TextUtils.isEmpty(html)) {
                    // The template base URL lets relative references inside the HTML resolve
                    // against the template location rather than failing.
                    webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
                    getBaseActivity().setDetailFragmentTitle(currentMessage.getTitle());
                    setContentVisible(true);
                }
            }
        }
    }

    @Override
    public void setupWithCachedContent() {
        setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener) {
        // With onlyAddListener the fragment only re-attaches to a request already in flight; if
        // none is pending, RoboSpice calls onRequestNotFound, which starts a fresh one.
        if (onlyAddListener) {
            getSpiceManager().addListenerIfPending(CurrentMessageDetailResponseWrapper.class, getCacheKey(), new CurrentMessageDetailRequestListener());
        } else {
            // Both branches use the same cache key, so a later re-attach finds the request started
            // here.
            getSpiceManager().execute(new CurrentMessageDetailRequest(currentMessageId), getCacheKey(), -1L, new CurrentMessageDetailRequestListener());
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        boolean isDataExpired = true;
        if (currentMessageId != null) {
            boolean isDataAvailable = false;
            CurrentMessage currentMessage = getDatabaseHelper().getCurrentMessageRuntimeDao().queryForId(currentMessageId);
            if (currentMessage != null && !TextUtils.isEmpty(currentMessage.getDetailPageHtml())) {
                isDataAvailable = true;
            }
            // If the message is missing, isDataAvailable is false and the || short-circuits before
            // isHtmlExpired is called. Example: stored message with HTML but isHtmlExpired true
            // gives expired = false || true = true.
            isDataExpired = !isDataAvailable || currentMessage.isHtmlExpired();
        }
        return isDataExpired;
    }

    @Override
    protected String getOrientationJs() {
        // Popover presentation uses the portrait detail script; otherwise the regular detail page
        // script is returned.
        if (isPopover()) {
            return getResources().getString(R.string.detail_portrait_orientation_js);
        } else {
            return getResources().getString(R.string.detail_page_orientation_js);
        }
    }

    /**
     * Failure and success both call setupContent, so a failed refresh still shows previously
     * stored HTML if there is any.
     */
    private class CurrentMessageDetailRequestListener implements PendingRequestListener<CurrentMessageDetailResponseWrapper> {
        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            setupContent();
        }

        @Override
        public void onRequestSuccess(CurrentMessageDetailResponseWrapper currentMessageDetailResponseWrapper) {
            setupContent();
        }
    }
}
