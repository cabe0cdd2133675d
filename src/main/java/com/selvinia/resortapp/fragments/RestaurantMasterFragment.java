/*
 * Lists the restaurants of one resort and reports a tapped restaurant's ID to the master-detail
 * selection listener. The rows come from a CursorLoader over the query settings that Restaurant
 * supplies for the resort, keyed by this fragment's unique integer ID. The network request only
 * refreshes stored data, and on success the loader is forced to reload so the list picks up the
 * new rows. Without a resort ID no loader is started and the list stays empty.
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
import com.selvinia.resortapp.adapters.RestaurantCursorAdapter;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.net.RestaurantListRequest;
import com.selvinia.resortapp.net.RestaurantListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class RestaurantMasterFragment extends SelviniaListViewFragment implements ApiFragment, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created with no cursor; onLoadFinished and onLoaderReset swap the loader's cursor in and
	 * out.
	 */
	private RestaurantCursorAdapter restaurantCursorAdapter;
	private static final String RESORT_ID = "RESORT_ID";
	private Integer resortId;

	/**
	 * The ID is kept in the arguments so it survives re-creation of the fragment; with null, no
	 * arguments are set and no loader is started.
	 */
	public static RestaurantMasterFragment newInstance(Integer resortId) {

		RestaurantMasterFragment f = new RestaurantMasterFragment();
		if (resortId != null) {
			Bundle args = new Bundle();
			args.putInt(RESORT_ID, resortId);
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view returned by the superclass is not used; this fragment inflates its own layout
		// below.
		super.onCreateView(inflater, container, savedInstanceState);
		screenName = getString(R.string.screen_name_restaurant_list);

		// get resort ID from arguments
		Bundle args = getArguments();
		if (args != null)
			resortId = args.getInt(RESORT_ID);

		View rootView = inflater.inflate(R.layout.restaurant_master_fragment, container, false);
		restaurantCursorAdapter = new RestaurantCursorAdapter(getActivity(), null, getDatabaseHelper());
		listView = (ListView) rootView.findViewById(R.id.restaurant_listview);
		listView.setAdapter(restaurantCursorAdapter);
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter item is the cursor moved to the tapped position, so its _ID column
				// holds that restaurant's ID.
				Cursor cursor = (Cursor) restaurantCursorAdapter.getItem(pos);
				Integer restaurantId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESTAURANT, restaurantId, null);
			}
		});

		if (resortId != null) {
			// initLoader reuses an existing loader with this ID after re-creation instead of
			// creating a new one; results arrive in onLoadFinished.
			getLoaderManager().initLoader(getUniqueIntegerIdentifier(), null, this);
		}

		super.restoreScrollPosition(savedInstanceState);

		return rootView;
	}

	@Override
	protected String getMasterFragmentTitle() {
		return getString(R.string.restaurant_master_fragment);
	}

	// ////////////////////////////////////////////////////////
	// /////////// ApiFragment interface implementation //////////
	// ///////////////////////////////////////////////////////

	@Override
	public void startRequest(boolean onlyAddListener) {
		// attach to a running request with the same cache key or start a new one
		if (onlyAddListener)
			getSpiceManager().addListenerIfPending(RestaurantListResponseWrapper.class, getCacheKey(), new RestaurantListRequestListener());
		else
			getSpiceManager().execute(new RestaurantListRequest(resortId), getCacheKey(), -1L, new RestaurantListRequestListener());
	}

	@Override
	public String getCacheKey() {
		return uniqueStringIdentifier;
	}

	@Override
	public boolean isDataExpired() {
		return QueryHelper.isListDataExpired(getDatabaseHelper(), Restaurant.class, resortId);
	}

	private class RestaurantListRequestListener implements PendingRequestListener<RestaurantListResponseWrapper> {

		@Override
		public void onRequestNotFound() {
			// Called when startRequest(true) finds nothing pending under the cache key; a full
			// request is then started.
			startRequest(false);
		}

		@Override
		public void onRequestSuccess(RestaurantListResponseWrapper result) {
			// reload the loader so the list shows the new data
			Loader<Cursor> loader = getLoaderManager().getLoader(getUniqueIntegerIdentifier());
			// Only a started loader is forced; forceLoad re-runs the query and delivers the new
			// cursor to onLoadFinished.
			if (loader != null && loader.isStarted())
				loader.forceLoad();
		}

		/**
		 * On failure nothing changes, and the list keeps the rows the loader already delivered
		 * from the database.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
		}
	}

	@Override
	public void setupWithCachedContent() {
		// cached content is delivered by the loader
	}

	// ////////////////////////////////////////////////////////
	// ///////////// LoaderCallbacks interface implementation /////////////
	// ///////////////////////////////////////////////////////

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Only this fragment's loader ID with a known resort gets a loader; any other ID returns
		// null.
		if (id == getUniqueIntegerIdentifier() && resortId != null) {
			ContentQuerySettings settings = Restaurant.getRestaurantContentQuerySettings(getActivity(), resortId);
			return new CursorLoader(getActivity(), settings.uri, settings.projection, settings.selection, settings.selectionArgs, settings.sortOrder);
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		// The ID check keeps cursors from other loaders in the same LoaderManager out of this
		// adapter; swapCursor leaves closing the old cursor to the loader.
		if (loader.getId() == getUniqueIntegerIdentifier())
			restaurantCursorAdapter.swapCursor(result);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here stops the adapter from reading a cursor the loader is about to
		// close.
		if (loader.getId() == getUniqueIntegerIdentifier())
			restaurantCursorAdapter.swapCursor(null);
	}
}
