/*
 * Titles activity sections by the event_date column: it parses the database date string and
 * formats it as a section header, so rows whose dates give the same header text get the same
 * title.
 */
package com.selvinia.resortapp.adapters;

import android.database.Cursor;

import com.selvinia.resortapp.utilities.CursorSectionizer;
import com.selvinia.resortapp.utilities.DateFormatter;

public class SelviniaActivityCursorSectionizer implements CursorSectionizer {

    public SelviniaActivityCursorSectionizer() {
    }

    @Override
    public String getSectionTitleForCursor(Cursor cursor) {
        // Sections are titled by the activity's formatted event date
        String eventDate=cursor.getString(cursor.getColumnIndex("event_date"));
        eventDate=DateFormatter.sectionHeaderDate(DateFormatter.parseDatabaseDateString(eventDate));
        return eventDate;
    }

}
