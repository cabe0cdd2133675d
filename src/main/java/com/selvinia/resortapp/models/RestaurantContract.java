package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class RestaurantContract implements BaseColumns
{
    private RestaurantContract()
    {
    }

    public static final String TABLE_NAME = "restaurants";
    public static final String AUTHORITY = "com.selvinia.resortapp";

    public static final String MIMETYPE_TYPE = "restaurants";
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";

    public static final String CONTENT_URI_PATH = "restaurants";
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    /**
     * These codes, 7 and 8, differ from the 13 and 14 in WeatherDayForecastContract, so the two
     * contracts' codes do not collide.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 7;
    public static final int CONTENT_URI_PATTERN_ONE = 8;

    /**
     * These are Java field names, not the snake_case column names used in the table; NAME,
     * POSITION and RESORTID are the columns' own names.
     */
    public static final String DETAILPAGEHTML = "detailPageHtml";
    public static final String INTERNALPHONE = "internalPhone";
    public static final String MAPLOCATIONID = "mapLocationId";
    public static final String NAME = "name";
    public static final String POSITION = "position";
    public static final String RESORTID = "resort_id";
    public static final String WEBSITEURL = "websiteUrl";
}
