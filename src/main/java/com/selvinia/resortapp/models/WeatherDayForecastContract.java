package com.selvinia.resortapp.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class WeatherDayForecastContract implements BaseColumns
{
    private WeatherDayForecastContract()
    {
    }

    /**
     * Equals the tableName in WeatherDayForecast's DatabaseTable annotation; keep the two the
     * same.
     */
    public static final String TABLE_NAME = "weather_day_forecasts";
    public static final String AUTHORITY = "com.selvinia.resortapp";

    public static final String MIMETYPE_TYPE = "weather_day_forecasts";
    public static final String MIMETYPE_NAME = "com.selvinia.resortapp.utilities";

    public static final String CONTENT_URI_PATH = "weather_day_forecasts";
    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    /**
     * 13 and 14 differ from RestaurantContract's 7 and 8.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 13;
    public static final int CONTENT_URI_PATTERN_ONE = 14;

    /**
     * Java field names, not the snake_case column names; only "date" and RESORTID are the same in
     * both.
     */
    public static final String DATE = "date";
    public static final String DETAILPAGEHTML = "detailPageHtml";
    public static final String HEADERHTML = "headerHtml";
    public static final String PICTOGRAMCODE = "pictogramCode";
    public static final String PRECIPITATIONAMOUNT = "precipitationAmount";
    public static final String RESORTID = "resort_id";
    public static final String TEMPERATUREMAX = "temperatureMax";
    public static final String TEMPERATUREMIN = "temperatureMin";
}
