/*
 * Shows activity categories in a grid and lets the user pick one as the activity filter. A
 * CursorLoader identified by the fragment's unique integer id queries with the settings that
 * Category builds, and the resulting cursor is swapped into the grid adapter. onResume restarts
 * the loader so the grid is re-queried each time the fragment returns. A tap clears
 * selected_activity on the category rows, sets it on the tapped row, stores the category name as
 * the filter display string, resets the time and query-string filters, and finishes the hosting
 * activity.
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
import com.selvinia.resortapp.activities.ActivityFilterActivity;
import com.selvinia.resortapp.adapters.ActivityCategoryCursorAdapter;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.SettingsManager;

public class ActivityCategoriesFragment extends FilterFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    private GridView gridView;
    private ActivityCategoryCursorAdapter activityCategoryCursorAdapter;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.activity_filter_categories_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.activity_categories_fragment, container, false);

        gridView = (GridView) result.findViewById(R.id.activity_categories_fragment_gridview);

        // The adapter starts with a null cursor, so rows appear only after onLoadFinished swaps
        // data in.
        activityCategoryCursorAdapter = new ActivityCategoryCursorAdapter(getActivity(), null, getDatabaseHelper());
        gridView.setAdapter(activityCategoryCursorAdapter);

        gridView.setOnItemClickListener(this);

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateContent();
    }

    public void updateContent()
    {
        // restartLoader, unlike initLoader, discards the previous result and queries again on
        // every call. The same id is checked in all three loader callbacks.
        LoaderManager.getInstance(this).restartLoader(getUniqueIntegerIdentifier(), null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // A cursor adapter's getItem returns its cursor moved to that position, so the column
        // reads below apply to the tapped row.
        Cursor cursor = (Cursor) activityCategoryCursorAdapter.getItem(position);

        Integer categoryId = cursor.getInt(cursor.getColumnIndex("_id"));
        String categoryName = cursor.getString(cursor.getColumnIndex("name"));

        // Reset selected_activity
        ContentValues values = new ContentValues();
        // A null selection updates every row the provider matches. The next update then sets the
        // flag on only the tapped id, which keeps the selection single.
        values.put("selected_activity", false);
        getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);

        // Select the category
        values = new ContentValues();
        values.put("selected_activity", true);

        // The selection is the column name followed by the placeholder string resource, and
        // categoryId is supplied as its argument.
        String where = "_id" + getString(R.string.content_resolver_argument_placeholder);
        String[] whereArguments = {categoryId.toString()};
        getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, where, whereArguments);

        // Save the setting
        SettingsManager.setActivityFilterDisplayString(getActivity(), categoryName);

        // Reset time filter and query string filter
        ActivityFilterActivity.resetTimeFilter(getActivity());
        // The filters are reset after the category is saved, so a newly chosen category starts
        // with no time or text restriction.
        ActivityFilterActivity.resetQueryStringFilter(getActivity());

        // Status has changed
        getActivity().finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Any other id yields null; this fragment only requests its own id.
        if (id == getUniqueIntegerIdentifier())
        {
            ContentQuerySettings settings = Category.getActivityCategoryContentQuerySettings(getActivity(), getDatabaseHelper());

            return new CursorLoader(getActivity(), settings.uri, settings.projection, settings.selection,
                    settings.selectionArgs, settings.sortOrder);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        if (loader.getId() == getUniqueIntegerIdentifier())
        {
            // swapCursor does not close the old cursor, which is right here because the loader
            // owns and closes the cursors it delivers.
            activityCategoryCursorAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (loader.getId() == getUniqueIntegerIdentifier())
        {
            // Drops the adapter's reference before the loader closes its cursor, so the grid never
            // reads a closed cursor.
            activityCategoryCursorAdapter.swapCursor(null);
        }
    }
}
