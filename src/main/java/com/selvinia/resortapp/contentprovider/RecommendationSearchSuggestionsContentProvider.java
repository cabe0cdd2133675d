/*
 * Search suggestions for recommendations. It reads the typed text from the first selection
 * argument and matches recommendations of the selected resort whose title contains that text,
 * sorted by title. Unlike the map provider, it does not filter on coordinates. The base class
 * stores the DAO and builds the result cursor, and a static UriMatcher routes suggestion and
 * shortcut URIs.
 */
package com.selvinia.resortapp.contentprovider;

import android.app.SearchManager;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.utilities.QueryHelper;

import java.sql.SQLException;
import java.util.List;

public class RecommendationSearchSuggestionsContentProvider extends RecommendationBaseSearchSuggestionsContentProvider {

	/**
	 * Declared before sURIMatcher because buildUriMatcher reads it during static initialization.
	 */
	public static String AUTHORITY = "com.selvinia.resortapp.contentprovider.RecommendationSearchSuggestionsContentProvider";
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) {
		String strQuery = "";

		// Without a first argument there is no text to search, so null is returned before the URI
		// is checked.
		if (selectionArgs == null || selectionArgs.length <= 0) {
            return null;
		}

		strQuery = selectionArgs[0];

		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:

            List<Recommendation> data = null;

            try {
                // "pool" becomes "%pool%"; an empty argument gives "%%" and matches every title of
                // the resort.
                String query = String.format("%%%s%%", strQuery);
                Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

                // With no selected resort, no query runs and null is returned.
                if (selectedResortId != null) {
                    data = recommendationRuntimeDao.queryBuilder().orderBy("title", true)
                            .where()
                            .eq("resort_id", selectedResortId)
                            .and()
                            .like("title", query)
                            .query();
                }

            } catch (SQLException e) {
                // A failed query only prints the error, and the null result is passed on.
                e.printStackTrace();
            }

            if (data == null) {
                return null;
            }

            return createSearchSuggestions(data);
        // Shortcut refresh gives no cursor; unmatched URIs throw.
        case SHORTCUT_REFRESH:
			return null;
		default:
            throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_REFRESH:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
            throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);


        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // Registers both the bare suggestion path and the same path with one extra segment.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to refresh shortcuts...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
		return matcher;
	}
}
