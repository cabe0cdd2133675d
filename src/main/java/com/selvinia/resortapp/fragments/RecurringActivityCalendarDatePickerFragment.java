package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.utilities.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A {@link RecurringActivityCalendarDatePickerFragment} displays all available dates for a {@link com.selvinia.resortapp.models.RecurringActivity}.
 * In contrast to a {@link RecurringActivityDatePickerFragment}, this fragment allows to select a possible date of a resort activity and to add
 * it to the devices calendar.
 */
public class RecurringActivityCalendarDatePickerFragment extends RecurringActivityDateFragment {


	/**
	 * With a null id no arguments are set and the base class leaves recurringActivityId null.
	 */
	public static RecurringActivityCalendarDatePickerFragment newInstance(Integer recurringActivityId) {
		RecurringActivityCalendarDatePickerFragment
				rcdpf =
				new RecurringActivityCalendarDatePickerFragment();
		if (recurringActivityId != null) {
			Bundle b = new Bundle();
			b.putInt(RECURRING_ACTIVITY_ID, recurringActivityId);
			rcdpf.setArguments(b);
		}
		return rcdpf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		button.setText(getString(R.string.add_to_calendar_button_title));

		return v;
	}

	@Override
	public void onClick(View view) {

		// -1 means no date is checked, and then the button does nothing.
		int position = listView.getCheckedItemPosition();
		if (position != -1) {
			// Positions count section headers too, so the row is fetched through the section
			// adapter.
			Cursor cursor = (Cursor) simpleSectionCursorAdapter.getItem(position);

			// The event title comes from the delivering SelviniaActivity; if it is not found, no
			// intent is sent.
			Integer deliveringActivityId =
					cursor.getInt(cursor.getColumnIndex("delivering_activity_id"));

			Date
					activityDate =
					DateFormatter.parseDatabaseDateString(cursor.getString(cursor.getColumnIndex("activity_date")));

			SelviniaActivity
					selviniaActivity =
					getDatabaseHelper().getSelviniaActivityRuntimeDao().queryForId(deliveringActivityId);

			if (selviniaActivity != null) {
				Intent calIntent = new Intent(Intent.ACTION_INSERT);
				calIntent.setType("vnd.android.cursor.item/event");
				calIntent.putExtra(CalendarContract.Events.TITLE, selviniaActivity.getTitle());

				// event times are computed in UTC
				Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				startDate.setTime(activityDate);
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTimeInMillis());

				// Events last one hour, e.g. a start at 10:00 UTC gives an end at 11:00 UTC.
				startDate.add(Calendar.HOUR_OF_DAY, 1);
				calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startDate.getTimeInMillis());
				calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

				// Users choose the calendar app from the chooser.
				startActivityForResult(Intent.createChooser(calIntent, null), ADD_TO_CALENDAR_ACTIVITY_REQUEST_CODE);
			}

		}

	}


}
