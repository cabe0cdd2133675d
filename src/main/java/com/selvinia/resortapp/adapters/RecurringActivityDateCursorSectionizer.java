/*
 * Gives each recurring-activity date row a section title by parsing its activity_date column from
 * the database date string and formatting the result as a section header date.
 */
package com.selvinia.resortapp.adapters;

import android.database.Cursor;

import com.selvinia.resortapp.utilities.CursorSectionizer;
import com.selvinia.resortapp.utilities.DateFormatter;

/**
 * Custom CursorSectionizer for the RecurringActivity TableView (allows sectioning)
 */

public class RecurringActivityDateCursorSectionizer implements CursorSectionizer {

    @Override
    public String getSectionTitleForCursor(Cursor cursor) {
        return DateFormatter.sectionHeaderDate(DateFormatter.parseDatabaseDateString(cursor.getString(cursor.getColumnIndex("activity_date"))));
    }
}
