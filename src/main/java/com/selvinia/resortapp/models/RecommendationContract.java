/*
 * Names the recommendations table as seen through the content provider: authority, table and URI
 * path, MIME parts, pattern codes 11 and 12, and column keys. Recommendation's query builders take
 * CONTENT_URI from here and use LATITUDE, LONGITUDE and TITLE in their selection strings.
 */
package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class RecommendationContract implements BaseColumns {
    /**
     * Private constructor keeps the class uninstantiable.
     */
    private RecommendationContract() {}

    public static final String AUTHORITY = "com.selvinia.resortapp";

    public static final int CONTENT_URI_PATTERN_MANY = 11;
    public static final int CONTENT_URI_PATTERN_ONE = 12;

    public static final String TABLE_NAME = "recommendations";
    public static final String CONTENT_URI_PATH = "recommendations";

    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final String MIMETYPE_TYPE = "recommendations";

    /**
     * Built once at class load from the content scheme, AUTHORITY and CONTENT_URI_PATH; it matches
     * the authority and path in Recommendation's DefaultContentUri annotation.
     */
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    /**
     * These camelCase names differ from the snake_case table columns. Only LATITUDE, LONGITUDE,
     * TITLE, FAVORITE and the resort and restaurant ids coincide with real columns.
     */
    public static final String CATEGORYBITMASK = "categoryBitmask";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String MAPLOCATIONID = "mapLocationId";
    public static final String VALIDFROM = "validFrom";
    public static final String VALIDUNTIL = "validUntil";
    public static final String RESORTID = "resort_id";
    public static final String RESTAURANTID = "restaurant_id";
    public static final String TITLE = "title";
    public static final String DETAILPAGEHTML = "detailPageHtml";
    public static final String FAVORITE = "favorite";

}
