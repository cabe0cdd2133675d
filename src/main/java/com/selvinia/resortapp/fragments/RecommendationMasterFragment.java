/*
 * Shows a resort's recommendations in a list, either all of them or only favorites. A CursorLoader
 * keyed by getUniqueIntegerIdentifier() runs the query and feeds RecommendationCursorAdapter. A
 * RoboSpice request keyed by getCacheKey() refreshes the data, and on success forces that loader
 * to query again. A filter bar opens RecommendationFilterActivity and can reset filters, while the
 * options menu toggles favorites or opens a map. The loader only runs when a resort id was passed
 * in arguments, so without one the list stays empty.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.RecommendationFilterActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.RecommendationCursorAdapter;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.net.RecommendationListRequest;
import com.selvinia.resortapp.net.RecommendationsListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class RecommendationMasterFragment extends SelviniaListViewFragment
		implements Commons, ApiFragment, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * When true, the loader queries favorites and the filter bar is hidden. It is restored from
	 * saved state, or false on a fresh start.
	 */
	private boolean showFavorites;

	private static final String SHOW_FAVORITES = "SHOW_FAVORITES";

	private static final String RESORT_ID = "RESORT_ID";

	/**
	 * Stays null unless newInstance received a non-null id. Loader restarts and onCreateLoader
	 * check it before querying.
	 */
	private Integer resortId;

	private TextView recommendationFilterTextView;

	private RecommendationCursorAdapter recommendationCursorAdapter;

	/**
	 * Arguments are only set for a non-null id, so onCreateView reads no resort id otherwise.
	 */
	public static RecommendationMasterFragment newInstance(Integer resortId) {

		RecommendationMasterFragment rmf = new RecommendationMasterFragment();
		if (resortId != null) {
			Bundle b = new Bundle();
			b.putInt(RESORT_ID, resortId);
			rmf.setArguments(b);
		}
		return rmf;
	}


    public RecommendationMasterFragment() {
        showFavorites = false;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.screenName = getString(R.string.screen_name_recommendation_list);

		// Bundle.getInt cannot give null, so resortId ends up non-null whenever arguments exist.
		Bundle b = getArguments();
		if (b != null) {
			resortId = b.getInt(RESORT_ID);
		}

        if (savedInstanceState == null) {
            showFavorites = false;
        } else {
            showFavorites = savedInstanceState.getBoolean(SHOW_FAVORITES);
        }

		View v = inflater.inflate(R.layout.recommendation_master_fragment,
				container, false);

		filter = (RelativeLayout) v.findViewById(R.id.recommendation_filter);

		filterRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.recommendation_filter_relativelayout);
		filterActiveLinearLayout = (LinearLayout) v
				.findViewById(R.id.recommendation_filter_active_linearlayout);

		filterTextView = (TextView) v
				.findViewById(R.id.recommendation_filter_textview);
		filterTextView.setTypeface(Helper.latoBoldTypeface(getActivity()));

		filterButton = (Button) v
				.findViewById(R.id.recommendation_filter_button);
		filterButton.setTypeface(Helper.latoBoldTypeface(getActivity()));

		filterActiveButton = (Button) v
				.findViewById(R.id.recommendation_filter_active_button);

		filterResetButton = (ImageButton) v
				.findViewById(R.id.recommendation_filter_reset_button);

		// Both filter buttons clear the detail pane and the list check before leaving, so no stale
		// recommendation stays selected. onResume then reapplies any changed filter on return.
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				masterFragmentSelectionListener.showPlaceholder();
				// Position -1 matches no row, so no item stays marked as checked.
				listView.setItemChecked(-1, true);
				Intent i = new Intent(getActivity(),
						RecommendationFilterActivity.class);
				startActivity(i);
			}
		});

		filterActiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				masterFragmentSelectionListener.showPlaceholder();
				listView.setItemChecked(-1, true);
				Intent i = new Intent(getActivity(),
						RecommendationFilterActivity.class);
				startActivity(i);
			}
		});

		filterResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored filter, then updateContent re-queries the list and switches
				// the bar back to its inactive layout.
				RecommendationFilterActivity.resetAllFilter(getActivity());
				updateContent();
			}
		});

		// Created with no cursor; onLoadFinished supplies one once the loader finishes.
		recommendationCursorAdapter = new RecommendationCursorAdapter(
				getActivity(), null, getDatabaseHelper());

		listView = (ListView) v.findViewById(R.id.recommendation_listview);
		listView.setAdapter(recommendationCursorAdapter);
        listView.setFastScrollEnabled(true);

		// Reads the row's _ID from the adapter's cursor at the clicked position and hands it to
		// the host as a recommendation detail selection.
		listView.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = (Cursor)
                recommendationCursorAdapter.getItem(position);
            Integer recommendationId =
                cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

            masterFragmentSelectionListener
                .handleMasterFragmentSelection(
                    DetailFragmentType.DETAIL_FRAGMENT_TYPE_RECOMMENDATION,
                    recommendationId, null);
        });

        // Runs after the adapter is attached so the saved scroll position has rows to apply to.
        super.restoreScrollPosition(savedInstanceState);

		filter.setVisibility(showFavorites ? View.GONE : View.VISIBLE);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		outState.putBoolean(SHOW_FAVORITES, showFavorites);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the query and refreshes the filter bar on every resume, which picks up changes
		// made in RecommendationFilterActivity.
		updateContent();
	}

	@Override
	protected String getMasterFragmentTitle() {
		return getString(R.string.recommendation_master_fragment);
	}

	private void updateContent() {
		if (resortId != null) {
			getLoaderManager().restartLoader(getUniqueIntegerIdentifier(), null,
					this);
		}

		// Built only to read filterIsActive, using the non-favorite query even while favorites are
		// shown.
		ContentQuerySettings settings = Recommendation
				.getRecommendationContentQuerySettings(getActivity(),
						getDatabaseHelper(), resortId);

		final String buttonText = SettingsManager
				.getRecommendationFilterDisplayString(getActivity());
		if (buttonText != null) {
			// Upper-cases the filter summary with the app language's locale rather than the device
			// default.
			filterActiveButton.setText(buttonText.toUpperCase(SettingsManager
					.getAppLanguage(getActivity()).getLocale()));
		}
		if (settings.filterIsActive) {
			filterRelativeLayout.setVisibility(View.GONE);
			filterActiveLinearLayout.setVisibility(View.VISIBLE);
		} else {
			filterRelativeLayout.setVisibility(View.VISIBLE);
			filterActiveLinearLayout.setVisibility(View.GONE);
		}
	}

	/***************************************************************
	 **************** <ApiFragment Callback Methodes> **************
	 ***************************************************************/

	private class RecommendationListRequestListener implements
			PendingRequestListener<RecommendationsListResponseWrapper> {

		@Override
		public void onRequestNotFound() {
			// No pending request exists under the cache key, so a new one is started.
			startRequest(false);
		}

		@Override
		public void onRequestSuccess(RecommendationsListResponseWrapper result) {
			// Forces the started loader to re-query so the list reflects the completed request. A
			// stopped or absent loader is left alone.
			Loader<Cursor> loader = getLoaderManager().getLoader(
					getUniqueIntegerIdentifier());
			if (loader != null && loader.isStarted()) {
				loader.forceLoad();
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void startRequest(boolean onlyAddListener) {
		// True attaches a listener to a request already running under this cache key. False starts
		// a new request for resortId under the same key.
		if (onlyAddListener) {
			getSpiceManager().addListenerIfPending(
					RecommendationsListResponseWrapper.class, getCacheKey(),
					new RecommendationListRequestListener());
		} else {
			getSpiceManager().execute(
					new RecommendationListRequest(resortId),
					getCacheKey(), -1L,
					new RecommendationListRequestListener());
		}
	}

	@Override
	public String getCacheKey() {
		// Both startRequest branches use this key, so a pending request can be found again after
		// the fragment is recreated.
		return uniqueStringIdentifier;
	}

	@Override
	public void setupWithCachedContent() {
	}

	@Override
	public boolean isDataExpired() {
		return QueryHelper.isListDataExpired(getDatabaseHelper(),
				Recommendation.class, resortId);
	}

	/***************************************************************
	 **************** </ApiFragment Callback Methodes> *************
	 ***************************************************************/

	/***************************************************************
	 ***************** <LoaderManager Callback Methodes> ***********
	 ***************************************************************/

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Picks the favorites query or the full query from showFavorites at creation time, which
		// is why toggling favorites must restart the loader. It returns null for any other id or a
		// missing resort.
		if (id == getUniqueIntegerIdentifier() && resortId != null) {
			ContentQuerySettings settings;
			if (showFavorites) {
				settings = Recommendation
						.getFavoriteRecommendationContentQuerySettings(
								getActivity(), getDatabaseHelper(), resortId);

			} else {
				settings = Recommendation
						.getRecommendationContentQuerySettings(getActivity(),
								getDatabaseHelper(), resortId);
			}
			return new CursorLoader(getActivity(), settings.uri,
					settings.projection, settings.selection,
					settings.selectionArgs, settings.sortOrder);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// swapCursor leaves the old cursor open, since the loader owns and closes it.
			recommendationCursorAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// Drops the adapter's reference before the loader releases the cursor.
			recommendationCursorAdapter.swapCursor(null);
		}
	}

	/***************************************************************
	 **************** </LoaderManager Callback Methodes> ***********
	 ***************************************************************/

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Outside a RootActivity host, the menu items keep their visibility.
		RootActivity rootActivity = getRootActivity();
		if (rootActivity != null) {
			boolean drawerOpen = rootActivity.getmDrawerLayout()
					.isDrawerOpen(Gravity.LEFT);

			// hide toggle buttons with the navigation drawer
			menu.findItem(R.id.menu_action_map).setVisible(!drawerOpen);
			menu.findItem(R.id.menu_action_favorites).setVisible(!drawerOpen);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recommendation_master_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_action_favorites: {
			// Toggling hides the filter bar for favorites, clears the detail pane and selection,
			// then restarts the loader. For example, false to true makes onCreateLoader use the
			// favorite query settings.
			showFavorites = !showFavorites;
			filter.setVisibility(showFavorites ? View.GONE : View.VISIBLE);
			masterFragmentSelectionListener.showPlaceholder();
            listView.setItemChecked(-1, true);
			if (resortId != null) {
				getLoaderManager().restartLoader(getUniqueIntegerIdentifier(),
						null, this);
			}
			return true;
		}
		case R.id.menu_action_map: {
			// Opens the recommendation map detail in FragmentHostingActivity, passing the type as
			// an ordinal, an integer of 0 and no string.
			Bundle bundle = new Bundle();
			bundle.putInt(DETAIL_FRAGMENT_SELECTION_KEY,
					DetailFragmentType.DETAIL_FRAGMENT_TYPE_RECOMMENDATION_MAP
							.ordinal());
			bundle.putInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY, 0);
			bundle.putString(DETAIL_FRAGMENT_SELECTION_STRING_KEY, null);
			Intent intent = new Intent(getActivity(),
					FragmentHostingActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
