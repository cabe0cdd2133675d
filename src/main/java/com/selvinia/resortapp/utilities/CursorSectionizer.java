package com.selvinia.resortapp.utilities;

import android.database.Cursor;

/**
 * Small interface that supplies the section title for the current cursor row.
 */
public interface CursorSectionizer {

    /**
     * Reads the row the cursor currently points at; callers position it first.
     */
    public String getSectionTitleForCursor(Cursor cursor);
}
