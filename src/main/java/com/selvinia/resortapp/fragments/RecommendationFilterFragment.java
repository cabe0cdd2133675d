/*
 * Lets the user pick several recommendation categories as a filter and shows how many
 * recommendations match. A cursor loader, keyed by the fragment's unique integer id, keeps the
 * category grid in step with the database. Tapping a cell toggles that category's
 * selected_recommendation flag through the content resolver, and the reset button clears the flag
 * on all categories. After each change, and once while the view is built, updateShowButton runs
 * the recommendation query for the optional resort id and writes the row count into the show
 * button. The show button returns to the root activity.
 */
package com.selvinia.resortapp.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.RecommendationCategoryCursorAdapter;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;

public class RecommendationFilterFragment extends SelviniaBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/*
	 * Constants
	 */
	
	private static final String	RESORT_ID = "RESORT_ID";
	
	/*
	 * Members
	 */

    private GridView							gridView;
    private Button								resetButton;
    private Button								showButton;
    /**
     * Null when newInstance got no resort id; it is passed unchanged to the recommendation query.
     */
    private Integer             				resortId;
    private RecommendationCategoryCursorAdapter	recommendationCategoryCursorAdapter;

	/*
	 * Instantiation
	 */
	
	public static RecommendationFilterFragment newInstance(Integer resortId) {
		RecommendationFilterFragment recommendationFilterFragment = new RecommendationFilterFragment();
		if (resortId != null) {
			Bundle arguments = new Bundle();
			arguments.putInt(RESORT_ID, resortId);
			recommendationFilterFragment.setArguments(arguments);
		}
		return recommendationFilterFragment;
	}
	
	/*
	 * Lifecycle
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommendation_filter_fragment, container, false);
		
		// get resortId extra if available
		Bundle extras = getArguments();
		if (extras != null) {
			resortId = extras.getInt(RESORT_ID);
		}
		
		getBaseActivity().setDetailFragmentTitle(getString(R.string.recommendation_filter_title));

		// setup reset button
		resetButton = (Button)view.findViewById(R.id.reset_filter_button);
		resetButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	// deselect all categories
            	ContentValues values = new ContentValues();
            	values.put("selected_recommendation", false);
            	// A null selection updates every category row.
            	getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
				// The count is queried again right after the write, so the button reflects the new
				// selection.
				updateShowButton();
			}
		});
		
		// setup gridview
		recommendationCategoryCursorAdapter = new RecommendationCategoryCursorAdapter(getActivity(), null, getDatabaseHelper());
		gridView = (GridView)view.findViewById(R.id.category_gridview);
		gridView.setAdapter(recommendationCategoryCursorAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Cursor cursor = (Cursor)recommendationCategoryCursorAdapter.getItem(position);
            	Integer categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
            	// The flag is read as an int and any nonzero value counts as selected. A tap on a
            	// selected cell therefore clears it, and a tap on an unselected cell sets it.
            	Integer selectedRecommendation = cursor.getInt(cursor.getColumnIndex("selected_recommendation"));
				ContentValues values = new ContentValues();
				
				// toggle the selection of the actual category
				if (selectedRecommendation != 0) {
					// un-select it
					values.put("selected_recommendation", false);
				} else {
					values.put("selected_recommendation", true);
				}
				// Only the tapped row is updated; its id reaches the clause through selectionArgs
				// as a string.
				String where = "_id" + getString(R.string.content_resolver_argument_placeholder);
				String[] selectionArgs = {categoryId.toString()};
				getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, where, selectionArgs);
            	
				updateShowButton();
			}
        });
		
		// setup show button
		showButton = (Button)view.findViewById(R.id.show_button);
		showButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		// This runs before the loader starts, so the button shows a count as soon as the view
		// appears. showButton must already be assigned, because updateShowButton writes to it.
		updateShowButton();
		showButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	// return to the root activity
				Intent intent = new Intent(getActivity(), RootActivity.class);
			    // CLEAR_TOP finishes any activities above an existing root activity in the task,
			    // and SINGLE_TOP makes that instance receive the intent instead of a new one being
			    // created.
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    getActivity().startActivity(intent);
			}
		});
		
		// init loader for getting and reacting on database changes
    	LoaderManager.getInstance(this).initLoader(getUniqueIntegerIdentifier(), null, this);
    	
		// initLoader, unlike restartLoader, reuses an existing loader with the same id, so a
		// re-created view gets the last result instead of triggering a new query.
		return view;
	}
	
	private void updateShowButton() {
		// The query runs synchronously on the calling thread, which here is the main thread from
		// onCreateView and the click handlers.
		ContentQuerySettings contentQuerySettings = Recommendation.getRecommendationContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);
		Cursor cursor = getActivity().getContentResolver().query(contentQuerySettings.uri, contentQuerySettings.projection,  contentQuerySettings.selection,
				contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
    	// Only the row count is used, for example 7 matching rows put 7 into the button title; the
    	// cursor is closed right afterwards.
    	String showButtonTitle = String.format(getString(R.string.show_recommendations_button_title), cursor.getCount());
    	showButton.setText(showButtonTitle);
    	
    	// close cursor
    	cursor.close();
	}

    /*
     * Loader Callbacks
     */

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		// This builds the same category query as RecommendationCategoriesFragment.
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
			// The adapter takes each cursor the loader delivers, so toggled flags appear in the
			// grid once the loader picks up the change.
			recommendationCategoryCursorAdapter.swapCursor(cursor);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// The cursor is cleared on reset so the adapter no longer reads the old one.
			recommendationCategoryCursorAdapter.swapCursor(null);
		}
	}
}
