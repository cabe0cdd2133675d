/*
 * Gives every row the same section title, read from a string resource through the application-wide
 * context, so all special activities fall under a single section whatever the cursor holds.
 */
package com.selvinia.resortapp.adapters;

import android.database.Cursor;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.utilities.CursorSectionizer;
import com.selvinia.resortapp.utilities.SelviniaApplication;

public class SelviniaSpecialActivityCursorSectionizer implements CursorSectionizer {

    public SelviniaSpecialActivityCursorSectionizer() {

    }

    @Override
    public String getSectionTitleForCursor(Cursor cursor) {
        return SelviniaApplication.getAppContext().getResources().getString(R.string.special_activity_section_title);
    }

}
