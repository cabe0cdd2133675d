/*
 * Names the recurring_activity_dates table for content-provider access: authority, table and URI
 * path, MIME parts, pattern codes 23 and 24, and a CONTENT_URI built from scheme, authority and
 * path.
 */
package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class RecurringActivityDateContract implements BaseColumns {
    /**
     * Private constructor; the class only holds static constants.
     */
    private RecurringActivityDateContract() {}

    public static final String AUTHORITY = "com.selvinia.resortapp";

    public static final int CONTENT_URI_PATTERN_MANY = 23;
    public static final int CONTENT_URI_PATTERN_ONE = 24;

    public static final String TABLE_NAME = "recurring_activity_dates";
    public static final String CONTENT_URI_PATH = "recurring_activity_dates";

    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final String MIMETYPE_TYPE = "recurring_activity_dates";

    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    /**
     * These camelCase keys differ from the snake_case column names RecurringActivityDate declares,
     * such as activity_date; that class's query builder uses its own constants, not these.
     */
    public static final String ACTIVITYDATE = "activityDate";
    public static final String ACTIVITYID = "activityId";
    public static final String DELIVERINGACTIVITYID = "deliveringActivityId";
    public static final String DISPLAYDATE = "displayDate";
    public static final String RECURRINGACTIVITYID = "recurringActivityId";
    public static final String REGISTRATIONCLOSINGDATE = "registrationClosingDate";
    public static final String REGISTRATIONFORMURL = "registrationFormUrl";

}
