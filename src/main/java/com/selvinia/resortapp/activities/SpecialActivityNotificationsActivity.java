package com.selvinia.resortapp.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.SpecialActivityNotificationsFragment;
import com.selvinia.resortapp.models.ResortContract;

/**
 * Target of the geofence notification's OK action. It selects the resort passed in the RESORT_ID
 * extra, as GpsAlertActivity's OK does, and hosts the special activity notifications choice for
 * it. The fragment's OK and Cancel finish this activity.
 */
public class SpecialActivityNotificationsActivity extends SelviniaBaseActivity {

    public static final String RESORT_ID = "RESORT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popover_activity);
        progressBar = (ProgressBar) findViewById(R.id.popover_activity_progressbar);
        hideProgressBar();

        Integer resortId = null;
        Intent i = getIntent();
        if (i != null && i.hasExtra(RESORT_ID)) {
            resortId = i.getIntExtra(RESORT_ID, -1);
        }

        // After recreation the resort is already selected and the fragment manager restores the
        // fragment.
        if (savedInstanceState == null) {
            if (resortId != null) {
                // unselect any resorts selected
                ContentValues cv = new ContentValues();
                cv.put("selected", false);
                getContentResolver().update(ResortContract.CONTENT_URI, cv, null, null);

                // set this resort to be the selected one
                ContentValues values = new ContentValues();
                values.put("selected", true);
                String[] selectionArgs = {resortId.toString()};
                getContentResolver().update(ResortContract.CONTENT_URI, values, "_id=?", selectionArgs);
            }

            SpecialActivityNotificationsFragment fragment = SpecialActivityNotificationsFragment.newInstance(resortId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.popover_fragment_hosting_layout, fragment);
            fragmentTransaction.commit();
        }
    }
}
