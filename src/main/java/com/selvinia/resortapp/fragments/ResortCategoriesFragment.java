/*
 * Shows resort categories in a grid as one tab of the filter screen and turns a tap into a
 * single-category filter. Categories come from a CursorLoader keyed by the fragment's unique
 * integer identifier. The loader is restarted on every resume, so each return to the fragment runs
 * a fresh query. A tap logs a Firebase screen-view event and clears the "selected_resort" flag on
 * every category before setting it on the tapped one. It then stores the category name as the
 * filter display text, resets the country and query-string filters and finishes the hosting
 * activity.
 */
package com.selvinia.resortapp.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.ResortFilterActivity;
import com.selvinia.resortapp.adapters.ResortCategoryCursorAdapter;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;

public class ResortCategoriesFragment extends FilterFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private GridView gridView;
	/**
	 * Created with a null cursor; it stays empty until onLoadFinished swaps in the loaded
	 * categories.
	 */
	private ResortCategoryCursorAdapter resortCategoryCursorAdapter;
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.resort_filter_experiences_title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resort_categories_fragment, container, false);
		
		this.gridView = (GridView) view.findViewById(R.id.resort_categories_fragment_gridview);
		// The adapter starts without a cursor because the categories are loaded asynchronously by
		// the loader that onResume starts.
		this.resortCategoryCursorAdapter = new ResortCategoryCursorAdapter(getActivity(), null, getDatabaseHelper());
		this.gridView.setAdapter(this.resortCategoryCursorAdapter);
		this.gridView.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		updateContent();
	}
	
	public void updateContent() {
		// restartLoader discards any existing loader with this id and its data, whereas initLoader
		// would hand back the cursor it already has.
		getLoaderManager().restartLoader(getUniqueIntegerIdentifier(), null, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is its cursor moved to the tapped row, so the column reads below must
		// happen before anything moves it again.
		Cursor cursor = (Cursor) this.resortCategoryCursorAdapter.getItem(position);
		
		Integer categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
		String displayString = cursor.getString(cursor.getColumnIndex("name"));
		String categoryName = cursor.getString(cursor.getColumnIndex("name"));

        // Track the screen view
        FirebaseAnalytics tracker = ((SelviniaApplication) getActivity().getApplication()).getTracker();
        Bundle params = new Bundle();
        Resort.getSelectedResort(this.getDatabaseHelper());
        // The screen class is the filter screen name, "/" and the category name, lowercased with
        // spaces removed; for example "Resort Filter" and "Winter Sports" give
        // "resortfilter/wintersports".
        String keyScreenClass = getString(R.string.screen_name_activity_filter) + "/" + categoryName;
        keyScreenClass = keyScreenClass.toLowerCase().replace(" ", "");
        SettingsManager.getAppLanguage(getContext());
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, keyScreenClass);
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_activity_filter));
        tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

		// Deselect all categories, then select only the clicked one
    	ContentValues values = new ContentValues();
    	// A null selection updates every category row, so clearing all rows first leaves at most
    	// one category selected after the second update.
    	values.put("selected_resort", false);
    	
    	getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
    	
		values = new ContentValues();
		values.put("selected_resort", true);
		
		// The selection is "_id" followed by the placeholder string resource, which the single
		// selection argument binds to the tapped category's id.
		String where = "_id" + getString(R.string.content_resolver_argument_placeholder);
		
		String selectionArgs[] = {categoryId.toString()};
		
		getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, where, selectionArgs);
		
		// Store the filter, reset the other filters and close the filter screen
		SettingsManager.setResortFilterDisplayString(getActivity(), displayString);
		// Choosing a category resets the country and query-string filters, so the category is the
		// only filter left active.
		ResortFilterActivity.resetCountryFilter(getActivity());
		ResortFilterActivity.resetQueryStringFilter(getActivity());
		
		getActivity().finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		// Only a request for this fragment's own id builds a query; any other id gets a null
		// loader.
		if(id == getUniqueIntegerIdentifier()) {
			ContentQuerySettings resortCategoryContentQuerySettings = Category.getResortCategoryContentQuerySettings(getActivity());
			loader = new CursorLoader(getActivity(), resortCategoryContentQuerySettings.uri, resortCategoryContentQuerySettings.projection, resortCategoryContentQuerySettings.selection, resortCategoryContentQuerySettings.selectionArgs, resortCategoryContentQuerySettings.sortOrder);
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(loader.getId() == getUniqueIntegerIdentifier())
		{
			// swapCursor returns the previous cursor without closing it, leaving the loader to
			// close the cursors it delivered.
			this.resortCategoryCursorAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loader.getId() == getUniqueIntegerIdentifier())
		{
			// Dropping the cursor here keeps the adapter from reading a cursor the loader is about
			// to release.
			this.resortCategoryCursorAdapter.swapCursor(null);
		}
	}
}
