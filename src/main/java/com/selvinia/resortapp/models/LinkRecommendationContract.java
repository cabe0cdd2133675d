/*
 * Names the content URI, MIME parts, column names and URI match codes for link recommendations, as
 * constants only; the private constructor prevents any instance.
 */
package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class LinkRecommendationContract implements BaseColumns {

    private LinkRecommendationContract() {}

    public static final String TABLE_NAME = "link_recommendations";
    public static final String AUTHORITY = "com.selvinia.resortapp";
    public static final String CONTENT_URI_PATH = TABLE_NAME;

    /**
     * Built from the content scheme, this authority and the single path segment
     * link_recommendations.
     */
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    public static final String POSITION = "position";
    /**
     * These names are camelCase ("recommendationType"), while LinkRecommendation uses snake_case
     * ("recommendation_type"). RESORTID is the column's own name.
     */
    public static final String RECOMMENDATIONTYPE = "recommendationType";
    public static final String RESORTID = "resort_id";
    public static final String TITLE = "title";
    public static final String LINKURL = "linkUrl";

    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final String MIMETYPE_TYPE = TABLE_NAME;
    /**
     * Match codes for the collection URI and the single-row URI; code that matches incoming URIs
     * compares against these numbers.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 5;
    public static final int CONTENT_URI_PATTERN_ONE = 6;
}
