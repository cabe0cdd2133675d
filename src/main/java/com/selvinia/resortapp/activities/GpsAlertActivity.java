/*
 * Shows a dimmed, fixed-size window that offers to open special activity notifications for the
 * resort whose id arrives in the RESORT_ID extra. Cancel just closes it, and do not ask again
 * turns the GPS setting off before closing. OK makes that resort the only selected one in the
 * resort content provider, then opens PopoverActivity on SpecialActivityNotificationsFragment for
 * it. The id is read once in onCreate and reaches the OK listener through the resortId field.
 */
package com.selvinia.resortapp.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.SpecialActivityNotificationsFragment;
import com.selvinia.resortapp.models.ResortContract;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;

public class GpsAlertActivity extends AppCompatActivity implements Commons {

    public static final String RESORT_ID =  "RESORT_ID";
    /**
     * Stays null when the intent has no RESORT_ID extra, and then the OK button does nothing.
     */
    private Integer resortId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if(i != null) {
            if(i.hasExtra(RESORT_ID)) {
                resortId = i.getIntExtra(RESORT_ID, -1);
            }
        }

        // Window features must be requested before setContentView, so this and the rest of the
        // window setup come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        // The dim amount takes effect only because FLAG_DIM_BEHIND was set above; 0.5 darkens the
        // activity behind by half.
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);

        float widthDimen = getResources().getDimension(R.dimen.alert_activity_content_width);
        float heightDimen = getResources().getDimension(R.dimen.alert_activity_content_height);
        // Dimension values come back as float pixels, and the casts truncate them, so 300.75
        // becomes 300.
        getWindow().setLayout((int) widthDimen, (int) heightDimen);

        // set the main content
        setContentView(R.layout.gps_alert_activity);

        TextView textView = (TextView) findViewById(R.id.gps_alert_activity_textview);
        textView.setText(getString(R.string.special_activity_notifications_fragment_description));
        textView.setTypeface(Helper.latoRegularTypeface(this));
        Button button = (Button) findViewById(R.id.gps_alert_activity_cancel_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GpsAlertActivity.this.finish();
            }
        });

        button = (Button) findViewById(R.id.gps_alert_activity_do_not_ask_again_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored as false, this makes SelviniaBaseActivity.onResume skip connecting for
                // geofences from then on.
                SettingsManager.setGpsEnabled(GpsAlertActivity.this, false);
                GpsAlertActivity.this.finish();
            }
        });

        button = (Button) findViewById(R.id.gps_alert_activity_ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resortId != null) {
                    // unselect any resorts selected
                    ContentValues cv = new ContentValues();
                    // A null selection updates every row, so all resorts are cleared first; if the
                    // two updates swapped places, this one would also unselect the chosen resort.
                    cv.put("selected", false);
                    GpsAlertActivity.this.getContentResolver().update(ResortContract.CONTENT_URI, cv, null, null);

                    // set this resort to be the selected one
                    ContentValues values = new ContentValues();
                    values.put("selected", true);
                    String[] selectionArgs = {resortId.toString()};
                    GpsAlertActivity.this.getContentResolver().update(ResortContract.CONTENT_URI, values,
                            "_id=?", selectionArgs);

                    // launch the special activities fragment for that resort
                    Intent intent = new Intent(GpsAlertActivity.this, PopoverActivity.class);
                    // These are the same extras SelviniaBaseActivity.showPopover sets, except that
                    // no popover count is added and no result is requested.
                    intent.putExtra(POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY, SpecialActivityNotificationsFragment.class);
                    if (resortId != null) {
                        intent.putExtra(POPOVER_OBJECT_ID_INTENT_EXTRA_KEY, resortId);
                    }
                    startActivity(intent);
                }
            }
        });
    }

}
