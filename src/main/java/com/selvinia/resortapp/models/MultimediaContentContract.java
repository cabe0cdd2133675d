/*
 * Holds fixed names for the multimedia content table as reached through a content provider: the
 * authority, table and URI path, the two MIME parts, the integer pattern codes 21 and 22, and the
 * column keys. CONTENT_URI is assembled once from the content scheme, AUTHORITY and
 * CONTENT_URI_PATH.
 */
package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MultimediaContentContract implements BaseColumns {

    /**
     * Private so the class is never instantiated; it only carries static constants.
     */
    private MultimediaContentContract() {
    }

    public static final String AUTHORITY = "com.selvinia.resortapp";

    public static final int CONTENT_URI_PATTERN_MANY = 21;
    public static final int CONTENT_URI_PATTERN_ONE = 22;

    public static final String TABLE_NAME = "multimedia_contents";
    public static final String CONTENT_URI_PATH = "multimedia_contents";

    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final String MIMETYPE_TYPE = "multimedia_contents";

    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String RESORTID = "resort_id";
    public static final String RESTAURANTID = "restaurant_id";
    public static final String OWNER = "owner";

}
