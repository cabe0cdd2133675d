/*
 * Shows the closing screen of a reservation, with a message chosen by the outcome passed in
 * arguments and a button back to RootActivity. newInstance stores the outcome's ordinal, and
 * onCreateView maps it back through ReservationEndType.values(). With no arguments, or an outcome
 * not checked below, the message is empty.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;

public class ReservationEndFragment extends SelviniaBaseFragment {

	private static final String RESERVATION_END_TYPE_BUNDLE_KEY = "RESERVATION_END_TYPE_BUNDLE_KEY";

	/**
	 * Null when no arguments were given, which leaves the message empty.
	 */
	private Commons.ReservationEndType type;

	private Button doneButton;

	private TextView messageView;

	/**
	 * index must be a ReservationEndType ordinal, because onCreateView uses it as an index into
	 * values().
	 */
	public static ReservationEndFragment newInstance(Integer index) {
		ReservationEndFragment ref = new ReservationEndFragment();

		if (index != null) {
			Bundle b = new Bundle();
			b.putInt(RESERVATION_END_TYPE_BUNDLE_KEY, index);
			ref.setArguments(b);
		}
		return ref;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v =
				inflater.inflate(R.layout.reservation_end_fragment, container, false);

		Bundle b = getArguments();
		if (b != null) {
			// An index outside values() throws ArrayIndexOutOfBoundsException.
			type =
					Commons.ReservationEndType.values()[b.getInt(RESERVATION_END_TYPE_BUNDLE_KEY)];
		}

		doneButton = (Button) v.findViewById(R.id.done_button);
		doneButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP with SINGLE_TOP returns to an existing RootActivity in the task,
				// removing the activities above it and reusing that instance instead of creating a
				// new one.
				Intent i = new Intent(getActivity(), RootActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		});

		messageView = (TextView) v.findViewById(R.id.message_view);
		messageView.setTypeface(Helper.latoRegularTypeface(getActivity()));

		String message = "";
		// API and SMS success share one message. Failure and unavailable SMS each have their own
		// message.
		if (Commons.ReservationEndType.RESERVATION_END_TYPE_API_SUCCESS == type
				|| Commons.ReservationEndType.RESERVATION_END_TYPE_SMS_SUCCESS == type) {
			message = getString(R.string.reservation_success_message);
		} else if (Commons.ReservationEndType.RESERVATION_END_TYPE_SMS_NOT_AVAILABLE == type) {
			message =
					getString(R.string.reservation_sms_not_available_message);
		} else if (Commons.ReservationEndType.RESERVATION_END_TYPE_SMS_FAILURE == type) {
			message = getString(R.string.reservation_sms_failure_message);
		}

		messageView.setText(message);

		getBaseActivity().setDetailFragmentTitle(getResources()
				.getString(R.string.reservation_fragment_title));
		return v;
	}


}
