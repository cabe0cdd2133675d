package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvinia.resortapp.R;

/**
 * A {@link RecurringActivityDisplayDateFragment} displays all available dates for a {@link com.selvinia.resortapp.models.RecurringActivity}.
 * In contrast to a {@link RecurringActivityDatePickerFragment} or {@link RecurringActivityCalendarDatePickerFragment} the date of the resort activity
 * can not be selected and the click on the button results in returning to the previous activity.
 */

public class RecurringActivityDisplayDateFragment extends RecurringActivityDateFragment {

	/**
	 * With a null id no arguments are set and recurringActivityId stays null.
	 */
	public static RecurringActivityDisplayDateFragment newInstance(Integer recurringActivityId) {
		RecurringActivityDisplayDateFragment
				radpf =
				new RecurringActivityDisplayDateFragment();
		if (recurringActivityId != null) {
			Bundle b = new Bundle();
			b.putInt(RECURRING_ACTIVITY_ID, recurringActivityId);
			radpf.setArguments(b);
		}

		return radpf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Dates are shown for reading only; rows cannot be checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		button.setText(getString(R.string.button_done));

		return v;
	}

	@Override
	public void onClick(View view) {
		// Done closes the hosting activity and returns to the previous screen.
		getActivity().finish();
	}


}
