package com.selvinia.resortapp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.RecurringActivityDate;

/**
 * A {@link RecurringActivityDatePickerFragment} displays all available dates for a {@link com.selvinia.resortapp.models.RecurringActivity}.
 * In contrast to a {@link RecurringActivityCalendarDatePickerFragment}, this fragment allows to select a possible date of a resort activity and to
 * book this activity directly over {@link ReservationWebviewFragment}.
 */
public class RecurringActivityDatePickerFragment extends RecurringActivityDateFragment {

	/**
	 * With a null id no arguments are set and recurringActivityId stays null.
	 */
	public static RecurringActivityDatePickerFragment newInstance(Integer recurringActivityId) {
		RecurringActivityDatePickerFragment
				radpf =
				new RecurringActivityDatePickerFragment();
		if (recurringActivityId != null) {
			Bundle b = new Bundle();
			b.putInt(RECURRING_ACTIVITY_ID, recurringActivityId);
			radpf.setArguments(b);
		}

		return radpf;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		button.setText(getString(R.string.reserve_button_title));

		return v;
	}

	@Override
	public void onClick(View view) {

		// -1 means nothing is checked, so no reservation opens.
		int position = listView.getCheckedItemPosition();
		if (position != -1) {
			Cursor cursor = (Cursor) simpleSectionCursorAdapter.getItem(position);

			// The row's _ID loads the full RecurringActivityDate, whose registration form URL is
			// opened in the webview popover.
			Integer
					id =
					cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			RecurringActivityDate
					recurringActivityDate =
					getDatabaseHelper().getRecurringActivityDateRuntimeDao().queryForId(id);

			getBaseActivity().showPopover(ReservationWebviewFragment.class, null, recurringActivityDate
					.getRegistrationFormUrl());
		}

	}

}
