/*
 * Serves search suggestions for activities. query takes the typed text from the first selection
 * argument and finds activities of the currently selected resort whose title contains that text,
 * sorted by title. It returns them as a MatrixCursor laid out by COLUMNS. onCreate stores the
 * activity DAO that query uses. A static UriMatcher sends suggestion URIs to the search and
 * shortcut-refresh URIs to a null result.
 */
package com.selvinia.resortapp.contentprovider;

import android.app.SearchManager;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class ActivitySearchSuggestionsContentProvider extends SearchSuggestionsContentProvider {

	/**
	 * Read while sURIMatcher is built during static initialization. It is declared above the
	 * matcher so that it already holds a value at that point.
	 */
	public static String AUTHORITY = "com.selvinia.resortapp.contentprovider.ActivitySearchSuggestionsContentProvider";
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	private RuntimeExceptionDao<SelviniaActivity, Integer> selviniaActivityRuntimeDao;

	@Override
    public boolean onCreate() {
		selviniaActivityRuntimeDao = getHelper().getSelviniaActivityRuntimeDao();
        return true;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) {
		String strQuery = "";

		// Missing or empty arguments return null before the URI is matched. Such a call therefore
		// never reaches the unknown-URL exception.
		if (selectionArgs == null || selectionArgs.length <= 0) {
            return null;
		}

		strQuery = selectionArgs[0];

		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:

            List<SelviniaActivity> data = null;

            try {
                // Wraps the text in SQL wildcards, so "ski" becomes "%ski%" and matches anywhere
                // in the title. An empty string becomes "%%" and matches every title. A typed % or
                // _ also acts as a wildcard.
                String query = String.format("%%%s%%", strQuery);
                Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

                // With no selected resort, data stays null and the method returns null instead of
                // an empty cursor.
                if (selectedResortId != null) {
                    data = selviniaActivityRuntimeDao.queryBuilder().orderBy("title", true)
                            .where()
                            .eq("resort_id", selectedResortId)
                            .and()
                            .like("title", query)
                            .query();
                }

            } catch (SQLException e) {
                // The failure is only printed; data stays null, so the caller receives null.
                e.printStackTrace();
            }

            if (data == null) {
                return null;
            }

            return createSearchSuggestions(data);

        // Shortcut refresh is answered with no cursor.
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

    private Cursor createSearchSuggestions(List<SelviniaActivity> dataSource) {
        // Values are added by position against COLUMNS: the id first, then the title twice. Each
        // activity in list order becomes one row, and an empty list gives a cursor with no rows.
        MatrixCursor resultCursor = new MatrixCursor(COLUMNS);

        for (SelviniaActivity activity : dataSource) {
            MatrixCursor.RowBuilder rowBuilder = resultCursor.newRow();
            rowBuilder.add(activity.getId());
            rowBuilder.add(activity.getTitle());
            rowBuilder.add(activity.getTitle());
        }

        return resultCursor;
    }
}
