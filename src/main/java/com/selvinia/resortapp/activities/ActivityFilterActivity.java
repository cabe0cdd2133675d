/*
 * Filter screen for activities with a time tab and a category tab, built on FilterActivity's pager
 * and search handling. Filter state lives outside the activity: the date filter type and the query
 * strings are kept in SettingsManager, and category selection in the category content provider, so
 * the static reset methods work with any Context. A submitted search stores the query, clears the
 * other two filters and closes the screen.
 */
package com.selvinia.resortapp.activities;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.ActivityCategoriesFragment;
import com.selvinia.resortapp.fragments.ActivityTimeFragment;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

public class ActivityFilterActivity extends FilterActivity {

    private ActivityCategoriesFragment activityCategoriesFragment;
    private ActivityTimeFragment activityTimeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list must be filled before super.onCreate, which builds the pager adapter over it;
        // list order is tab order, with time first.
        fragments = new ArrayList<>();

        activityTimeFragment = new ActivityTimeFragment();
        fragments.add(activityTimeFragment);

        activityCategoriesFragment = new ActivityCategoriesFragment();
        fragments.add(activityCategoriesFragment);

        // Only a fresh start reads the stored setting; on recreation super.onCreate restores
        // queryString from the instance state instead.
        if (savedInstanceState == null) {
            queryString = SettingsManager.getActivityFilterQueryString(this);
        }
        super.onCreate(savedInstanceState);
        // After recreation the pager shows the restored fragments, so the fields are swapped for
        // those instances; otherwise the reset listener would refresh pages that are not on
        // screen.
        activityTimeFragment = shownPage(activityTimeFragment);
        activityCategoriesFragment = shownPage(activityCategoriesFragment);
        setTitle(getString(R.string.activity_filter_title));

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all three filters in storage first, then tells both tabs to reload from
                // it.
                ActivityFilterActivity.resetAllFilter(ActivityFilterActivity.this);
                activityTimeFragment.updateContent();
                activityCategoriesFragment.updateContent();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        FirebaseAnalytics tracker = ((SelviniaApplication) getApplication()).getTracker();

        // Track screen view
        Bundle bundle = new Bundle();
        Resort selectedResort = Resort.getSelectedResort(getHelper());
        Language deviceLanguage = SettingsManager.getAppLanguage(ActivityFilterActivity.this);
        // The screen class joins the prefix chosen for the selected resort and app language with
        // the same screen name sent below.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, ((SelviniaApplication) getApplication()).getScreenClassForResort(selectedResort, deviceLanguage) + getString(R.string.screen_name_activity_filter));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_activity_filter));
        tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void handleSearchQuery(String query) {
        // Empty queries are ignored and the screen stays open; a non-empty one replaces the time
        // and category filters instead of combining with them.
        if (query != null && !TextUtils.isEmpty(query)) {
            SettingsManager.setActivityFilterQueryString(this, query);
            SettingsManager.setActivityFilterDisplayString(this, query);

            ActivityFilterActivity.resetTimeFilter(this);
            ActivityFilterActivity.resetCategoryFilter(this);
            finish();
        }
    }

    public static void resetTimeFilter(Context context) {
        SettingsManager.setDateFilterType(context, Commons.DateFilterType.DATE_FILTER_TYPE_ALL);
    }

    public static void resetCategoryFilter(Context context) {
        ContentValues values = new ContentValues();
        values.put("selected_activity", false);
        // A null selection updates every row under the category URI, unselecting all activity
        // categories at once.
        context.getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
    }

    public static void resetQueryStringFilter(Context context) {
        SettingsManager.setActivityFilterQueryString(context, "");
    }

    public static void resetAllFilter(Context context) {
        ActivityFilterActivity.resetTimeFilter(context);
        ActivityFilterActivity.resetCategoryFilter(context);
        ActivityFilterActivity.resetQueryStringFilter(context);
    }
}
