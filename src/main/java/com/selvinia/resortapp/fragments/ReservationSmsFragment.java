/*
 * Shows a confirmation screen for a reservation that is to be sent as a text message, and sends
 * the prepared payload to Commons.SMS_PROVIDER_NUMBER when the user taps send. newInstance stores
 * the payload in the arguments, onCreateView reads it back and wires the two buttons, and sendSMS
 * splits the text, registers a receiver for the "SMS_SENT" broadcast and starts the send. The
 * loading overlay shown on tap stays up until the receiver has the result for the last part, which
 * then picks the success or failure end popover.
 */
package com.selvinia.resortapp.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;

import java.util.ArrayList;

public class ReservationSmsFragment extends SelviniaBaseFragment implements Commons {

    private static final String SMS_PAYLOAD_BUNDLE_KEY = "SMS_PAYLOAD_BUNDLE_KEY";

    private String smsPayload;
    private RelativeLayout loadingView;

    /**
     * The payload is kept in the fragment arguments, which the system restores when it recreates
     * the fragment.
     */
    public static ReservationSmsFragment newInstance(String smsPayload) {
        ReservationSmsFragment fragment = new ReservationSmsFragment();
        Bundle args = new Bundle();
        args.putString(SMS_PAYLOAD_BUNDLE_KEY, smsPayload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let's inflate the layout
        View view = inflater.inflate(R.layout.reservation_sms_fragment, container, false);
        loadingView = (RelativeLayout) view.findViewById(R.id.reservation_loading_layout);

        // Parse parameters
        Bundle args = getArguments();
        if (args != null) {
            this.smsPayload = args.getString(SMS_PAYLOAD_BUNDLE_KEY);
        }

        // Set text view's font
        TextView textView = (TextView) view.findViewById(R.id.message_view);
        textView.setTypeface(Helper.latoRegularTypeface(getActivity()));

        // Set the cancel button event listener
        Button cancelButton = (Button) view.findViewById(R.id.reservation_cancel_button);
        cancelButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP with SINGLE_TOP returns to the running RootActivity and closes every
                // activity above it, instead of starting a new copy.
                Intent cancelIntent = new Intent(getActivity(), RootActivity.class);
                cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cancelIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(cancelIntent);
            }
        });

        // Setting the send button event listener
        Button sendButton = (Button) view.findViewById(R.id.reservation_send_button);
        sendButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is shown before sending starts; only the receiver in sendSMS hides
                // it again.
                showLoading();
                sendSMS(Commons.SMS_PROVIDER_NUMBER, smsPayload);
            }
        });

        // Set the fragment's title
        getBaseActivity().setDetailFragmentTitle(getResources().getString(R.string.reservation_fragment_title));

        return view;
    }

    private void sendSMS(String phoneNumber, String message)
    {
        SmsManager smsManager = SmsManager.getDefault();

        // divideMessage splits a text longer than one SMS into parts, and the loop adds one sent
        // PendingIntent per part, so both lists have the same length for sendMultipartTextMessage.
        final ArrayList<String> parts = smsManager.divideMessage(message);
        final ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
        Intent sentIntent;
        for (String msg : parts)
        {
            // From API 31 a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE is
            // given there; older versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sentIntent = new Intent("SMS_SENT");
                intents.add(PendingIntent.getBroadcast(getActivity(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE));
            } else {
                sentIntent = new Intent("SMS_SENT");
                intents.add(PendingIntent.getBroadcast(getActivity(), 0, sentIntent, 0));
            }
        }
        // Only the last sent part decides the outcome shown to the user
        final BroadcastReceiver SMSBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each part's result arrives as one broadcast, and every one before the last
                // removes an entry, so the size counts the broadcasts still to come: with three
                // parts, the first two shrink it from 3 to 1 and the third reaches the else
                // branch.
                if (intents.size() > 1) {
                    intents.remove(0);
                }
                else {
                    // The last part's result ends this send, so the receiver goes away with it.
                    context.unregisterReceiver(this);
                    hideLoading();
                    // A result code not listed here hides the overlay without showing any popover.
                    switch (getResultCode())
                    {
                        case Activity.RESULT_OK:
                            getBaseActivity().showPopover(ReservationEndFragment.class, ReservationEndType.RESERVATION_END_TYPE_SMS_SUCCESS.ordinal());
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            getBaseActivity().showPopover(ReservationEndFragment.class, ReservationEndType.RESERVATION_END_TYPE_SMS_FAILURE.ordinal());
                            break;
                    }
                }
            }
        };
        // The receiver is registered before the send starts so that no result broadcast arrives
        // before anyone listens.
        getActivity().registerReceiver(SMSBroadcastReceiver, new IntentFilter("SMS_SENT"));

        smsManager.sendMultipartTextMessage(phoneNumber, null, parts, intents, null);
    }

    private void showLoading() {
        loadingView.setAlpha(1);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Forces the overlay fully opaque and visible, then fades it to transparent over 500 ms.
     */
    private void hideLoading() {
        loadingView.setAlpha(1);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.animate().alpha(0).setDuration(500).setListener(null);
    }
}
