/*
 * Maps one hourly temperature forecast for a resort from JSON with Jackson to the
 * weather_hour_forecasts table with ORMLite. Unlike WeatherDayForecast, it declares no content URI
 * annotations and has no query helpers.
 */
package com.selvinia.resortapp.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "weather_hour_forecasts")
public class WeatherHourForecast extends SelviniaBaseModel
{
    public final static String DATE = "date";
    public final static String ID = "_id";
    public final static String RESORT_ID = "resort_id";
    public final static String TEMPERATURE = "temperature";

    /**
     * The JSON key forecast_utc_datetime is read into date; the column keeps the name date, the
     * same as in the day forecast table.
     */
    @JsonProperty("forecast_utc_datetime")
    @DatabaseField(columnName = WeatherHourForecast.DATE)
    private Date date;
    /**
     * id = true makes the primary key come from the data rather than being generated.
     */
    @DatabaseField(columnName = WeatherHourForecast.ID, id = true)
    private int id;
    @DatabaseField(columnName = WeatherHourForecast.RESORT_ID)
    private int resortId;
    @DatabaseField(columnName = WeatherHourForecast.TEMPERATURE)
    private int temperature;

    /**
     * These overrides only read and write lastModified from SelviniaBaseModel.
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

    public int getResortId()
    {
        return resortId;
    }

    public void setResortId(int resortId)
    {
        this.resortId = resortId;
    }

    public int getTemperature()
    {
        return temperature;
    }

    public void setTemperature(int temperature)
    {
        this.temperature = temperature;
    }
}
