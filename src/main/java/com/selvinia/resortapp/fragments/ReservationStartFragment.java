/*
 * Collects a guest's details for booking an activity, checks them, and sends the reservation
 * either to the web API or, when the device is offline but can send texts, as an encoded payload
 * handed to ReservationSmsFragment. onCreateView binds the six input fields, fills them from the
 * saved state or from the SIM's phone number, and wires the cancel and send buttons. validateInput
 * records one drawable id per field in the background fields and setFieldBackgrounds applies them,
 * while onSaveInstanceState keeps both the texts and these ids so error marks survive recreation.
 * A network request is keyed by uniqueStringIdentifier, which lets onResume attach a fresh
 * ReservationRequestListener to a request still running after the fragment was rebuilt.
 */
package com.selvinia.resortapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.net.SelviniaUrlGenerator;
import com.selvinia.resortapp.net.PostRequest;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationStartFragment extends SelviniaBaseFragment implements Commons {

    /**
     * Argument key for the activity id; newInstance writes it only when it gets a non-null id.
     */
    private static final String ACTIVITY_ID = "ACTIVITY_ID";

    /**
     * Saved-state keys: each field has one key for its text and one for the drawable id that marks
     * its validation state.
     */
    private static final String FIRST_NAME_VALUE = "FIRST_NAME_VALUE";
    private static final String FIRST_NAME_BACKGROUND = "FIRST_NAME_BACKGROUND";
    private static final String LAST_NAME_VALUE = "LAST_NAME_VALUE";
    private static final String LAST_NAME_BACKGROUND = "LAST_NAME_BACKGROUND";
    private static final String PHONE_VALUE = "PHONE_VALUE";
    private static final String PHONE_BACKGROUND = "PHONE_BACKGROUND";
    private static final String EMAIL_VALUE = "EMAIL_VALUE";
    private static final String EMAIL_BACKGROUND = "EMAIL_BACKGROUND";
    private static final String APARTMENT_VALUE = "APARTMENT_VALUE";
    private static final String APARTMENT_BACKGROUND = "APARTMENT_BACKGROUND";
    private static final String PARTICIPANTS_VALUE = "PARTICIPANTS_VALUE";
    private static final String PARTICIPANTS_BACKGROUND = "PARTICIPANTS_BACKGROUND";

    private Button cancelButton;
    private Button sendButton;
    private EditText firstName;
    private EditText lastName;
    private EditText phone;
    private EditText email;
    private EditText apartment;
    private EditText participants;
    private RelativeLayout loadingView;

    private Integer activityId;

    /**
     * Drawable ids for the three validation looks; each background field below holds one of them
     * and starts neutral until validateInput runs.
     */
    private int fieldNeutral = R.drawable.field_neutral;
    private int fieldError = R.drawable.field_error;
    private int fieldValidated = R.drawable.field_validated;

    private int firstNameBackground = fieldNeutral;
    private int lastNameBackground = fieldNeutral;
    private int phoneBackground = fieldNeutral;
    private int emailBackground = fieldNeutral;
    private int apartmentBackground = fieldNeutral;
    private int participantsBackground = fieldNeutral;

    /**
     * Both outcomes hide the overlay; success shows the end popover, failure an error message.
     * onRequestNotFound leaves the overlay as it is.
     */
    private class ReservationRequestListener implements PendingRequestListener<Integer> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            hideLoading();
            // The user is told that the reservation was not made, and may send it again.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.reservation_fragment_title))
                    .setMessage(getString(R.string.reservation_send_failure_message))
                    .setPositiveButton(getString(R.string.button_ok), null)
                    .show();
        }

        @Override
        public void onRequestSuccess(Integer integer) {
            hideLoading();
            // The end fragment receives the outcome as the enum's ordinal, so reordering the
            // ReservationEndType constants changes the value it gets.
            getBaseActivity().showPopover(ReservationEndFragment.class, ReservationEndType.RESERVATION_END_TYPE_API_SUCCESS.ordinal());
        }

        @Override
        public void onRequestNotFound() {
        }
    }

    /**
     * With a null id no arguments are set, activityId stays null in onCreateView, and the send
     * button then returns at once.
     */
    public static ReservationStartFragment newInstance(Integer activityId) {
        ReservationStartFragment fragment = new ReservationStartFragment();

        if (activityId != null) {
            Bundle args = new Bundle();
            args.putInt(ACTIVITY_ID, activityId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the EditTexts directly, so it depends on onCreateView having bound them.
        outState.putString(FIRST_NAME_VALUE, firstName.getText().toString());
        outState.putInt(FIRST_NAME_BACKGROUND, firstNameBackground);
        outState.putString(LAST_NAME_VALUE, lastName.getText().toString());
        outState.putInt(LAST_NAME_BACKGROUND, lastNameBackground);
        outState.putString(PHONE_VALUE, phone.getText().toString());
        outState.putInt(PHONE_BACKGROUND, phoneBackground);
        outState.putString(EMAIL_VALUE, email.getText().toString());
        outState.putInt(EMAIL_BACKGROUND, emailBackground);
        outState.putString(APARTMENT_VALUE, apartment.getText().toString());
        outState.putInt(APARTMENT_BACKGROUND, apartmentBackground);
        outState.putString(PARTICIPANTS_VALUE, participants.getText().toString());
        outState.putInt(PARTICIPANTS_BACKGROUND, participantsBackground);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let's inflate the layout
        View view = inflater.inflate(R.layout.reservation_start_fragment, container, false);
        screenName = getString(R.string.screen_name_reservation);

        // Parse parameters
        Bundle args = getArguments();
        if (args != null) {
            // getInt yields a primitive that is boxed into the Integer field; the key exists
            // whenever arguments exist, since newInstance only sets them together.
            this.activityId = args.getInt(ACTIVITY_ID);
        }

        // Set font for views
        TextView introText = (TextView) view.findViewById(R.id.reservation_intro_text_view);
        introText.setTypeface(Helper.latoRegularTypeface(getActivity()));

        TextView firstNameText = (TextView) view.findViewById(R.id.reservation_first_name_text_view);
        firstNameText.setTypeface(Helper.latoBoldTypeface(getActivity()));

        TextView lastNameText = (TextView) view.findViewById(R.id.reservation_last_name_text_view);
        lastNameText.setTypeface(Helper.latoBoldTypeface(getActivity()));

        TextView phoneText = (TextView) view.findViewById(R.id.reservation_phone_number_text_view);
        phoneText.setTypeface(Helper.latoBoldTypeface(getActivity()));

        TextView emailText = (TextView) view.findViewById(R.id.reservation_email_text_view);
        emailText.setTypeface(Helper.latoBoldTypeface(getActivity()));

        TextView apartmentText = (TextView) view.findViewById(R.id.reservation_apartment_number_text_view);
        apartmentText.setTypeface(Helper.latoBoldTypeface(getActivity()));

        TextView participantsText = (TextView) view.findViewById(R.id.reservation_participants_text_view);
        participantsText.setTypeface(Helper.latoBoldTypeface(getActivity()));

        TextView outroText = (TextView) view.findViewById(R.id.reservation_outro_text_view);
        outroText.setTypeface(Helper.latoRegularTypeface(getActivity()));

        // Get the edit views
        firstName = (EditText) view.findViewById(R.id.reservation_first_name);
        firstName.setTypeface(Helper.latoRegularTypeface(getActivity()));

        lastName = (EditText) view.findViewById(R.id.reservation_last_name);
        lastName.setTypeface(Helper.latoRegularTypeface(getActivity()));

        phone = (EditText) view.findViewById(R.id.reservation_phone);
        phone.setTypeface(Helper.latoRegularTypeface(getActivity()));

        email = (EditText) view.findViewById(R.id.reservation_email);
        email.setTypeface(Helper.latoRegularTypeface(getActivity()));

        apartment = (EditText) view.findViewById(R.id.reservation_apartment);
        apartment.setTypeface(Helper.latoRegularTypeface(getActivity()));

        participants = (EditText) view.findViewById(R.id.reservation_participants);
        participants.setTypeface(Helper.latoRegularTypeface(getActivity()));

        // Get the loading view too
        loadingView = (RelativeLayout) view.findViewById(R.id.reservation_loading_layout);

        // If there's no saved instance, let's get the phone number from the sim card
        if (savedInstanceState == null) {
            Activity activity = getActivity();
            // Pre-filling happens only on first creation, so a number the user edited is not
            // overwritten on recreation; getLine1Number may return null or an empty string, and
            // then the field is left blank.
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = null;
            if (telephonyManager != null) {
                phoneNumber = telephonyManager.getLine1Number();
            }

            // If we have the phone number sent to us we'll set it in the edit text
            if (!TextUtils.isEmpty(phoneNumber)) {
                phone.setText(phoneNumber);
            }
        // Otherwise get the saved values
        } else {
            firstName.setText(savedInstanceState.getString(FIRST_NAME_VALUE));
            lastName.setText(savedInstanceState.getString(LAST_NAME_VALUE));
            phone.setText(savedInstanceState.getString(PHONE_VALUE));
            email.setText(savedInstanceState.getString(EMAIL_VALUE));
            apartment.setText(savedInstanceState.getString(APARTMENT_VALUE));
            participants.setText(savedInstanceState.getString(PARTICIPANTS_VALUE));
            // The restored drawable ids take effect only through the setFieldBackgrounds call that
            // follows; until then the views keep their layout backgrounds.
            firstNameBackground = savedInstanceState.getInt(FIRST_NAME_BACKGROUND);
            lastNameBackground = savedInstanceState.getInt(LAST_NAME_BACKGROUND);
            phoneBackground = savedInstanceState.getInt(PHONE_BACKGROUND);
            emailBackground = savedInstanceState.getInt(EMAIL_BACKGROUND);
            apartmentBackground = savedInstanceState.getInt(APARTMENT_BACKGROUND);
            participantsBackground = savedInstanceState.getInt(PARTICIPANTS_BACKGROUND);
        }

        // Set field backgrounds based on current values
        setFieldBackgrounds();

        // Setting the cancel button event listener
        cancelButton = (Button) view.findViewById(R.id.reservation_cancel_button);
        cancelButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same return to the running RootActivity as in the SMS screen, closing the
                // activities above it.
                Intent cancelIntent = new Intent(getActivity(), RootActivity.class);
                cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cancelIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(cancelIntent);
            }
        });

        // Setting the send button event listener
        sendButton = (Button) view.findViewById(R.id.reservation_send_button);
        sendButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Can't create the reservation without an activity
                if (activityId == null) {
                    return;
                }

                // Validate input first
                if (validateInput()) {
                    // If the device is online, we'll use the API
                    if (Helper.isOnline(getActivity())) {
                        // Show the loading interface and get ready for the request
                        showLoading();
                        // The texts are trimmed exactly as validateInput trimmed them, so the
                        // values sent are the ones that passed the checks.
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("activity", activityId.toString()));
                        params.add(new BasicNameValuePair("first_name", firstName.getText().toString().trim()));
                        params.add(new BasicNameValuePair("last_name", lastName.getText().toString().trim()));
                        params.add(new BasicNameValuePair("phone", phone.getText().toString().trim()));
                        params.add(new BasicNameValuePair("email", email.getText().toString().trim()));
                        params.add(new BasicNameValuePair("apartment_number", apartment.getText().toString().trim()));
                        params.add(new BasicNameValuePair("number_of_participants", participants.getText().toString().trim()));
                        // The app's language identifier and the API_VERSION constant from Commons
                        // are sent along with the guest fields.
                        params.add(new BasicNameValuePair("language", SettingsManager.getAppLanguage(getActivity()).getLanguageIdentifier()));
                        params.add(new BasicNameValuePair("api_version", API_VERSION));
                        PostRequest postRequest = new PostRequest(SelviniaUrlGenerator.getReservationCreateUrl(), params);
                        // The request is registered under uniqueStringIdentifier; onResume uses
                        // the same key and the Integer result type to reattach a listener if the
                        // fragment is recreated while it is pending, and the listener hides the
                        // overlay when it ends.
                        getSpiceManager().execute(postRequest, uniqueStringIdentifier, -1L, new ReservationRequestListener());
                    // If we don't have internet available but the phone has a cellular antenna, let's build an sms
                    } else if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        // The SMS variant carries the same data as the POST parameters but under
                        // short keys, for example "fn" for first_name and "nop" for
                        // number_of_participants, which keeps the text short.
                        JSONObject json = new JSONObject();

                        try {
                            json.put("a", activityId.intValue());
                            json.put("fn", firstName.getText().toString().trim());
                            json.put("ln", lastName.getText().toString().trim());
                            json.put("p", phone.getText().toString().trim());
                            json.put("e", email.getText().toString().trim());
                            json.put("an", apartment.getText().toString().trim());
                            json.put("nop", participants.getText().toString().trim());
                            json.put("l", SettingsManager.getAppLanguage(getActivity()).getLanguageIdentifier());
                            json.put("v", API_VERSION);
                            // The JSON text becomes UTF-8 bytes, then Base64 text; Base64.DEFAULT
                            // also wraps long output with line breaks.
                            String smsBodyPayload = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
                            smsBodyPayload = "-" + smsBodyPayload;
                            // No overlay is shown on this path because no request runs here; the
                            // SMS screen does the sending with this payload.
                            getBaseActivity().showPopover(ReservationSmsFragment.class, 0, smsBodyPayload);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    // Otherwise a reservation can't be sent from this device
                    } else {
                        // Without FEATURE_TELEPHONY neither the API nor SMS can be used, so the
                        // flow ends with this end popover.
                        getBaseActivity().showPopover(ReservationEndFragment.class, ReservationEndType.RESERVATION_END_TYPE_SMS_NOT_AVAILABLE.ordinal());
                    }
                // Show an error message if the input is not ok
                } else {
                    // By the time this dialog appears, validateInput has already marked the
                    // failing fields with the error drawable.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.reservation_input_error_title))
                            .setMessage(getString(R.string.reservation_input_error_message))
                            .setPositiveButton(getString(R.string.button_ok), null)
                            .show();
                }
            }
        });

        // Set the fragment's title
        getBaseActivity().setDetailFragmentTitle(getResources().getString(R.string.reservation_fragment_title));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches to a request started before the fragment was recreated; if none is pending
        // under this key, RoboSpice calls onRequestNotFound, which does nothing.
        getSpiceManager().addListenerIfPending(Integer.class, uniqueStringIdentifier, new ReservationRequestListener());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The overlay is faded out whenever the fragment stops, and a request that is still
        // pending is picked up again in onResume.
        hideLoading();
    }

    /**
     * Checks all fields, sets each one's background id to validated or error, applies them and
     * returns true only if no field failed. Every check runs even after an earlier failure, so all
     * bad fields are marked at once.
     */
    private boolean validateInput() {
        boolean isOk = true;

        // Get the fields', values and set their backgrounds to validated by default
        String tmpString = this.firstName.getText().toString().trim();
        firstNameBackground = fieldValidated;
        if (TextUtils.isEmpty(tmpString)) {
            firstNameBackground = fieldError;
            isOk = false;
        }

        tmpString = this.lastName.getText().toString().trim();
        lastNameBackground = fieldValidated;
        if (TextUtils.isEmpty(tmpString)) {
            lastNameBackground = fieldError;
            isOk = false;
        }

        String phoneString = this.phone.getText().toString().trim();
        phoneBackground = fieldValidated;
        String emailString = this.email.getText().toString().trim();
        emailBackground = fieldValidated;
        // Phone or email is required. When the phone is filled only the phone is checked; the
        // email pattern is applied only when the phone is empty.
        if (TextUtils.isEmpty(phoneString) && TextUtils.isEmpty(emailString)) {
            phoneBackground = fieldError;
            emailBackground = fieldError;
            isOk = false;
        } else if (!TextUtils.isEmpty(phoneString)) {
            // 7 to 30 characters of digits, "+" and spaces: "+358 40 1234567" (15 characters)
            // passes, "040-1234567" fails on the hyphen and "12345" is too short.
            Pattern pattern = Pattern.compile("[+0-9 ]{7,30}");
            Matcher matcher = pattern.matcher(phoneString);
            if (!matcher.matches()) {
                phoneBackground = fieldError;
                isOk = false;
            }
        } else if (!TextUtils.isEmpty(emailString)) {
            // matches() requires the whole trimmed text to fit Android's built-in address pattern,
            // not just a part of it.
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Matcher matcher = pattern.matcher(emailString);
            if (!matcher.matches()) {
                emailBackground = fieldError;
                isOk = false;
            }
        }

        // The apartment number is optional, so it is always marked validated.
        apartmentBackground = fieldValidated;

        tmpString = this.participants.getText().toString().trim();
        participantsBackground = fieldValidated;

        if (TextUtils.isEmpty(tmpString)) {
            participantsBackground = fieldError;
            isOk = false;
        } else {
            // The emptiness check above rules out zero digits, so in effect 1 to 10 digits pass:
            // "4" and "0" pass, "4 people" and "12345678901" fail.
            Pattern pattern = Pattern.compile("[0-9]{0,10}");
            Matcher matcher = pattern.matcher(tmpString);
            if (!matcher.matches()) {
                participantsBackground = fieldError;
                isOk = false;
            }
        }

        // Now our validation has finished so let's set the fields' backgrounds
        setFieldBackgrounds();

        return isOk;
    }

    /**
     * setBackground exists only from API 16; older versions use the deprecated
     * setBackgroundDrawable, and the annotation also covers the deprecated getDrawable(int).
     */
    @SuppressWarnings("deprecation")
    private void setFieldBackgrounds() {
        Resources resources = getResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            firstName.setBackground(resources.getDrawable(firstNameBackground));
            lastName.setBackground(resources.getDrawable(lastNameBackground));
            phone.setBackground(resources.getDrawable(phoneBackground));
            email.setBackground(resources.getDrawable(emailBackground));
            apartment.setBackground(resources.getDrawable(apartmentBackground));
            participants.setBackground(resources.getDrawable(participantsBackground));
        } else {
            firstName.setBackgroundDrawable(resources.getDrawable(firstNameBackground));
            lastName.setBackgroundDrawable(resources.getDrawable(lastNameBackground));
            phone.setBackgroundDrawable(resources.getDrawable(phoneBackground));
            email.setBackgroundDrawable(resources.getDrawable(emailBackground));
            apartment.setBackgroundDrawable(resources.getDrawable(apartmentBackground));
            participants.setBackgroundDrawable(resources.getDrawable(participantsBackground));
        }
    }

    private void showLoading() {
        loadingView.setAlpha(1);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Forces full opacity and visibility, then fades the overlay to transparent over 500 ms.
     */
    private void hideLoading() {
        loadingView.setAlpha(1);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.animate().alpha(0).setDuration(500).setListener(null);
    }
}
