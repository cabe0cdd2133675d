/*
 * Shows a resort's activities as one scrolling list made of two sectioned parts: special
 * activities and regular activities. Each part is filled by its own CursorLoader, and
 * SelviniaActivityListAdapter joins the two. updateContent runs on every resume. It restarts both
 * loaders, starting the regular one only when a resort id is known, and switches the filter bar
 * between its idle and active layouts. A favorites menu item flips showFavorites, which moves both
 * loaders to favorite queries and hides the filter bar. Network refreshes go through startRequest,
 * whose listener force-reloads the started loaders when data arrives.
 */
package com.selvinia.resortapp.fragments;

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
import com.selvinia.resortapp.activities.ActivityFilterActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.SelviniaActivityCursorAdapter;
import com.selvinia.resortapp.adapters.SelviniaActivityCursorSectionizer;
import com.selvinia.resortapp.adapters.SelviniaActivityListAdapter;
import com.selvinia.resortapp.adapters.SelviniaSpecialActivityCursorSectionizer;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.net.SelviniaActivityListRequest;
import com.selvinia.resortapp.net.SelviniaActivityListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.selvinia.resortapp.utilities.SimpleSectionCursorAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.Locale;

public class ActivityMasterFragment extends SelviniaListViewFragment implements ApiFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key for the resort id; the same key is read back in onCreateView.
     */
    private static final String RESORT_ID = "RESORT_ID";
    /**
     * Saved-state key that keeps favorites mode across recreation of the fragment.
     */
    private static final String SHOW_FAVORITES = "SHOW_FAVORITES";

    /**
     * Loader id for the special-activity list. The regular list uses getUniqueIntegerIdentifier()
     * instead, and the loader callbacks tell the two lists apart only by id, so the two ids must
     * differ.
     */
    private static final int SPECIAL_ACTIVITY_LOADER_ID = 47110815;

    /**
     * Stays null when no resort id was passed. In that case the regular-activity loader is never
     * started, and only the special list is loaded, with a null resort id.
     */
    private Integer resortId;
    /**
     * True while favorites are shown. The menu item toggles it, onSaveInstanceState saves it, and
     * a fresh creation always resets it to false.
     */
    private boolean showFavorites = false;

    /**
     * Sectioned wrapper that adds headers to specialActivityCursorAdapter; it is one half of
     * selviniaActivityListAdapter.
     */
    private SimpleSectionCursorAdapter specialActivitySimpleSectionCursorAdapter;
    private SelviniaActivityCursorAdapter specialActivityCursorAdapter;

    /**
     * Sectioned wrapper for the regular-activity cursor adapter; it is the other half of the
     * combined list adapter.
     */
    private SimpleSectionCursorAdapter activitySimpleSectionCursorAdapter;
    private SelviniaActivityCursorAdapter activityCursorAdapter;

    private SelviniaActivityListAdapter selviniaActivityListAdapter;

    /**
     * Stores the resort id in the arguments only when it is non-null. A null id leaves the
     * fragment with no arguments, so resortId stays null.
     */
    public static ActivityMasterFragment newInstance(Integer resortId) {
        ActivityMasterFragment fragment = new ActivityMasterFragment();

        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);

            fragment.setArguments(args);
        }

        return fragment;
    }

    public ActivityMasterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_activity_list);

        Bundle args = getArguments();
        if (args != null) {
            // getInt returns a primitive, so once arguments exist resortId is always non-null.
            resortId = args.getInt(RESORT_ID);
        }

        if (savedInstanceState == null) {
            showFavorites = false;
        } else {
            showFavorites = savedInstanceState.getBoolean(SHOW_FAVORITES);
        }

        View rootView = inflater.inflate(R.layout.activity_master_fragment, container, false);

        filter = (RelativeLayout) rootView.findViewById(R.id.activity_filter);

        filterRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.activity_filter_relativelayout);
        filterActiveLinearLayout = (LinearLayout) rootView.findViewById(R.id.activity_filter_active_linearlayout);
        filterTextView = (TextView) rootView.findViewById(R.id.activity_filter_textview);
        filterTextView.setTypeface(Helper.latoBoldTypeface(getActivity()));

        filterButton = (Button) rootView.findViewById(R.id.activity_filter_button);
        filterButton.setTypeface(Helper.latoBoldTypeface(getActivity()));

        filterActiveButton = (Button) rootView.findViewById(R.id.activity_filter_active_button);

        filterResetButton = (ImageButton) rootView.findViewById(R.id.activity_filter_reset_button);

        // Opens the filter screen. The placeholder is shown and the checked row cleared first, so
        // the detail pane is not left showing a row that the filter may remove.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                masterFragmentSelectionListener.showPlaceholder();

                // clear the list selection
                listView.setItemChecked(-1, true);

                Intent filterIntent = new Intent(getActivity(), ActivityFilterActivity.class);
                startActivity(filterIntent);
            }
        });

        // Same action as filterButton: the active-filter button reopens the filter screen so the
        // current filter can be changed.
        filterActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                masterFragmentSelectionListener.showPlaceholder();

                // clear the list selection
                listView.setItemChecked(-1, true);

                Intent filterIntent = new Intent(getActivity(), ActivityFilterActivity.class);
                startActivity(filterIntent);
            }
        });

        filterResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every stored filter and then reloads right away. No other screen is
                // opened, so onResume would not run to refresh the list.
                ActivityFilterActivity.resetAllFilter(getActivity());
                updateContent();
            }
        });

        // Created with a null cursor; onLoadFinished swaps in the real cursor once the
        // special-activity loader delivers.
        specialActivityCursorAdapter = new SelviniaActivityCursorAdapter(getActivity(), null, getDatabaseHelper());
        specialActivitySimpleSectionCursorAdapter = new SimpleSectionCursorAdapter(getActivity(),
                specialActivityCursorAdapter,
                R.layout.section_header,
                R.id.section_header_textview,
                new SelviniaSpecialActivityCursorSectionizer());

        activityCursorAdapter = new SelviniaActivityCursorAdapter(getActivity(), null, getDatabaseHelper());
        activitySimpleSectionCursorAdapter = new SimpleSectionCursorAdapter(getActivity(),
                activityCursorAdapter,
                R.layout.section_header,
                R.id.section_header_textview,
                new SelviniaActivityCursorSectionizer());

        // Presents both sectioned adapters as one list, so list positions run across both halves.
        selviniaActivityListAdapter = new SelviniaActivityListAdapter(getActivity(),
                specialActivitySimpleSectionCursorAdapter,
                activitySimpleSectionCursorAdapter);

        listView = (ListView) rootView.findViewById(R.id.activity_listview);
        listView.setAdapter(selviniaActivityListAdapter);
        listView.setFastScrollEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The combined adapter returns the cursor moved to the tapped row; its _id column
                // is the activity id passed to the detail view.
                Cursor cursor = (Cursor) selviniaActivityListAdapter.getItem(position);

                Integer activityId = cursor.getInt(cursor.getColumnIndex("_id"));

                masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_ACTIVITY, activityId, null);
            }
        });

        // Must run after the adapter is set so the restored position applies to the list.
        restoreScrollPosition(savedInstanceState);

        // Same visibility rule as the favorites menu handler: the filter bar is hidden in
        // favorites mode.
        filter.setVisibility(showFavorites ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SHOW_FAVORITES, showFavorites);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from ActivityFilterActivity after a filter
        // change.
        updateContent();
    }

    @Override
    protected String getMasterFragmentTitle() {
        return getString(R.string.activity_master_fragment);
    }

    /**
     * Restarts the loaders so onCreateLoader builds fresh queries from the current filter
     * settings. It then updates the filter bar.
     */
    private void updateContent() {
        // restart loaders for both activity lists
        getLoaderManager().restartLoader(SPECIAL_ACTIVITY_LOADER_ID, null, this);
        if (resortId != null) {
            getLoaderManager().restartLoader(getUniqueIntegerIdentifier(), null, this);
        }

        // Only filterIsActive is used here, to choose which filter layout is shown; the loaders
        // build their own settings.
        ContentQuerySettings settings = SelviniaActivity.getActivityContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);

        // activity filter title
        String activityFilterDisplayString = SettingsManager.getActivityFilterDisplayString(getActivity());
        // When no display string is stored, the button keeps whatever text it had before.
        if (activityFilterDisplayString != null) {
            Locale appLanguageLocale = SettingsManager.getAppLanguage(getActivity()).getLocale();
            // Uses the app-language locale so upper-casing follows the language the user chose,
            // not the device default.
            activityFilterDisplayString = activityFilterDisplayString.toUpperCase(appLanguageLocale);

            filterActiveButton.setText(activityFilterDisplayString);
        }

        // activity filter visibility
        if (settings.filterIsActive) {
            // An active filter shows the filter name with reset and edit buttons; otherwise the
            // plain filter button is shown.
            filterRelativeLayout.setVisibility(View.GONE);
            filterActiveLinearLayout.setVisibility(View.VISIBLE);
        } else {
            filterRelativeLayout.setVisibility(View.VISIBLE);
            filterActiveLinearLayout.setVisibility(View.GONE);
        }
    }

    // ApiFragment

    @Override
    public void startRequest(boolean onlyAddListener) {
        if (onlyAddListener) {
            // Only reattaches to a request already pending under the cache key. When none is
            // pending, the listener's onRequestNotFound starts a new one.
            getSpiceManager().addListenerIfPending(SelviniaActivityListResponseWrapper.class, getCacheKey(), new SelviniaActivityListRequestListener(LoaderManager.getInstance(this)));
        } else {
            // Starts a fresh list request for this resort under the fragment's cache key.
            getSpiceManager().execute(new SelviniaActivityListRequest(resortId), getCacheKey(), -1L, new SelviniaActivityListRequestListener(LoaderManager.getInstance(this)));
        }
    }

    @Override
    public String getCacheKey() { return uniqueStringIdentifier; }

    @Override
    public boolean isDataExpired() {
        // Expiry is checked per resort against the stored activity list data.
        return QueryHelper.isListDataExpired(getDatabaseHelper(), SelviniaActivity.class, resortId);
    }

    @Override
    public void setupWithCachedContent() {

    }

    // LoaderManager.LoaderCallbacks<T>

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the regular-list loader only when a resort id exists. Unknown ids, or the regular
        // id without a resort, fall through and return null.
        if (id == getUniqueIntegerIdentifier() && resortId != null) {
            ContentQuerySettings querySettings;

            // Favorites mode swaps in the favorite query for the same resort.
            if (showFavorites) {
                querySettings = SelviniaActivity.getFavoriteActivityContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);
            } else {
                querySettings = SelviniaActivity.getActivityContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);
            }

            return new CursorLoader(getActivity(), querySettings.uri, querySettings.projection, querySettings.selection, querySettings.selectionArgs, querySettings.sortOrder);
        } else if (id == SPECIAL_ACTIVITY_LOADER_ID) {
            ContentQuerySettings querySettings;

            if (showFavorites) {
                // The special list follows the same favorites switch.
                querySettings = SelviniaActivity.getFavoriteSpecialActivityContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);
            } else {
                querySettings = SelviniaActivity.getSpecialActivityContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);
            }

            return new CursorLoader(getActivity(), querySettings.uri, querySettings.projection, querySettings.selection, querySettings.selectionArgs, querySettings.sortOrder);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes each cursor to its own half by loader id. The combined adapter is then notified
        // because it wraps both halves.
        if (loader.getId() == SPECIAL_ACTIVITY_LOADER_ID) {
            specialActivityCursorAdapter.swapCursor(data);
        } else if (loader.getId() == getUniqueIntegerIdentifier()) {
            activityCursorAdapter.swapCursor(data);
        }

        selviniaActivityListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor references when a loader resets, so the adapters never read a closed
        // cursor.
        if (loader.getId() == SPECIAL_ACTIVITY_LOADER_ID) {
            specialActivityCursorAdapter.swapCursor(null);
        } else if (loader.getId() == getUniqueIntegerIdentifier()) {
            activityCursorAdapter.swapCursor(null);
        }

        selviniaActivityListAdapter.notifyDataSetChanged();
    }

    // option menu

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        RootActivity rootActivity = getRootActivity();

        if (rootActivity != null) {
            // The favorites action is hidden while the left navigation drawer is open.
            boolean drawerNavigationIsVisible = rootActivity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);

            MenuItem item = menu.findItem(R.id.menu_action_favorites);
            item.setVisible(!drawerNavigationIsVisible);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_master_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_action_favorites:

                // Toggles favorites mode, hides or shows the filter bar, and clears the detail
                // pane and selection, because the rows are about to change.
                showFavorites = !showFavorites;
                filter.setVisibility(showFavorites ? View.GONE : View.VISIBLE);

                masterFragmentSelectionListener.showPlaceholder();

                // clear the list selection
                listView.setItemChecked(-1, true);

                // Both loaders are restarted so onCreateLoader picks the favorite or the full
                // queries for the new mode.
                getLoaderManager().restartLoader(SPECIAL_ACTIVITY_LOADER_ID, null, this);
                if (resortId != null) {
                    getLoaderManager().restartLoader(getUniqueIntegerIdentifier(), null, this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Listens to the activity list request; it keeps the LoaderManager it was given so it can
     * reload the lists when the result arrives.
     */
    private class SelviniaActivityListRequestListener implements PendingRequestListener<SelviniaActivityListResponseWrapper> {

        LoaderManager loaderManager;

        public SelviniaActivityListRequestListener(LoaderManager loaderManager) {
            super();

            this.loaderManager = loaderManager;
        }

        @Override
        public void onRequestNotFound() {
            // No request was pending under the cache key, so a new one is started.
            startRequest(false);
        }

        @Override
        public void onRequestSuccess(SelviniaActivityListResponseWrapper result) {

            {
                // restart special activity loader

                Loader specialActivityLoader = loaderManager.getLoader(SPECIAL_ACTIVITY_LOADER_ID);
                // Only loaders that exist and are started are forced to reload; any others are
                // skipped.
                if (specialActivityLoader != null && specialActivityLoader.isStarted()) {
                    specialActivityLoader.forceLoad();
                }
            }

            {
                // restart activity loader

                Loader activityLoader = loaderManager.getLoader(getUniqueIntegerIdentifier());
                if (activityLoader != null && activityLoader.isStarted()) {
                    activityLoader.forceLoad();
                }
            }
        }

        /**
         * Failures are ignored, and the lists keep showing the data already in the database.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }
    }
}
