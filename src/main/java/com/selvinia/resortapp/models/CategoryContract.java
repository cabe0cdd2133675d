/*
 * Holds the constants for the categories table as seen through a content provider: column names,
 * the content URI, UriMatcher codes and the two parts of the MIME type. Callers such as Category
 * read CONTENT_URI from here instead of building the URI themselves.
 */
package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database contract class for Category.
 */
public final class CategoryContract implements BaseColumns {
    /**
     * Same string as CONTENT_URI_PATH, so the table and its URI path share one name.
     */
    public static final String TABLE_NAME = "categories";

    public static final String NAME = "name";

    public static final String ACTIVITYENABLED = "activityEnabled";

    public static final String RESORTENABLED = "resortEnabled";

    public static final String SELECTEDACTIVITY = "selectedActivity";

    public static final String SELECTEDRESORT = "selectedResort";

    public static final String RECOMMENDATIONENABLED = "recommendationEnabled";

    public static final String SELECTEDRECOMMENDATION = "selectedRecommendation";

    public static final String SPECIAL = "special";

    public static final String BITMASK = "bitmask";

    public static final String CONTENT_URI_PATH = "categories";

    /**
     * Combined below with the content scheme and CONTENT_URI_PATH as a single path segment to form
     * CONTENT_URI.
     */
    public static final String AUTHORITY = "com.selvinia.resortapp";

    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    /**
     * Used for the UriMatcher.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 19;

    /**
     * Used for the UriMatcher.
     */
    public static final int CONTENT_URI_PATTERN_ONE = 20;

    /**
     * Name of the MIME type.
     */
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";

    /**
     * Type of the MIME type.
     */
    public static final String MIMETYPE_TYPE = "categories";

    /**
     * The private constructor and the final class keep this a constants-only holder that is never
     * instantiated.
     */
    private CategoryContract() {
    }

}
