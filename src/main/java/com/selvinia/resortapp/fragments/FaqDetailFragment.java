/*
 * Shows the FAQ entries of one category in a web view, keyed by a compound string id read from the
 * arguments. Unlike a plain id lookup, startRequest first reads the stored category to get its
 * resort id and category id for the request, so nothing is requested when the category is not in
 * the database. setupWithCachedContent and the request listener both render through setupContent,
 * which reads the category from the database each time.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.FaqCategory;
import com.selvinia.resortapp.net.FaqCategoryDetailRequest;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

/**
 * This is the content for FAQ categories
 */
public class FaqDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment {
    /**
     * Bundle key for the compound category id.
     */
    private static final String FAQ_CATEGORY_COMPOUND_ID = "FAQ_CATEGORY_COMPOUND_ID";
    private String faqCategoryCompoundId;

    public static FaqDetailFragment newInstance(String faqCategoryCompoundId) {
        FaqDetailFragment faqDetailFragment = new FaqDetailFragment();
        // The bundle is built first and attached only if it received the id, so a null id leaves
        // the fragment without arguments.
        Bundle args = new Bundle();
        if (faqCategoryCompoundId != null) {
            args.putString(FAQ_CATEGORY_COMPOUND_ID, faqCategoryCompoundId);
        }
        if (!args.isEmpty()) {
            faqDetailFragment.setArguments(args);
        }
        return faqDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        screenName = getString(R.string.screen_name_faq_detail);
        Bundle args = getArguments();
        if (args != null) {
            faqCategoryCompoundId = args.getString(FAQ_CATEGORY_COMPOUND_ID);
        }
        return view;
    }

    /**
     * Only null HTML is skipped, so an empty string is still loaded. The title is set whenever the
     * category exists, even when no HTML was loaded.
     */
    private void setupContent() {
        if (faqCategoryCompoundId != null) {
            FaqCategory faqCategory = getDatabaseHelper().getFaqCategoryRuntimeDao().queryForId(faqCategoryCompoundId);
            if (faqCategory != null) {
                String html = faqCategory.getFaqEntriesHtml();
                if (html != null) {
                    webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
                }
                getBaseActivity().setDetailFragmentTitle(faqCategory.getName());
            }
        }
    }

    @Override
    public void setupWithCachedContent() {
        setupContent();
    }

    /**
     * The request needs the resort id and category id stored on the category row; with no id or no
     * row, neither attach nor start happens and no listener is ever called.
     */
    @Override
    public void startRequest(boolean onlyAddListener) {
        if (faqCategoryCompoundId != null) {
            FaqCategory faqCategory = getDatabaseHelper().getFaqCategoryRuntimeDao().queryForId(faqCategoryCompoundId);
            if (faqCategory != null) {
                if (onlyAddListener) {
                    // Re-attaches to a pending request for a FaqCategory result under this cache
                    // key, or triggers onRequestNotFound if there is none.
                    getSpiceManager().addListenerIfPending(FaqCategory.class, getCacheKey(), new FaqCategoryDetailRequestListener());
                } else {
                    getSpiceManager().execute(new FaqCategoryDetailRequest(faqCategory.getResortId(), faqCategory.getFaqCategoryId()), getCacheKey(), -1L, new FaqCategoryDetailRequestListener());
                }
            }
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        boolean isDataExpired = true;
        if (faqCategoryCompoundId != null) {
            boolean isDataAvailable = false;
            FaqCategory faqCategory = getDatabaseHelper().getFaqCategoryRuntimeDao().queryForId(faqCategoryCompoundId);
            if (faqCategory != null && !TextUtils.isEmpty(faqCategory.getFaqEntriesHtml())) {
                isDataAvailable = true;
            }
            // A missing category makes isDataAvailable false, so the || short-circuits before
            // isHtmlExpired is called on null.
            isDataExpired = !isDataAvailable || faqCategory.isHtmlExpired();
        }
        return isDataExpired;
    }

    /**
     * Not-found starts a fresh request; both success and failure re-render from the database,
     * ignoring the returned object.
     */
    private class FaqCategoryDetailRequestListener implements PendingRequestListener<FaqCategory> {
        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            setupContent();
        }

        @Override
        public void onRequestSuccess(FaqCategory faqCategory) {
            setupContent();
        }
    }
}
