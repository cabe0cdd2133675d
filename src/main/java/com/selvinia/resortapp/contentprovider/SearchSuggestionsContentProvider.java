/*
 * Base for search-suggestion providers that only read: insert, delete and update each throw
 * UnsupportedOperationException. Subclasses share the two match codes and the cursor column
 * layout.
 */
package com.selvinia.resortapp.contentprovider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.net.Uri;

public abstract class SearchSuggestionsContentProvider extends DatabaseContentProvider {

    protected static final int SEARCH_SUGGEST = 0;
    protected static final int SHORTCUT_REFRESH = 1;
    /**
     * Suggestion cursor columns in order: the row id, the display text, and the data put on the
     * intent that is sent when a suggestion is picked.
     */
    protected static final String[] COLUMNS = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
