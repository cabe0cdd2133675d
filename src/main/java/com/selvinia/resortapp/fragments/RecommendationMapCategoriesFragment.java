/*
 * Reuses the category grid, item selection and load callbacks of RecommendationCategoriesFragment
 * and overrides only loader creation. The query settings come from Category's map-category
 * settings instead of the recommendation-category ones.
 */
package com.selvinia.resortapp.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.utilities.ContentQuerySettings;

public class RecommendationMapCategoriesFragment extends RecommendationCategoriesFragment {

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		// Other ids yield null; the inherited load callbacks still match on the same unique
		// integer id.
		if (id == getUniqueIntegerIdentifier()) {
			ContentQuerySettings contentQuerySettings = Category.getRecommendationMapCategoryContentQuerySettings(getActivity(), getDatabaseHelper());
			loader = new CursorLoader(getActivity(), contentQuerySettings.uri, contentQuerySettings.projection, contentQuerySettings.selection,
					contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
		}
		return loader;
	}

}
