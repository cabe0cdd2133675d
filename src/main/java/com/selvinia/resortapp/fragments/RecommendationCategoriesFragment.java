/*
 * Lists recommendation categories in a grid and lets the user pick one as the recommendation
 * filter. A cursor loader, keyed by the fragment's unique integer id, runs the category query from
 * Category and feeds the cursor adapter; the loader is restarted on every resume, so the grid is
 * queried again. Tapping a cell clears the selected_recommendation flag on all categories through
 * the content resolver and sets it on the tapped one. It then stores the category name as the
 * filter display text, resets the query string filter and finishes the hosting activity.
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

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RecommendationFilterActivity;
import com.selvinia.resortapp.adapters.RecommendationCategoryCursorAdapter;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.SettingsManager;

public class RecommendationCategoriesFragment extends FilterFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	/*
	 * Members
	 */

    private GridView							gridView;
    private RecommendationCategoryCursorAdapter	recommendationCategoryCursorAdapter;

	/*
	 * Lifecycle
	 */
    
    @Override
	public String getTitle(Context context) {
		return context.getString(R.string.recommendation_filter_categories_title);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommendation_categories_fragment, container, false);
		gridView = (GridView)view.findViewById(R.id.recommednation_categories_fragment_gridview);
		// The adapter starts with no cursor and gets one only when onLoadFinished swaps in the
		// loader's result, so the grid is empty until then.
		recommendationCategoryCursorAdapter = new RecommendationCategoryCursorAdapter(getActivity(), null, getDatabaseHelper());
		gridView.setAdapter(recommendationCategoryCursorAdapter);
		gridView.setOnItemClickListener(this);
		return view;
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Restarting here, rather than initialising once, discards any previous result and runs
		// the query again each time the fragment resumes.
		updateContent();
	}
    
    public void updateContent() {
    	// restartLoader replaces any loader registered under the same id; the callbacks below act
    	// only on this id.
    	LoaderManager.getInstance(this).restartLoader(getUniqueIntegerIdentifier(), null, this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Cursor cursor = (Cursor)recommendationCategoryCursorAdapter.getItem(position);
    	// Column indexes are looked up by name on each tap, so the cursor at this position must
    	// contain _id and name columns.
    	Integer categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
    	String categoryName = cursor.getString(cursor.getColumnIndex("name"));
    	
    	// deselect all categories first
    	ContentValues values = new ContentValues();
    	values.put("selected_recommendation", false);
    	// A null selection updates every category row, so afterwards only the tapped category is
    	// marked and the choice is single-select.
    	getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
		
		// select the actual category
		values = new ContentValues();
    	values.put("selected_recommendation", true);
		// The clause is _id followed by the text of a string resource, and selectionArgs supplies
		// the category id as a string, for example "12" for category 12.
		String where = "_id" + getString(R.string.content_resolver_argument_placeholder);
		String[] selectionArgs = {categoryId.toString()};
		getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, where, selectionArgs);
		
		// persist the category
		SettingsManager.setRecommendationFilterDisplayString(getActivity(), categoryName);
		// The display name is saved and the query string filter reset before the activity is
		// finished, so both are in place when the flow ends.
		RecommendationFilterActivity.resetQueryStringFilter(getActivity());
        getActivity().finish();
    }

    /*
     * Loader Callbacks
     */

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		if (id == getUniqueIntegerIdentifier()) {
			ContentQuerySettings contentQuerySettings = Category.getRecommendationCategoryContentQuerySettings(getActivity(), getDatabaseHelper());
			loader = new CursorLoader(getActivity(), contentQuerySettings.uri, contentQuerySettings.projection, contentQuerySettings.selection,
					contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
		}
		// Null is returned for any other id.
		return loader;
	}
    
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// The adapter takes each new cursor the loader delivers; the loader keeps ownership of
			// the cursors it hands out.
			recommendationCategoryCursorAdapter.swapCursor(cursor);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// Dropping the cursor on reset stops the adapter from reading one the loader is
			// releasing.
			recommendationCategoryCursorAdapter.swapCursor(null);
		}
	}

}
