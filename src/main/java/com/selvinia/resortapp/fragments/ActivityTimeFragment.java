/*
 * Lists the date-filter choices for the activity filter screen and checks the one currently
 * stored. A tap saves the choice, logs an analytics screen view, clears the category and text
 * filters and closes the host activity. createDateFilterItems builds ten items in display order.
 * updateContent runs on each resume and checks the row whose type matches SettingsManager's stored
 * date filter type. Choosing a date therefore replaces any other active filters instead of adding
 * to them.
 */
package com.selvinia.resortapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.ActivityFilterActivity;
import com.selvinia.resortapp.adapters.ActivityTimeAdapter;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.DateFilterItem;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

public class ActivityTimeFragment extends FilterFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ActivityTimeAdapter activityTimeAdapter;

    public ActivityTimeFragment() {
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.activity_filter_time_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_time_fragment, container, false);

        listView = (ListView) rootView.findViewById(R.id.activity_time_fragment_listview);
        // The items are built once for each view creation, with titles from
        // Helper.dateFilterTitleForType.
        activityTimeAdapter = new ActivityTimeAdapter(getActivity(), getDatabaseHelper(), createDateFilterItems());
        listView.setAdapter(activityTimeAdapter);

        listView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateContent();
    }

    public void updateContent() {
        Commons.DateFilterType filterType = SettingsManager.getDateFilterType(getActivity());

        // Linear search for the stored type. If no item matches, no row is newly checked.
        for (int i = 0; i < activityTimeAdapter.getCount(); i++) {
            DateFilterItem dateFilterItem = activityTimeAdapter.getItem(i);
            if (dateFilterItem.dateFilterType == filterType) {

                // Scrolls the matching row into view and marks it checked.
                listView.setSelection(i);
                listView.setItemChecked(i, true);

                // selected date filter was found - stop processing
                break;
            }
        }
    }

    /**
     * The order of the adds sets the order of the rows: all, today, tomorrow, next 10 days, then
     * months one to six.
     */
    private ArrayList<DateFilterItem> createDateFilterItems() {
        ArrayList<DateFilterItem> items = new ArrayList<DateFilterItem>();

        // DATE_FILTER_TYPE_ALL
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_ALL;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_ALL);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_TODAY
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_TODAY;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_TODAY);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_TOMORROW
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_TOMORROW;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_TOMORROW);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_NEXT_10DAYS
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_NEXT_10DAYS;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_NEXT_10DAYS);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_MONTH1
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_MONTH1;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_MONTH1);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_MONTH2
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_MONTH2;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_MONTH2);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_MONTH3
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_MONTH3;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_MONTH3);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_MONTH4
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_MONTH4;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_MONTH4);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_MONTH5
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_MONTH5;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_MONTH5);

            items.add(filterItem);
        }

        // DATE_FILTER_TYPE_MONTH6
        {
            DateFilterItem filterItem = new DateFilterItem();
            filterItem.dateFilterType = Commons.DateFilterType.DATE_FILTER_TYPE_MONTH6;
            filterItem.title = Helper.dateFilterTitleForType(getActivity(), Commons.DateFilterType.DATE_FILTER_TYPE_MONTH6);

            items.add(filterItem);
        }

        return items;
    }

    // AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DateFilterItem dateFilterItem = (DateFilterItem) parent.getItemAtPosition(position);

        SettingsManager.setDateFilterType(getActivity(), dateFilterItem.dateFilterType);
        // The title is stored as the display string, which the activity list later upper-cases
        // onto its active-filter button.
        SettingsManager.setActivityFilterDisplayString(getActivity(), dateFilterItem.title);

        SelviniaApplication application = ((SelviniaApplication) getActivity().getApplication());
        FirebaseAnalytics firebaseAnalytics = application.getTracker();

        Bundle params = new Bundle();

        // screen_class
        Resort selectedResort = Resort.getSelectedResort(getDatabaseHelper());
        Language selectedLanguage = SettingsManager.getAppLanguage(getContext());

        // The screen class is the resort and language prefix, then the filter screen name, "/" and
        // the item title. It is then lower-cased and stripped of spaces, so a title "Next 10 Days"
        // ends as the segment "next10days".
        String screenClassName = application.getScreenClassForResort(selectedResort, selectedLanguage);
        screenClassName += getString(R.string.screen_name_activity_filter) + "/" + dateFilterItem.title;

        screenClassName = screenClassName.toLowerCase().replace(" ", "");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassName);

        // screen_name
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getString(R.string.screen_name_activity_filter));

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // Category and query-string filters are cleared so the date choice is the only filter
        // left. Finishing then returns to the screen that opened this one.
        ActivityFilterActivity.resetCategoryFilter(getActivity());
        ActivityFilterActivity.resetQueryStringFilter(getActivity());
        getActivity().finish();
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
