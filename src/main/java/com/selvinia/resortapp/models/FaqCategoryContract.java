package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class FaqCategoryContract implements BaseColumns {

    public static final String TABLE_NAME = "faq_categories";
    public static final String RESORTID = "resort_id";
    public static final String NAME = "name";
    /**
     * These camelCase names differ from FaqCategory's snake_case columns, such as normalized_name.
     * RESORTID and NAME do match.
     */
    public static final String NORMALIZEDNAME = "normalizedName";
    public static final String FAQCATEGORYID = "faqCategoryId";
    public static final String FAQENTRIESHTML = "faqEntriesHtml";
    public static final String AUTHORITY = "com.selvinia.resortapp";
    public static final String MIMETYPE_TYPE = TABLE_NAME;
    public static final String CONTENT_URI_PATH = MIMETYPE_TYPE;
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final Uri CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH).build();

    /**
     * These codes, 1 and 2, differ from CurrentMessageContract's 9 and 10, which share this
     * authority.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 1;
    public static final int CONTENT_URI_PATTERN_ONE = 2;

    private FaqCategoryContract() {
    }
}
