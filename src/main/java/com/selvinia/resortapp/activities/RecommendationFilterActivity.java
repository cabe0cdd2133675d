/*
 * Recommendation filter screen that shows one categories page on the FilterActivity base and keeps
 * its filter state in settings and in category rows of a content provider. A non-empty search
 * query is stored as both query and display string, clears every category selection and closes the
 * screen. The reset button clears categories and query and refreshes the page, and the static
 * reset helpers do the same from any Context.
 */
package com.selvinia.resortapp.activities;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.RecommendationCategoriesFragment;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

public class RecommendationFilterActivity extends FilterActivity {

    private RecommendationCategoriesFragment recommendationCategoriesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fragments and queryString are filled before super.onCreate, so they are set if the base
        // onCreate uses them; queryString comes from settings only on a fresh start, not on
        // restore.
        fragments = new ArrayList<>();
        recommendationCategoriesFragment = new RecommendationCategoriesFragment();
        fragments.add(recommendationCategoriesFragment);
        if (savedInstanceState == null) {
            queryString = SettingsManager.getRecommendationFilterQueryString(this);
        }
        super.onCreate(savedInstanceState);
        // The field takes shownPage's result, so the reset listener refreshes the instance it
        // returns rather than the one built above.
        recommendationCategoriesFragment = shownPage(recommendationCategoriesFragment);
        setTitle(getString(R.string.recommendation_filter_title));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendationFilterActivity.resetAllFilter(RecommendationFilterActivity.this);
                // The page is refreshed after the reset, so the cleared selections appear at once.
                recommendationCategoriesFragment.updateContent();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Log screen view to tracker
        SelviniaApplication application = (SelviniaApplication)getApplication();
        FirebaseAnalytics mFirebaseAnalytics = application.getTracker();
        final Bundle trackerBundle = new Bundle();
        Resort selectedResort = Resort.getSelectedResort(getHelper());
        Language selectedLanguage = SettingsManager.getAppLanguage(this);
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, ((SelviniaApplication)RecommendationFilterActivity.this.getApplication()).getScreenClassForResort(selectedResort, selectedLanguage));
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_recommendation_filter));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, trackerBundle);
    }

    @Override
    protected void handleSearchQuery(String query) {
        // An empty query changes nothing and leaves the screen open.
        if (query != null && !TextUtils.isEmpty(query)) {
            SettingsManager.setRecommendationFilterQueryString(RecommendationFilterActivity.this, query);
            SettingsManager.setRecommendationFilterDisplayString(RecommendationFilterActivity.this, query);
            // A saved text search deselects every category, so query and category selection never
            // stay active together after a search.
            RecommendationFilterActivity.resetCategoryFilter(RecommendationFilterActivity.this);
            finish();
        }
    }

    public static void resetCategoryFilter(Context context) {
        ContentValues values = new ContentValues();
        values.put("selected_recommendation", false);
        // A null selection makes the update touch every row of the categories provider, setting
        // selected_recommendation to false in each.
        context.getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
    }

    public static void resetQueryStringFilter(Context context) {
        SettingsManager.setRecommendationFilterQueryString(context, "");
    }

    public static void resetAllFilter(Context context) {
        resetCategoryFilter(context);
        resetQueryStringFilter(context);
    }
}
