/*
 * Base for ORMLite content providers that reject every write. Insert, bulk insert, update and
 * delete are overridden twice: as the public ContentProvider methods and as the library's onX
 * callbacks. Every one of them returns null or 0 without touching the database, so only query
 * keeps the behaviour of OrmLiteSimpleContentProvider.
 */
package com.selvinia.resortapp.contentprovider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherPattern;
import com.tojc.ormlite.android.framework.OperationParameters;

public abstract class OrmLiteReadOnlyContentProvider<T extends OrmLiteSqliteOpenHelper> extends OrmLiteSimpleContentProvider<T> {

	@Override
	public Uri onInsert(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.InsertParameters parameters) {
		// A null Uri tells the caller that no row was inserted.
		return null;
	}

	@Override
	public Uri onBulkInsert(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.InsertParameters parameters) {
		return null;
	}

	@Override
	public int onUpdate(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.UpdateParameters parameters) {
		return 0;
	}

	@Override
	public int onDelete(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.DeleteParameters parameters) {
		return 0;
	}


    /**
     * Overriding the public entry points as well means a write returns here at once and is never
     * routed by the parent to a matcher pattern.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Zero rows affected, whatever the URI or selection.
        return 0;
    }
}
