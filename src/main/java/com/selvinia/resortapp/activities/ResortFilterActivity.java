/*
 * Sets up the resort filter screen on top of FilterActivity. It supplies the two tab fragments and
 * the stored search text before the base onCreate runs, then re-reads the fragment references
 * through shownPage. The static reset helpers each clear one filter: the country and the query
 * text in SettingsManager, and the category selection through the content provider. The reset
 * button and handleSearchQuery both use these helpers.
 */
package com.selvinia.resortapp.activities;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.ResortCategoriesFragment;
import com.selvinia.resortapp.fragments.ResortCountriesFragment;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

/**
 * Resort filter with a country tab and a category tab. Country, category and text search exclude
 * each other, so choosing one resets the other two.
 */
public class ResortFilterActivity extends FilterActivity {

    /**
     * Reassigned from shownPage after super.onCreate, so the reset button refreshes whatever
     * instances that call returns, not necessarily the ones created at the start of onCreate.
     */
    private ResortCountriesFragment resortCountriesFragment;
    private ResortCategoriesFragment resortCategoriesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list and queryString are filled before super.onCreate so they are already set when
        // the base class's onCreate runs.
        fragments = new ArrayList<>();
        resortCountriesFragment = new ResortCountriesFragment();
        fragments.add(resortCountriesFragment);
        resortCategoriesFragment = new ResortCategoriesFragment();
        fragments.add(resortCategoriesFragment);

        // Only a fresh start loads the stored query; on recreation queryString is not reloaded
        // from settings.
        if (savedInstanceState == null) {
            queryString = SettingsManager.getResortFilterQueryString(this);
        }
        super.onCreate(savedInstanceState);
        resortCountriesFragment = shownPage(resortCountriesFragment);
        resortCategoriesFragment = shownPage(resortCategoriesFragment);
        setTitle(getString(R.string.resort_filter_title));

        // Reset clears all three filters, then refreshes both tabs so they show the cleared state
        // at once; unlike a search, it leaves the screen open.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResortFilterActivity.resetAllFilter(ResortFilterActivity.this);
                resortCountriesFragment.updateContent();
                resortCategoriesFragment.updateContent();
            }
        });
    }

    /**
     * Logs a screen view on every return to the foreground, with the screen class derived from the
     * selected resort and the app language.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Log screen view to tracker
        SelviniaApplication application = (SelviniaApplication)getApplication();
        FirebaseAnalytics mFirebaseAnalytics = application.getTracker();
        final Bundle trackerBundle = new Bundle();
        Resort selectedResort = Resort.getSelectedResort(getHelper());
        Language selectedLanguage = SettingsManager.getAppLanguage(this);
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, application.getScreenClassForResort(selectedResort, selectedLanguage));
        trackerBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_activity_filter));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, trackerBundle);
    }

    @Override
    protected void handleSearchQuery(String query) {
        // Empty queries are ignored and the screen stays open.
        if (query != null && !TextUtils.isEmpty(query)) {
            // The query is saved as both the query string and the display string, and the country
            // and category filters are cleared because a text search replaces them; finish then
            // returns to the caller.
            SettingsManager.setResortFilterQueryString(this, query);
            SettingsManager.setResortFilterDisplayString(this, query);

            ResortFilterActivity.resetCountryFilter(this);
            ResortFilterActivity.resetCategoryFilter(this);
            finish();
        }
    }

    /**
     * The "all countries" code means no country filter (see Resort.getResortContentQuerySettings).
     */
    public static void resetCountryFilter(Context context) {
        SettingsManager.setFilterCountryCode(context, context.getString(R.string.all_countries_code));
    }

    public static void resetCategoryFilter(Context context) {
        ContentValues values = new ContentValues();
        values.put("selected_resort", false);
        // A null selection updates every row, so every category loses its selected_resort flag.
        context.getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);
    }

    public static void resetQueryStringFilter(Context context) {
        // Only the query string is cleared; the display string set by handleSearchQuery keeps its
        // last value.
        SettingsManager.setResortFilterQueryString(context, "");
    }

    public static void resetAllFilter(Context context) {
        ResortFilterActivity.resetCountryFilter(context);
        ResortFilterActivity.resetCategoryFilter(context);
        ResortFilterActivity.resetQueryStringFilter(context);
    }
}
