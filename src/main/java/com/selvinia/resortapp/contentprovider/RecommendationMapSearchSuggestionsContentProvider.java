/*
 * Search suggestions for recommendations that have map coordinates. It reads the typed text from
 * the first selection argument. Results are limited to the selected resort and to titles
 * containing that text, sorted by title. Rows whose latitude or longitude is 0 are also dropped.
 * The base class builds the result cursor, and a static UriMatcher routes suggestion and shortcut
 * URIs.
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

public class RecommendationMapSearchSuggestionsContentProvider extends RecommendationBaseSearchSuggestionsContentProvider {

	/**
	 * Must be assigned before sURIMatcher, which reads it during static initialization.
	 */
	public static String AUTHORITY = "com.selvinia.resortapp.contentprovider.RecommendationMapSearchSuggestionsContentProvider";
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) {
		String strQuery = "";

		// Missing or empty arguments return null before URI matching, so no exception is thrown
		// for them.
		if (selectionArgs == null || selectionArgs.length <= 0) {
            return null;
		}

		strQuery = selectionArgs[0];

		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:

            List<Recommendation> data = null;

            try {
                // "cafe" becomes "%cafe%", a match anywhere in the title; empty text becomes "%%"
                // and matches every title.
                String query = String.format("%%%s%%", strQuery);
                Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

                // Either coordinate equal to 0 excludes the row. For example, latitude 0 with
                // longitude 8.5 is excluded, and only rows with both values non-zero pass.
                if (selectedResortId != null) {
                    // only recommendations that have a position on the map
                    data = recommendationRuntimeDao.queryBuilder().orderBy("title", true)
                            .where()
                            .eq("resort_id", selectedResortId)
                            .and()
                            .ne("latitude", 0)
                            .and()
                            .ne("longitude", 0)
                            .and()
                            .like("title", query)
                            .query();
                }

            } catch (SQLException e) {
                // The error is printed and data stays null, so null is returned.
                e.printStackTrace();
            }

            if (data == null) {
                return null;
            }

            return createSearchSuggestions(data);
        // Shortcut refresh returns no cursor; any other URI throws.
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
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to refresh shortcuts...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
		return matcher;
	}
}
