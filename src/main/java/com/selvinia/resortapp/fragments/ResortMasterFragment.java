/*
 * Lists resorts from a content provider through a CursorLoader keyed by
 * getUniqueIntegerIdentifier(), either as the filtered list or as favorites, chosen by
 * showFavorites. updateContent restarts the loader and syncs the filter bar. onLoadFinished hands
 * the new cursor to the adapter and then marks the row of the stored selected resort. A tap first
 * writes the choice into the provider's selected column and only then tells the hosting activity
 * and the master selection listener. A network request refreshes resort data and, on success,
 * restarts the loader so the list rereads the provider.
 */
package com.selvinia.resortapp.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.ResortFilterActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.ResortCursorAdapter;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.interfaces.SelectedResortChangedListener;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.ResortContract;
import com.selvinia.resortapp.net.ResortListRequest;
import com.selvinia.resortapp.net.ResortListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class ResortMasterFragment extends SelviniaListViewFragment implements ApiFragment, Commons,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is the bundle key under which showFavorites survives recreation; it is written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String SHOW_FAVORITES_BUNDLE_KEY = "SHOW_FAVORITES_BUNDLE_KEY";

    /**
     * Taken from the attached activity in onAttach and notified after each change to the stored
     * selected resort.
     */
    private SelectedResortChangedListener selectedResortChangedListener;

    private ResortCursorAdapter resortCursorAdapter;

    /**
     * Picks which query settings onCreateLoader uses: favorites when true, the filtered resort
     * list when false.
     */
    private boolean showFavorites = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that we are currently attached to an activity that
        // implements the callback.
        try {
            // The cast fails for an activity that does not implement the listener. The rethrown
            // exception names the activity, so the mismatch surfaces at attach time instead of at
            // the first tap.
            selectedResortChangedListener = (SelectedResortChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SelectedResortChangedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_home);

        if (savedInstanceState != null) {
            // This is read before the filter views are set up, so the visibility set below matches
            // the mode the fragment was in.
            showFavorites = savedInstanceState.getBoolean(SHOW_FAVORITES_BUNDLE_KEY);
        }

        final View fragmentLayout = inflater.inflate(R.layout.resort_master_fragment, container,
            false);

        filter = (RelativeLayout) fragmentLayout.findViewById(R.id.resort_filter);
        // The filter bar has no meaning for favorites, also after recreation.
        filter.setVisibility(showFavorites ? View.GONE : View.VISIBLE);

        filterRelativeLayout =
            (RelativeLayout) fragmentLayout.findViewById(R.id.resort_filter_relativelayout);

        filterActiveLinearLayout =
            (LinearLayout) fragmentLayout.findViewById(R.id.resort_filter_active_linearlayout);

        filterTextView = (TextView) fragmentLayout.findViewById(R.id.resort_filter_textview);
        filterTextView.setTypeface(Helper.latoBoldTypeface(getActivity()));

        filterButton = (Button) fragmentLayout.findViewById(R.id.resort_filter_button);
        filterButton.setTypeface(Helper.latoBoldTypeface(getActivity()));

        filterActiveButton =
            (Button) fragmentLayout.findViewById(R.id.resort_filter_active_button);

        filterResetButton =
            (ImageButton) fragmentLayout.findViewById(R.id.resort_filter_reset_button);

        // The plain and the active filter buttons behave the same: each shows the detail
        // placeholder and opens the filter screen. On return, onResume calls updateContent to
        // apply the new filter.
        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                masterFragmentSelectionListener.showPlaceholder();
                Intent resortFilterIntent = new Intent(getActivity(), ResortFilterActivity.class);
                startActivity(resortFilterIntent);
            }
        });

        filterActiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                masterFragmentSelectionListener.showPlaceholder();
                Intent resortFilterIntent = new Intent(getActivity(), ResortFilterActivity.class);
                startActivity(resortFilterIntent);
            }
        });

        filterResetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clears the stored filters, then updateContent reloads the list and switches the
                // bar back to the layout chosen by filterIsActive.
                ResortFilterActivity.resetAllFilter(getActivity());
                updateContent();
            }
        });

        // The adapter starts with no cursor; onLoadFinished supplies one and onLoaderReset removes
        // it again.
        this.resortCursorAdapter = new ResortCursorAdapter(getActivity(), null, this.getDatabaseHelper());

        listView = (ListView) fragmentLayout.findViewById(R.id.resort_listview);
        listView.setAdapter(this.resortCursorAdapter);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapterView, View selectedItemView,
                    int position, long id) {

                Cursor selectedRowCursor =
                    (Cursor) resortCursorAdapter.getItem(position);

                // The tapped row's _id column is the resort id used both for the provider update
                // and for opening the detail fragment.
                Integer selectedResortId =
                    selectedRowCursor.getInt(selectedRowCursor
                        .getColumnIndex("_id"));

                // Every resort is cleared first and then only the tapped one is set, so at most
                // one row carries selected=true afterwards. Running the two updates in the other
                // order would also clear the new choice.
                ContentValues cvDeselectAll = new ContentValues();
                cvDeselectAll.put("selected", false);
                getActivity().getContentResolver().update(ResortContract.CONTENT_URI,
                    cvDeselectAll, null, null);

                ContentValues cvSelectResortForId = new ContentValues();
                cvSelectResortForId.put("selected", true);
                String selection = "_id=?";
                String[] selectionArgs = {
                    selectedResortId.toString()
                };
                getActivity().getContentResolver().update(ResortContract.CONTENT_URI,
                    cvSelectResortForId, selection, selectionArgs);

                // This is called only after both updates, so the stored flag already names the new
                // resort.
                selectedResortChangedListener.selectedResortChanged();

                masterFragmentSelectionListener.handleMasterFragmentSelection(DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESORT,
                    selectedResortId, null);
            }
        });

        // restore scroll position
        super.restoreScrollPosition(savedInstanceState);

        return fragmentLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that a recreated fragment reopens in the same favorites or list mode.
        outState.putBoolean(SHOW_FAVORITES_BUNDLE_KEY, showFavorites);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, which also covers coming back from ResortFilterActivity with
        // changed filters.
        updateContent();
    }

    @Override
    protected String getMasterFragmentTitle() {
        return this.getString(R.string.resort_master_fragment);
    }

    /**
     * Function to select a ListView row by the current selected resort id
     */
    private void selectRowForSelectedResort() {
        // Null means no resort in the database is marked selected yet.
        final Integer selectedResortId =
            QueryHelper.getSelectedResortId(this.getDatabaseHelper());

        // select a resort, when there is no resort selected yet
        if (selectedResortId == null) {
            // With an empty list no resort is marked and the listener is not called.
            if (resortCursorAdapter.getCount() > 0) {
                final Cursor resortCursor =
                    (Cursor) resortCursorAdapter.getItem(0);
                final Integer resortId = resortCursor.getInt(resortCursor
                    .getColumnIndex("_id"));

                ContentValues cvSelectResort = new ContentValues();
                cvSelectResort.put("selected", true);
                String selection = "_id=?";
                String[] selectionArgs = new String[] {
                    resortId.toString()
                };
                getActivity().getContentResolver().update(ResortContract.CONTENT_URI,
                    cvSelectResort, selection, selectionArgs);

                selectedResortChangedListener.selectedResortChanged();
            }
        }

        // check all rows
        for (int i = 0; i < this.resortCursorAdapter.getCount(); i++) {
            // Each row whose selected column is nonzero is scrolled to and checked; for selected
            // values 0, 1, 0 only row 1 is checked. The values are read from the cursor the
            // adapter currently holds.
            Cursor resortCursor =
                (Cursor) this.resortCursorAdapter.getItem(i);

            // get each resort
            Boolean isSelectedBoolean =
                resortCursor.getInt(resortCursor
                    .getColumnIndex("selected")) != 0;

            // set checked state to the corresponding row
            if (isSelectedBoolean) {
                listView.setSelection(i);
                listView.setItemChecked(i, isSelectedBoolean);
            }

        }

    }

    private void updateContent() {

        // Restarting discards the current load and calls onCreateLoader again, so a changed filter
        // or mode is picked up.
        LoaderManager.getInstance(this).restartLoader(getUniqueIntegerIdentifier(), null, this);

        // These settings are used here only for filterIsActive, which chooses between the two
        // filter bar layouts below.
        ContentQuerySettings contentQuerySettings =
            Resort.getResortContentQuerySettings(this.getActivity(), this.getDatabaseHelper());

        // set filter string in button
        String filterDisplayName =
            SettingsManager.getResortFilterDisplayString(this.getActivity());
        // When there is no display string, the button keeps the text it already had. Upper-casing
        // uses the locale of the app language, not the device default.
        if (filterDisplayName != null) {

            final String upperCaseFilterDisplayName =
                filterDisplayName.toUpperCase(SettingsManager.getAppLanguage(this.getActivity())
                    .getLocale());

            filterActiveButton.setText(upperCaseFilterDisplayName);
        }

        if (contentQuerySettings.filterIsActive) {

            filterRelativeLayout.setVisibility(View.GONE);
            filterActiveLinearLayout.setVisibility(View.VISIBLE);

        } else {
            filterRelativeLayout.setVisibility(View.VISIBLE);
            filterActiveLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty because the list is drawn by the loader straight from the content provider, so
     * there is no separate cached setup.
     */
    @Override
    public void setupWithCachedContent() {
    }

    @Override
    public void startRequest(boolean onlyAddListener) {

        // With onlyAddListener the listener joins a resort list request already running under the
        // cache key. If none is pending, onRequestNotFound starts a new one.
        if (onlyAddListener) {
            this.getSpiceManager().addListenerIfPending(ResortListResponseWrapper.class, this.getCacheKey(),
                new ResortListRequestListener());
        } else {
            this.getSpiceManager().execute(new ResortListRequest(), this.getCacheKey(),
                -1L, new ResortListRequestListener());
        }

    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        return QueryHelper.isListDataExpired(this.getDatabaseHelper(), Resort.class, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {

        // Only the loader id this fragment restarts is served; any other id gets null.
        if (id == this.getUniqueIntegerIdentifier().intValue()) {

            ContentQuerySettings contentQuerySettings = null;

            // Favorites mode takes its own query settings instead of the filtered resort settings.
            if (showFavorites) {
                contentQuerySettings = Resort.getFavoriteResortContentQuerySettings(this.getActivity());
            } else {
                contentQuerySettings =
                    Resort.getResortContentQuerySettings(this.getActivity(), this.getDatabaseHelper());
            }

            return new CursorLoader(this.getActivity(), contentQuerySettings.uri,
                contentQuerySettings.projection, contentQuerySettings.selection,
                contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == this.getUniqueIntegerIdentifier().intValue()) {
            // The new cursor is swapped in before the selection pass, because that pass reads rows
            // through the adapter.
            resortCursorAdapter.swapCursor(cursor);
            selectRowForSelectedResort();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (loader.getId() == this.getUniqueIntegerIdentifier().intValue()) {
            // Drops the adapter's reference to the cursor the loader is releasing.
            this.resortCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // drawer is open, then hide action bar menu items
        RootActivity rootActivity = this.getRootActivity();
        if (rootActivity != null) {

            // The favorites item is hidden while the left drawer is open; without a root activity
            // the item keeps its visibility.
            boolean drawerOpen =
                rootActivity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);

            MenuItem menuItem = menu.findItem(R.id.menu_action_favorites);
            menuItem.setVisible(!drawerOpen);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.resort_master_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the favorites item is handled here; any other item goes to the superclass.
        if (id != R.id.menu_action_favorites) {
            return super.onOptionsItemSelected(item);
        }
        // Toggles the mode. The filter bar is hidden in favorites mode because favorites are
        // loaded with their own query settings.
        if (showFavorites) {
            showFavorites = false;
            this.filter.setVisibility(View.VISIBLE);

        } else {
            showFavorites = true;
            this.filter.setVisibility(View.GONE);

        }

        // The detail pane falls back to the placeholder, and restarting the loader makes
        // onCreateLoader pick the settings for the new mode.
        masterFragmentSelectionListener.showPlaceholder();

        getLoaderManager().restartLoader(this.getUniqueIntegerIdentifier(), null, this);
        return true;
    }

    /**
     * Async Request Listener
     * 
     */
    private class ResortListRequestListener implements PendingRequestListener<ResortListResponseWrapper> {

        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        /**
         * A failure leaves the list as it is, still showing what the provider returned last.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(ResortListResponseWrapper resultList) {
            // Restarting reruns the query so that data stored by the request appears in the list.
            getLoaderManager().restartLoader(getUniqueIntegerIdentifier(), null, ResortMasterFragment.this);
        }
    }

}
