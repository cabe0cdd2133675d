/*
 * Lists the FAQ categories of one resort with section headers. FaqCategoryCursorAdapter holds the
 * loader's cursor, and SimpleSectionCursorAdapter wraps it with headers built by
 * FaqCategoryCursorSectionizer; the ListView only sees the wrapper. Cursor swaps therefore go to
 * the inner adapter and are followed by notifyDataSetChanged on the wrapper, while click positions
 * are resolved against the wrapper. Network refresh runs the category list request under this
 * fragment's cache key, and a successful response forces the started loader to reload.
 */
package com.selvinia.resortapp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.FaqCategoryCursorAdapter;
import com.selvinia.resortapp.adapters.FaqCategoryCursorSectionizer;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.FaqCategory;
import com.selvinia.resortapp.net.FaqCategoryListRequest;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SimpleSectionCursorAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

/**
 * This is the content list of FAQ categories
 */
public class FaqMasterFragment extends SelviniaListViewFragment implements ApiFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the resort id, shared by newInstance and onCreateView.
     */
    private static final String RESORT_ID = "RESORT_ID";

    private FaqCategoryCursorAdapter faqCategoryCursorAdapter;
    private SimpleSectionCursorAdapter simpleSectionCursorAdapter;

    private Integer resortId;

    public static FaqMasterFragment newInstance(Integer resortId) {
        FaqMasterFragment faqMasterFragment = new FaqMasterFragment();
        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            faqMasterFragment.setArguments(args);
        }
        return faqMasterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded; the fragment inflates its own layout below.
        super.onCreateView(inflater, container, savedInstanceState);
        screenName = getString(R.string.screen_name_faq_list);
        Bundle args = getArguments();
        if (args != null) {
            resortId = args.getInt(RESORT_ID);
        }
        View view = inflater.inflate(R.layout.faq_master_fragment, container, false);

        faqCategoryCursorAdapter = new FaqCategoryCursorAdapter(getActivity(), null);

        // The wrapper takes the inner adapter plus the header layout and its text view id; the
        // ListView is given the wrapper, not the inner adapter.
        simpleSectionCursorAdapter = new SimpleSectionCursorAdapter(getActivity(), faqCategoryCursorAdapter, R.layout.section_header, R.id.section_header_textview, new FaqCategoryCursorSectionizer());

        listView = (ListView) view.findViewById(R.id.faq_category_listview);
        listView.setAdapter(simpleSectionCursorAdapter);

        listView.setFastScrollEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is fetched from the wrapper because click positions count header rows
                // too. The _ID is read as a String, the compound category id, and goes in the
                // string slot with a null integer id.
                Cursor cursor = (Cursor) simpleSectionCursorAdapter.getItem(position);
                String faqCategoryCompoundId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_FAQ, null, faqCategoryCompoundId);
            }
        });

        // Without a resort id no loader starts and the list stays empty.
        if (resortId != null) {
            LoaderManager.getInstance(this).initLoader(getUniqueIntegerIdentifier(), null, this);
        }
        super.restoreScrollPosition(savedInstanceState);
        return view;
    }

    @Override
    protected String getMasterFragmentTitle() {
        return getString(R.string.faq_master_fragment);
    }

    @Override
    public void startRequest(boolean onlyAddListener) {
        if (onlyAddListener) {
            // Re-attaches to a pending request whose result type is FaqCategory[], or triggers
            // onRequestNotFound if there is none.
            getSpiceManager().addListenerIfPending(FaqCategory[].class, getCacheKey(), new FaqCategoryListRequestListener());
        } else {
            getSpiceManager().execute(new FaqCategoryListRequest(resortId), getCacheKey(), -1L, new FaqCategoryListRequestListener());
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        // Expiry is decided by QueryHelper from the stored FaqCategory rows for this resort.
        return QueryHelper.isListDataExpired(getDatabaseHelper(), FaqCategory.class, resortId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Returns null for any other loader id or when no resort id is set.
        if (id == getUniqueIntegerIdentifier() && resortId != null) {
            ContentQuerySettings settings = FaqCategory.getFaqCategoryContentQuerySettings(getActivity(), resortId);
            loader = new CursorLoader(getActivity(), settings.uri, settings.projection, settings.selection, settings.selectionArgs, settings.sortOrder);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            faqCategoryCursorAdapter.swapCursor(cursor);
            // The wrapper is notified after each swap so the ListView, which observes only the
            // wrapper, redraws.
            simpleSectionCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // Drops the inner adapter's reference before the loader closes its cursor, then
            // refreshes the wrapper.
            faqCategoryCursorAdapter.swapCursor(null);
            simpleSectionCursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing to do: rows always come from the loader.
     */
    @Override
    public void setupWithCachedContent() {
    }

    private class FaqCategoryListRequestListener implements PendingRequestListener<FaqCategory[]> {
        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
        }

        @Override
        public void onRequestSuccess(FaqCategory[] faqCategories) {
            // The returned categories are not used; only a loader that exists and is started is
            // forced to re-query.
            Loader<Cursor> loader = getLoaderManager().getLoader(getUniqueIntegerIdentifier());
            if (loader != null && loader.isStarted()) {
                loader.forceLoad();
            }
        }
    }
}
