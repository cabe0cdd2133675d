/*
 * Lists the current messages of one resort. The resort id comes from the arguments; onCreateView
 * builds a cursor adapter with no cursor and starts a loader only when the id is known, and
 * onCreateLoader turns the message query settings into a CursorLoader whose results onLoadFinished
 * swaps into the adapter. Network refresh goes through startRequest under this fragment's cache
 * key; a successful response forces the running loader to reload so new rows appear. Tapping a row
 * sends that row's _ID to masterFragmentSelectionListener as a current message detail selection.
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
import com.selvinia.resortapp.adapters.CurrentMessageCursorAdapter;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.net.CurrentMessageListRequest;
import com.selvinia.resortapp.net.CurrentMessageListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

/**
 * This is the content list for current messages
 */
public class CurrentMessageMasterFragment extends SelviniaListViewFragment implements Commons,
        ApiFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the resort id, shared by newInstance and onCreateView.
     */
    private static final String RESORT_ID = "RESORT_ID";
    private CurrentMessageCursorAdapter currentMessageCursorAdapter;
    private Integer resortId;

    public static CurrentMessageMasterFragment newInstance(Integer resortId) {
        CurrentMessageMasterFragment currentMessageMasterFragment = new CurrentMessageMasterFragment();
        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            currentMessageMasterFragment.setArguments(args);
        }
        return currentMessageMasterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded; this fragment inflates and returns its own
        // layout below.
        super.onCreateView(inflater, container, savedInstanceState);
        screenName = getString(R.string.screen_name_current_messages_list);
        Bundle args = getArguments();
        if (args != null) {
            resortId = args.getInt(RESORT_ID);
        }
        View view = inflater.inflate(R.layout.current_message_master_fragment, container, false);

        // The adapter starts with a null cursor and shows nothing until onLoadFinished supplies
        // one.
        currentMessageCursorAdapter = new CurrentMessageCursorAdapter(getActivity(), null, getDatabaseHelper());

        listView = (ListView) view.findViewById(R.id.current_message_listview);
        listView.setAdapter(currentMessageCursorAdapter);
        listView.setFastScrollEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // CursorAdapter.getItem returns the cursor moved to the tapped row; this relies on
                // the query projection including the _ID column. The id goes in the integer slot
                // and the string slot is null.
                Cursor cursor = (Cursor) currentMessageCursorAdapter.getItem(position);
                Integer currentMessageId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                masterFragmentSelectionListener.handleMasterFragmentSelection(DetailFragmentType.DETAIL_FRAGMENT_TYPE_CURRENT_MESSAGE, currentMessageId, null);
            }
        });

        // Without a resort id no loader is started, so the list stays empty.
        if (resortId != null) {
            getLoaderManager().initLoader(getUniqueIntegerIdentifier(), null, this);
        }
        // Called after the adapter is attached so the saved scroll position has rows to apply to.
        super.restoreScrollPosition(savedInstanceState);
        return view;
    }

    @Override
    protected String getMasterFragmentTitle() {
        return getString(R.string.current_message_master_fragment);
    }

    @Override
    public void startRequest(boolean onlyAddListener) {
        if (onlyAddListener) {
            getSpiceManager().addListenerIfPending(CurrentMessageListResponseWrapper.class, getCacheKey(), new CurrentMessageListRequestListener());
        } else {
            // The request is keyed by resortId; its result is not read here, only used as a signal
            // in the listener.
            getSpiceManager().execute(new CurrentMessageListRequest(resortId), getCacheKey(), -1L, new CurrentMessageListRequestListener());
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        return QueryHelper.isListDataExpired(getDatabaseHelper(), CurrentMessage.class, resortId);
    }

    /**
     * Nothing to do: list rows always come from the loader, not from a cached response.
     */
    @Override
    public void setupWithCachedContent() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Returns null for any other loader id or when no resort id is set.
        if (id == getUniqueIntegerIdentifier() && resortId != null) {
            ContentQuerySettings settings = CurrentMessage.getCurrentMessageContentQuerySettings(getActivity(), resortId);
            loader = new CursorLoader(getActivity(), settings.uri, settings.projection, settings.selection, settings.selectionArgs, settings.sortOrder);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // swapCursor does not close the previous cursor; the LoaderManager owns and closes the
            // cursors it delivers.
            currentMessageCursorAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // Drops the adapter's reference before the loader closes the cursor it had delivered.
            currentMessageCursorAdapter.swapCursor(null);
        }
    }

    private class CurrentMessageListRequestListener implements PendingRequestListener<CurrentMessageListResponseWrapper> {
        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        /**
         * Failure is ignored; the list keeps showing whatever the loader last delivered.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
        }

        @Override
        public void onRequestSuccess(CurrentMessageListResponseWrapper currentMessageListResponseWrapper) {
            // Only a loader that exists and is started is forced to reload; a missing or stopped
            // loader is left alone.
            Loader<Cursor> loader = getLoaderManager().getLoader(getUniqueIntegerIdentifier());
            if (loader != null && loader.isStarted()) {
                loader.forceLoad();
            }
        }
    }
}
