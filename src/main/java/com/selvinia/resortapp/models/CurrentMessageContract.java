package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class CurrentMessageContract implements BaseColumns {

    public static final String TABLE_NAME = "current_messages";
    public static final String TITLE = "title";
    /**
     * These camelCase names are not the columns CurrentMessage maps. The table uses its snake_case
     * constants. RESORTID is the column's own name.
     */
    public static final String VALIDFROM = "validFrom";
    public static final String VALIDUNTIL = "validUntil";
    public static final String RESORTID = "resort_id";
    public static final String DETAILPAGEHTML = "detailPageHtml";
    public static final String AUTHORITY = "com.selvinia.resortapp";
    /**
     * The MIME type part and the URI path both reuse the table name, so all three stay the same
     * string.
     */
    public static final String MIMETYPE_TYPE = TABLE_NAME;
    public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final Uri CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH).build();

    /**
     * These codes, 9 and 10, differ from FaqCategoryContract's 1 and 2 under the same authority.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 9;
    public static final int CONTENT_URI_PATTERN_ONE = 10;

    private CurrentMessageContract() {
    }
}
