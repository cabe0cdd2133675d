/*
 * Runs a filter screen where the user picks a date range from a spinner and toggles activity
 * categories in a grid, and shows how many activities match. Both choices are kept outside the
 * fragment: the date range through SettingsManager, and each category's selected_activity flag
 * through the content resolver at CategoryContract.CONTENT_URI. After each change,
 * updateShowButton runs the activity query from SelviniaActivity.getActivityContentQuerySettings
 * again and puts the row count into the show button's text. A CursorLoader keyed by
 * getUniqueIntegerIdentifier feeds the category grid, and the show button starts RootActivity with
 * the clear-top and single-top flags.
 */
package com.selvinia.resortapp.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.ActivityCategoryCursorAdapter;
import com.selvinia.resortapp.adapters.ActivityTimeAdapter;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.CategoryContract;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.utilities.Commons.DateFilterType;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.DateFilterItem;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

public class ActivityFilterFragment extends SelviniaBaseFragment implements AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
	private GridView gridView;
	private ActivityCategoryCursorAdapter activityCategoryCursorAdapter;
	private ActivityTimeAdapter activityTimeAdapter;

	/**
	 * Bundle key that newInstance writes and onCreateView reads back.
	 */
	private static final String RESORT_ID = "RESORT_ID";
	/**
	 * Stays null when the fragment was created without a resort id, and is passed as is to the
	 * activity query settings.
	 */
	private Integer resortId;

	private Button resetButton;
	private Spinner timeSpinner;
	private Button showButton;

	/**
	 * A bundle is attached only for a non-null id, so a null argument leaves getArguments() null
	 * and resortId unset.
	 */
	public static ActivityFilterFragment newInstance(Integer resortId) {
		ActivityFilterFragment activityFilterFragment = new ActivityFilterFragment();
		if (resortId != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(RESORT_ID, resortId);
			activityFilterFragment.setArguments(bundle);
		}
		return activityFilterFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_filter_fragment, container, false);
		Bundle arguments = getArguments();
		if (arguments != null) {
			resortId = arguments.getInt(RESORT_ID);
		}

		getBaseActivity().setDetailFragmentTitle(getString(R.string.activity_filter_title));

		resetButton = (Button)view.findViewById(R.id.reset_filter_button);
		resetButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset first stores the all-dates filter, then moves the spinner to the matching
				// item so the control agrees with the stored setting.
				SettingsManager.setDateFilterType(getActivity(), DateFilterType.DATE_FILTER_TYPE_ALL);
				updateTimeSpinner();

				// A null selection updates every category row, clearing all category choices in
				// one call.
				ContentValues values = new ContentValues();
				values.put("selected_activity", false);
				getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, null, null);

				// Recount after both resets, because the match count depends on the date filter
				// and on the category flags.
				updateShowButton();
			}
		});

		// Spinner positions follow the order of the list from createDateFilterItems.
		activityTimeAdapter = new ActivityTimeAdapter(getActivity(), getDatabaseHelper(), createDateFilterItems());
		timeSpinner = (Spinner)view.findViewById(R.id.time_spinner);
		timeSpinner.setAdapter(activityTimeAdapter);
		timeSpinner.setOnItemSelectedListener(this);

		// Shows the date filter already stored in settings instead of defaulting to the first
		// item.
		updateTimeSpinner();

		// Starts with no cursor; rows appear once the loader delivers one in onLoadFinished.
		activityCategoryCursorAdapter = new ActivityCategoryCursorAdapter(getActivity(), null, getDatabaseHelper());
		gridView = (GridView)view.findViewById(R.id.category_gridview);
		gridView.setAdapter(activityCategoryCursorAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor)activityCategoryCursorAdapter.getItem(position);
				// Reads the tapped row's id and current flag; a nonzero flag counts as selected,
				// so the update below flips it.
				Integer cursorId = cursor.getInt(cursor.getColumnIndex("_id"));
				Integer selected = cursor.getInt(cursor.getColumnIndex("selected_activity"));

				ContentValues values = new ContentValues();
				if (selected != 0) {
					values.put("selected_activity", false);
				} else {
					values.put("selected_activity", true);
				}

				// The predicate and the one-element argument array together limit the update to
				// the row whose _id was tapped.
				String predicate = "_id" + getString(R.string.content_resolver_argument_placeholder);
				String[] arguments = {cursorId.toString()};
				getActivity().getContentResolver().update(CategoryContract.CONTENT_URI, values, predicate, arguments);

				updateShowButton();
			}
		});

		showButton = (Button)view.findViewById(R.id.show_button);
		showButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		// Sets the count once at creation so the button is correct before any interaction.
		updateShowButton();
		showButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RootActivity.class);
				// With both flags, an existing RootActivity instance is reused and the activities
				// above it in the task are finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(intent);
			}
		});

		// The loader id is the same value the callbacks below compare against, so only this
		// loader's cursors reach the grid adapter.
		getLoaderManager().initLoader(getUniqueIntegerIdentifier(), null, this);

		return view;
	}

	/**
	 * Scans the spinner items for the first one whose type equals the stored filter. For example,
	 * a stored tomorrow filter matches index 2 in the list from createDateFilterItems. If no item
	 * matches, the spinner keeps its current selection.
	 */
	private void updateTimeSpinner() {
		DateFilterType dateFilterType = SettingsManager.getDateFilterType(getActivity());

		for (int index = 0 ; index < activityTimeAdapter.getCount() ; index ++) {
			DateFilterItem dateFilterItem = activityTimeAdapter.getItem(index);

			if (dateFilterItem.dateFilterType == dateFilterType) {
				timeSpinner.setSelection(index);
				break;
			}
		}
	}

	/**
	 * Runs the activity query synchronously on the calling thread and uses only the row count. For
	 * example, 7 matching rows give "7" as the argument to the button title format string. The
	 * cursor is closed right after counting.
	 */
	private void updateShowButton() {
		ContentQuerySettings contentQuerySettings = SelviniaActivity.getActivityContentQuerySettings(getActivity(), getDatabaseHelper(), resortId);

		Cursor cursor = getActivity().getContentResolver().query(
			contentQuerySettings.uri,
			contentQuerySettings.projection,
			contentQuerySettings.selection,
			contentQuerySettings.selectionArgs,
			contentQuerySettings.sortOrder
		);

		Integer count = cursor.getCount();
		String buttonText = String.format(getString(R.string.show_activities_button_title), count.toString());
		showButton.setText(buttonText);

		cursor.close();
	}

	/**
	 * Builds ten items in a fixed order: all, today, tomorrow, next 10 days, then months 1 to 6.
	 * Reordering them changes the index that updateTimeSpinner selects for each stored filter.
	 */
	private ArrayList<DateFilterItem> createDateFilterItems() {
		ArrayList<DateFilterItem> result = new ArrayList<>();

		DateFilterItem dateFilterItemAll = new DateFilterItem();
		dateFilterItemAll.dateFilterType = DateFilterType.DATE_FILTER_TYPE_ALL;
		dateFilterItemAll.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_ALL);
		result.add(dateFilterItemAll);

		DateFilterItem dateFilterItemToday = new DateFilterItem();
		dateFilterItemToday.dateFilterType = DateFilterType.DATE_FILTER_TYPE_TODAY;
		dateFilterItemToday.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_TODAY);
		result.add(dateFilterItemToday);

		DateFilterItem dateFilterItemTomorrow = new DateFilterItem();
		dateFilterItemTomorrow.dateFilterType = DateFilterType.DATE_FILTER_TYPE_TOMORROW;
		dateFilterItemTomorrow.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_TOMORROW);
		result.add(dateFilterItemTomorrow);

		DateFilterItem dateFilterItemNext10Days = new DateFilterItem();
		dateFilterItemNext10Days.dateFilterType = DateFilterType.DATE_FILTER_TYPE_NEXT_10DAYS;
		dateFilterItemNext10Days.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_NEXT_10DAYS);
		result.add(dateFilterItemNext10Days);

		DateFilterItem dateFilterItemMonth1 = new DateFilterItem();
		dateFilterItemMonth1.dateFilterType = DateFilterType.DATE_FILTER_TYPE_MONTH1;
		dateFilterItemMonth1.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_MONTH1);
		result.add(dateFilterItemMonth1);

		DateFilterItem dateFilterItemMonth2 = new DateFilterItem();
		dateFilterItemMonth2.dateFilterType = DateFilterType.DATE_FILTER_TYPE_MONTH2;
		dateFilterItemMonth2.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_MONTH2);
		result.add(dateFilterItemMonth2);

		DateFilterItem dateFilterItemMonth3 = new DateFilterItem();
		dateFilterItemMonth3.dateFilterType = DateFilterType.DATE_FILTER_TYPE_MONTH3;
		dateFilterItemMonth3.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_MONTH3);
		result.add(dateFilterItemMonth3);

		DateFilterItem dateFilterItemMonth4 = new DateFilterItem();
		dateFilterItemMonth4.dateFilterType = DateFilterType.DATE_FILTER_TYPE_MONTH4;
		dateFilterItemMonth4.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_MONTH4);
		result.add(dateFilterItemMonth4);

		DateFilterItem dateFilterItemMonth5 = new DateFilterItem();
		dateFilterItemMonth5.dateFilterType = DateFilterType.DATE_FILTER_TYPE_MONTH5;
		dateFilterItemMonth5.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_MONTH5);
		result.add(dateFilterItemMonth5);

		DateFilterItem dateFilterItemMonth6 = new DateFilterItem();
		dateFilterItemMonth6.dateFilterType = DateFilterType.DATE_FILTER_TYPE_MONTH6;
		dateFilterItemMonth6.title = Helper.dateFilterTitleForType(getActivity(), DateFilterType.DATE_FILTER_TYPE_MONTH6);
		result.add(dateFilterItemMonth6);

		return result;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Saves the chosen range in settings so other screens and updateShowButton read the same
		// filter, then recounts.
		DateFilterItem dateFilterItem = (DateFilterItem)parent.getItemAtPosition(position);
		SettingsManager.setDateFilterType(getActivity(), dateFilterItem.dateFilterType);

		updateShowButton();
	}

	/**
	 * Leaves the stored filter unchanged when the spinner reports no selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the id passed to initLoader gets a loader; any other id returns null.
		if(id == getUniqueIntegerIdentifier()) {
			ContentQuerySettings contentQuerySettings = Category.getActivityCategoryContentQuerySettings(getActivity(), getDatabaseHelper());
			return new CursorLoader(
				getActivity(),
				contentQuerySettings.uri,
				contentQuerySettings.projection,
				contentQuerySettings.selection,
				contentQuerySettings.selectionArgs,
				contentQuerySettings.sortOrder
			);
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// Hands the fresh category cursor to the grid, which redraws with the current selected
			// flags after each content change the loader delivers.
			activityCategoryCursorAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == getUniqueIntegerIdentifier()) {
			// Drops the adapter's reference before the loader releases its cursor, so the grid
			// never reads a closed cursor.
			activityCategoryCursorAdapter.swapCursor(null);
		}
	}
}
