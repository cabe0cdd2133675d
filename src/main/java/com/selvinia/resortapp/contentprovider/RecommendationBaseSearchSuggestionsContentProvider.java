/*
 * Shared base for the two recommendation suggestion providers. onCreate stores the recommendation
 * DAO in a protected field that the subclasses query. createSearchSuggestions turns their result
 * list into a MatrixCursor with rows of id, title, title in COLUMNS order.
 */
package com.selvinia.resortapp.contentprovider;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.selvinia.resortapp.models.Recommendation;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public abstract class RecommendationBaseSearchSuggestionsContentProvider extends SearchSuggestionsContentProvider {

    protected RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao;


    @Override
    public boolean onCreate() {
        recommendationRuntimeDao = getHelper().getRecommendationRuntimeDao();
        return true;
    }

    /**
     * An empty list gives a cursor with columns but no rows. This differs from the null that the
     * subclasses return when there is no resort or the query fails.
     */
    protected Cursor createSearchSuggestions(List<Recommendation> dataSource) {
        MatrixCursor resultCursor = new MatrixCursor(COLUMNS);

        for (Recommendation recommendation : dataSource) {
            MatrixCursor.RowBuilder rowBuilder = resultCursor.newRow();
            rowBuilder.add(recommendation.getId());
            rowBuilder.add(recommendation.getTitle());
            rowBuilder.add(recommendation.getTitle());
        }

        return resultCursor;
    }
}
