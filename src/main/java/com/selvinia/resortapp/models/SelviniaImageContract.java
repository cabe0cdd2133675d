/*
 * Holds the content URI, MIME parts, column-name constants and URI match codes for images, as
 * constants only and with no instances.
 */
package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * These column names are camelCase ("activityId"), while SelviniaImage uses snake_case
 * ("activity_id"); the resort and restaurant ids are the columns' own names. A query must use the
 * set that matches the table it runs against.
 */
public final class SelviniaImageContract implements BaseColumns {

    private SelviniaImageContract() {}

    public static final String TABLE_NAME = "images";
    public static final String AUTHORITY = "com.selvinia.resortapp";
    public static final String CONTENT_URI_PATH = TABLE_NAME;

    /**
     * Resolves to the content scheme with authority com.selvinia.resortapp and the single path
     * segment images.
     */
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();

    public static final String CAPTION = "caption";
    public static final String ACTIVITYID = "activityId";
    public static final String POSITION = "position";
    public static final String PREVIEWURL = "previewUrl";
    public static final String URL = "url";
    public static final String MAPLOCATIONID = "mapLocationId";
    public static final String MAPKEYID = "mapKeyId";
    public static final String RESORTID = "resort_id";
    public static final String CATEGORYID = "categoryId";
    public static final String TYPE = "type";
    public static final String RESTAURANTID = "restaurant_id";
    public static final String MULTIMEDIACONTENTID = "multimediaContentId";
    public static final String CURRENTMESSAGEID = "currentMessageId";
    public static final String RECOMMENDATIONID = "recommendationId";
    public static final String LINKRECOMMENDATIONID = "linkRecommendationId";

    /**
     * MIMETYPE_NAME is the same as in LinkRecommendationContract, so only MIMETYPE_TYPE, the table
     * name, sets this MIME type apart.
     */
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";
    public static final String MIMETYPE_TYPE = TABLE_NAME;
    /**
     * Match codes for the images collection URI and for a single-image URI; they differ from the 5
     * and 6 used for link recommendations.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 17;
    public static final int CONTENT_URI_PATTERN_ONE = 18;
}
