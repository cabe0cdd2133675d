/*
 * Like the read-only base, except that update is left alone. Insert, bulk insert and delete return
 * null or 0 at both the public level and the callback level. Query and update both run through
 * OrmLiteSimpleContentProvider, so subclasses can read and change existing rows but cannot add or
 * remove them.
 */
package com.selvinia.resortapp.contentprovider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherPattern;
import com.tojc.ormlite.android.framework.OperationParameters;

public abstract class OrmLiteReadUpdateContentProvider<T extends OrmLiteSqliteOpenHelper> extends OrmLiteSimpleContentProvider<T> {

	@Override
	public Uri onInsert(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.InsertParameters parameters) {
		return null;
	}

	@Override
	public Uri onBulkInsert(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.InsertParameters parameters) {
		return null;
	}

	/**
	 * onUpdate is not overridden here, unlike in the read-only base, so update requests reach the
	 * parent's handling.
	 */
	@Override
	public int onDelete(T helper, SQLiteDatabase db, MatcherPattern matcherPatternResult, OperationParameters.DeleteParameters parameters) {
		return 0;
	}


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return 0;
    }

    /**
     * Reports zero deleted rows without looking at the URI or selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
