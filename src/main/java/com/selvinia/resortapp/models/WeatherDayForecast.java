/*
 * Maps one day's weather forecast for a resort from JSON with Jackson and to the
 * weather_day_forecasts table with ORMLite, and declares that table's content URI in its
 * annotations. Two static helpers read the data back. getCurrentWeatherDayForecast queries today's
 * row directly through the DAO that DatabaseHelper supplies.
 * getWeatherDayForecastContentQuerySettings only assembles the URI, projection, selection and sort
 * for a content resolver query of today and later days.
 */
package com.selvinia.resortapp.models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.WeatherDayForecastCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Unknown JSON properties are skipped instead of failing deserialization; the content URI and MIME
 * values repeat those in WeatherDayForecastContract and must be kept equal to them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "weather_day_forecasts")
@AdditionalAnnotation.DefaultContentUri(authority = "com.selvinia.resortapp", path = "weather_day_forecasts")
@AdditionalAnnotation.DefaultContentMimeTypeVnd( name = "com.selvinia.resortapp.utilities", type = "weather_day_forecasts")
public class WeatherDayForecast extends SelviniaBaseModel
{
    /**
     * Snake_case database column names, used by the field annotations and by both query helpers;
     * ID is "_id", the name BaseColumns gives the row id column.
     */
    public final static String DATE = "date";
    public final static String DETAIL_PAGE_HTML = "detail_page_html";
    public final static String HEADER_HTML = "header_html";
    public final static String ID = "_id";
    public final static String PICTOGRAM_CODE = "pictogram_code";
    public final static String PRECIPITATION_AMOUNT = "precipitation_amount";
    public final static String RESORT_ID = "resort_id";
    public final static String TEMPERATURE_MAX = "temperature_max";
    public final static String TEMPERATURE_MIN = "temperature_min";

    /**
     * The JSON key forecast_date is read into this field, while the column is named date.
     */
    @JsonProperty("forecast_date")
    @DatabaseField(columnName = WeatherDayForecast.DATE)
    private Date date;
    @DatabaseField(columnName = WeatherDayForecast.DETAIL_PAGE_HTML)
    private String detailPageHtml;
    @DatabaseField(columnName = WeatherDayForecast.HEADER_HTML)
    private String headerHtml;
    /**
     * id = true makes this the primary key, with its value taken from the data rather than
     * generated by ORMLite.
     */
    @DatabaseField(columnName = WeatherDayForecast.ID, id = true)
    private int id;
    @DatabaseField(columnName = WeatherDayForecast.PICTOGRAM_CODE)
    private int pictogramCode;
    @DatabaseField(columnName = WeatherDayForecast.PRECIPITATION_AMOUNT)
    private int precipitationAmount;
    @DatabaseField(columnName = WeatherDayForecast.RESORT_ID)
    private int resortId;
    @DatabaseField(columnName = WeatherDayForecast.TEMPERATURE_MAX)
    private int temperatureMax;
    @DatabaseField(columnName = WeatherDayForecast.TEMPERATURE_MIN)
    private int temperatureMin;

    /**
     * lastModified is declared in SelviniaBaseModel; these overrides only read and write it.
     */
    @Override
    public Date getLastModified()
    {
        return lastModified;
    }

    @Override
    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getDetailPageHtml()
    {
        return detailPageHtml;
    }

    public void setDetailPageHtml(String detailPageHtml)
    {
        this.detailPageHtml = detailPageHtml;
    }

    public String getHeaderHtml()
    {
        return headerHtml;
    }

    public void setHeaderHtml(String headerHtml)
    {
        this.headerHtml = headerHtml;
    }

    public int getPictogramCode()
    {
        return pictogramCode;
    }

    public void setPictogramCode(int pictogramCode)
    {
        this.pictogramCode = pictogramCode;
    }

    public int getPrecipitationAmount()
    {
        return precipitationAmount;
    }

    public void setPrecipitationAmount(int precipitationAmount)
    {
        this.precipitationAmount = precipitationAmount;
    }

    public int getResortId()
    {
        return resortId;
    }

    public void setResortId(int resortId)
    {
        this.resortId = resortId;
    }

    public int getTemperatureMax()
    {
        return temperatureMax;
    }

    public void setTemperatureMax(int temperatureMax)
    {
        this.temperatureMax = temperatureMax;
    }

    public int getTemperatureMin()
    {
        return temperatureMin;
    }

    public void setTemperatureMin(int temperatureMin)
    {
        this.temperatureMin = temperatureMin;
    }

    /**
     * Returns the earliest row for resortId whose date equals today's date with its time removed
     * by Helper.removeTimeFromDate, or null when resortId is null, no row matches, or the query
     * throws SQLException.
     */
    public static WeatherDayForecast getCurrentWeatherDayForecast(DatabaseHelper databaseHelper, Integer resortId)
    {
        if (resortId != null)
        {
            RuntimeExceptionDao<WeatherDayForecast, Integer> weatherDayForecastRuntimeDao = databaseHelper.getWeatherDayForecastRuntimeDao();
            QueryBuilder<WeatherDayForecast, Integer> weatherDayForecastQueryBuilder = weatherDayForecastRuntimeDao.queryBuilder();
            weatherDayForecastQueryBuilder.orderBy(WeatherDayForecast.DATE, true);

            try
            {
                // eq on DATE is an exact match, so a stored date qualifies only if it carries the
                // same time part as the value Helper.removeTimeFromDate returns.
                weatherDayForecastQueryBuilder.
                        where().
                        eq(WeatherDayForecast.RESORT_ID, resortId).
                        and().
                        eq(WeatherDayForecast.DATE, Helper.removeTimeFromDate(new Date()));

                return weatherDayForecastQueryBuilder.queryForFirst();
            }
            catch (SQLException e)
            {
            }
        }

        return null;
    }

    /**
     * Builds the settings for a content resolver query of one resort's forecasts from today on;
     * with a null context or resortId it returns a new ContentQuerySettings whose fields stay as
     * constructed.
     */
    public static ContentQuerySettings getWeatherDayForecastContentQuerySettings(Context context, Integer resortId)
    {
        ContentQuerySettings contentQuerySettings = new ContentQuerySettings();

        if (context != null && resortId != null)
        {
            contentQuerySettings.uri = WeatherDayForecastContract.CONTENT_URI;
            contentQuerySettings.projection = WeatherDayForecastCursorAdapter.PROJECTION;
            // Sorting by the date column alone gives SQL's default ascending order, so the
            // earliest day comes first.
            contentQuerySettings.sortOrder = WeatherDayForecast.DATE;

            ArrayList<String> whereClauses = new ArrayList<>();
            ArrayList<String> args = new ArrayList<>();

            StringBuilder where = new StringBuilder();
            // The placeholder and the joiner come from string resources; the placeholder is
            // appended right after the column name, and each placeholder needs one entry in args,
            // in the same order.
            String placeholder = context.getString(R.string.content_resolver_argument_placeholder);
            String and = context.getString(R.string.content_resolver_and);

            // Mandatory parameters
            whereClauses.add(WeatherDayForecast.RESORT_ID + placeholder);
            args.add(resortId.toString());

            // Only forecasts from today onwards
            whereClauses.add("date>=date('now','start of day')");

            // With two clauses the selection becomes resort_id plus the placeholder, then the
            // joiner, then the date clause; SQLite's date('now','start of day') takes no argument,
            // so args holds only the resort id.
            for (String whereClause : whereClauses)
            {
                // indexOf finds a clause's first occurrence, so a clause string added twice would
                // get no joiner before its second copy.
                if (whereClauses.indexOf(whereClause) > 0)
                {
                    where.append(and);
                }

                where.append(whereClause);
            }

            contentQuerySettings.selection = where.toString();
            contentQuerySettings.selectionArgs = args.toArray(new String[args.size()]);
        }

        return contentQuerySettings;
    }
}
