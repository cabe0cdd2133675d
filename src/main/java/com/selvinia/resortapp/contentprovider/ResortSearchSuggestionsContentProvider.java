/*
 * Search suggestions for resorts. query reads the typed text from the first selection argument and
 * returns resorts whose name contains that text, sorted by name. No selected resort is needed, so
 * every resort is searched. onCreate stores the resort DAO. createSearchSuggestions builds rows of
 * id, name, name in COLUMNS order, and a static UriMatcher routes suggestion and shortcut URIs.
 */
package com.selvinia.resortapp.contentprovider;

import android.app.SearchManager;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.selvinia.resortapp.models.Resort;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class ResortSearchSuggestionsContentProvider extends SearchSuggestionsContentProvider {

	/**
	 * buildUriMatcher reads this during static initialization, so it is declared above
	 * sURIMatcher.
	 */
	public static String AUTHORITY = "com.selvinia.resortapp.contentprovider.ResortSearchSuggestionsContentProvider";
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	private RuntimeExceptionDao<Resort, Integer> resortRuntimeDao;

	@Override
    public boolean onCreate() {
		// Must be set before query runs, because query uses it without a null check.
		resortRuntimeDao = getHelper().getResortRuntimeDao();
        return true;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) {
		String strQuery = "";

		// Missing or empty arguments give a null result without matching the URI.
		if (selectionArgs == null || selectionArgs.length <= 0) {
			return null;
		}

		strQuery = selectionArgs[0];

		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:

            List<Resort> data = null;

            try {
                // "alp" becomes "%alp%"; empty text becomes "%%" and lists every resort.
                String query = String.format("%%%s%%", strQuery);
                // Only the name is filtered, so results can come from any resort in the table.
                data = resortRuntimeDao.queryBuilder().orderBy("name", true).where().like("name", query).query();
            } catch (SQLException e) {
                // The error is printed and data stays null, so null is returned.
                e.printStackTrace();
            }

            if (data == null) {
                return null;
            }

            return createSearchSuggestions(data);

        // Shortcut refresh returns null, and any other URI throws.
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

    private Cursor createSearchSuggestions(List<Resort> dataSource) {
        // One row per resort in list order: the id first, then the name twice. An empty list gives
        // a cursor with no rows.
        MatrixCursor resultCursor = new MatrixCursor(COLUMNS);

        for (Resort resort : dataSource) {
            MatrixCursor.RowBuilder rowBuilder = resultCursor.newRow();
            rowBuilder.add(resort.getId());
            rowBuilder.add(resort.getName());
            rowBuilder.add(resort.getName());
        }

        return resultCursor;
    }
}
