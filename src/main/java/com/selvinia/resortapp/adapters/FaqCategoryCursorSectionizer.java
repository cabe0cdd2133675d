/*
 * Titles each FAQ category section with the first character of its normalized_name column, so
 * "beach" gives "b". A null or empty name gives an empty title.
 */
package com.selvinia.resortapp.adapters;

import android.database.Cursor;

import com.selvinia.resortapp.utilities.CursorSectionizer;

public class FaqCategoryCursorSectionizer implements CursorSectionizer {
    public FaqCategoryCursorSectionizer() {
    }

    @Override
    public String getSectionTitleForCursor(Cursor cursor) {
        String normalizedName=cursor.getString(cursor.getColumnIndex("normalized_name"));

        if(normalizedName == null || normalizedName.isEmpty()) {
            return "";
        }
        else {
            return normalizedName.substring(0, 1);
        }
    }
}
