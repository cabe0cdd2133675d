/*
 * Stores a decoded weather response for one resort so the local tables match it: hourly and daily
 * forecasts are upserted, and any stored rows of that resort missing from the response are
 * deleted, while the resort's climate chart is replaced outright. The three public fields are read
 * only by persist, which runs the hourly, daily and chart steps in that order and stamps every
 * saved row with one shared timestamp.
 */
package com.selvinia.resortapp.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.ClimateChart;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.models.WeatherHourForecast;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherForecastListResponseWrapper extends SelviniaBaseResponseWrapper implements Commons {

    public List<WeatherHourForecast> hourlyForecasts;
    public List<WeatherDayForecast> dailyForecasts;
    public ClimateChart climateChart;

    /**
     * Null lists are turned into empty ones first, so an absent list counts as no forecasts and
     * its delete step removes all of that resort's rows of that kind.
     */
    public void persist(DatabaseHelper db, int resortId) {
        if(this.hourlyForecasts == null) {
            this.hourlyForecasts = new ArrayList<WeatherHourForecast>();
        }
        if(this.dailyForecasts == null) {
            this.dailyForecasts = new ArrayList<WeatherDayForecast>();
        }
        final Date now = new Date();

        // persist all required stuff
        RuntimeExceptionDao<WeatherHourForecast, Integer> dao = db.getWeatherHourForecastRuntimeDao();
        // Ids gathered while saving become the keep-list for the delete below; for example,
        // received ids 3 and 5 against stored rows 3, 4 and 5 of this resort delete only row 4.
        List<Integer> hourForecastIds = new ArrayList<Integer>();

        for(WeatherHourForecast hourForecast: this.hourlyForecasts) {
            hourForecastIds.add(hourForecast.getId());

            hourForecast.setLastModified(now);

            dao.createOrUpdate(hourForecast);
        }

        //remove forecasts that are not in the list
        DeleteBuilder<WeatherHourForecast, Integer> deleteBuilder = dao.deleteBuilder();
        Where<WeatherHourForecast, Integer> where = deleteBuilder.where();

        try {
            where.eq("resort_id", resortId);

            // With no ids the NOT IN clause is left out, so the delete matches every hourly row of
            // the resort.
            if(!hourForecastIds.isEmpty()) {
                where.and().notIn("_id", hourForecastIds);
            }

            deleteBuilder.delete();
        } catch(SQLException e) {

        }

        // persist all required stuff
        RuntimeExceptionDao<WeatherDayForecast, Integer> dayforecastDao = db.getWeatherDayForecastRuntimeDao();
        List<Integer> dayforecastIds = new ArrayList<Integer>();

        for(WeatherDayForecast dayForecast: this.dailyForecasts) {
            dayforecastIds.add(dayForecast.getId());

            dayForecast.setLastModified(now);

            dayforecastDao.createOrUpdate(dayForecast);
        }

        //remove forecasts that are not in the list
        DeleteBuilder<WeatherDayForecast, Integer> deleteDayBuilder = dayforecastDao.deleteBuilder();
        Where<WeatherDayForecast, Integer> dayWhere = deleteDayBuilder.where();

        try {
            dayWhere.eq("resort_id", resortId);

            if(!dayforecastIds.isEmpty()) {
                dayWhere.and().notIn("_id", dayforecastIds);
            }

            deleteDayBuilder.delete();
        } catch(SQLException e) {

        }


        // Unlike the forecasts, the chart is deleted by resort first and saved afterwards; with no
        // chart in the response the resort ends with none.
        RuntimeExceptionDao<ClimateChart, Integer> chartDao = db.getClimateChartRuntimeDao();
        // remove all climatic chart list entries
        DeleteBuilder<ClimateChart, Integer> deleteChartBuilder = chartDao.deleteBuilder();
        Where<ClimateChart, Integer> chartWhere = deleteChartBuilder.where();

        try {
            chartWhere.eq("resort_id", resortId);

            deleteChartBuilder.delete();
        } catch(SQLException e) {

        }

        if(this.climateChart != null) {
            this.climateChart.setLastModified(now);
            chartDao.createOrUpdate(this.climateChart);
        }
    }

}
