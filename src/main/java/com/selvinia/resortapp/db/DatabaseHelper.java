/*
 * Manages the app's local database: onCreate builds all seventeen model tables on a fresh install,
 * onUpgrade migrates stored versions 1 to 4 by dropping and recreating tables, and the getters
 * hand each model's DAO to the rest of the app. The upgrade steps form a fall-through switch, so
 * an old database passes through every later step in turn. DAO fields are filled lazily by their
 * getters and all reset by close(), so a getter called after close fetches its DAO again. Table
 * setup relies on the raw ormlite_config resource that DatabaseConfigUtil generates.
 */
package com.selvinia.resortapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.ClimateChart;
import com.selvinia.resortapp.models.Contact;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.models.FaqCategory;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.models.Map;
import com.selvinia.resortapp.models.MapLocation;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.RecurringActivityDate;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.models.WeatherHourForecast;
import com.selvinia.resortapp.utilities.Commons;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens selvinia.sqlite through ORMLite and hands out one cached RuntimeExceptionDao per model.
 * These rethrow SQLException unchecked, so callers need no try blocks.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements Commons {

    /**
     * Database file name. A different name would open a separate, empty database instead of this
     * one.
     */
    private static final String DATABASE_NAME = "selvinia.sqlite";
    /**
     * SQLiteOpenHelper compares this value with the stored version and calls onUpgrade when this
     * one is higher. If it were raised to 6, a database at version 5 would enter the switch at the
     * empty case 5 and get no schema change.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Every DAO field starts null, is filled by its getter on first use, and is set back to null
     * by close().
     */
    private RuntimeExceptionDao<Category, Integer> categoryRuntimeDao = null;
    private RuntimeExceptionDao<ClimateChart, Integer> climateChartRuntimeDao = null;
    private RuntimeExceptionDao<Contact, Integer> contactRuntimeDao = null;
    private RuntimeExceptionDao<CurrentMessage, Integer> currentMessageRuntimeDao = null;
    /**
     * FaqCategory, and SelviniaImage below, use String ids; the other models here use Integer ids.
     */
    private RuntimeExceptionDao<FaqCategory, String> faqCategoryRuntimeDao = null;
    private RuntimeExceptionDao<SelviniaActivity, Integer> selviniaActivityRuntimeDao = null;
    private RuntimeExceptionDao<SelviniaImage, String> selviniaImageRuntimeDao = null;
    private RuntimeExceptionDao<LinkRecommendation, Integer> linkRecommendationRuntimeDao = null;
    /**
     * Map is the app's model class imported from models, not java.util.Map.
     */
    private RuntimeExceptionDao<Map, Integer> mapRuntimeDao = null;
    private RuntimeExceptionDao<MapLocation, Integer> mapLocationRuntimeDao = null;
    private RuntimeExceptionDao<MultimediaContent, Integer> multimediaContentRuntimeDao = null;
    private RuntimeExceptionDao<Recommendation, Integer> recommendationRuntimeDao = null;
    private RuntimeExceptionDao<RecurringActivityDate, Integer> recurringActivityDateRuntimeDao = null;
    private RuntimeExceptionDao<Resort, Integer> resortRuntimeDao = null;
    private RuntimeExceptionDao<Restaurant, Integer> restaurantRuntimeDao = null;
    private RuntimeExceptionDao<WeatherDayForecast, Integer> weatherDayForecastRuntimeDao = null;
    private RuntimeExceptionDao<WeatherHourForecast, Integer> weatherHourForecastRuntimeDao = null;

    /**
     * The null argument leaves SQLite's default cursor factory in place. R.raw.ormlite_config
     * supplies the table configuration that DatabaseConfigUtil generates.
     */
    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Called once, when the database file is new, so a fresh install at version 5 creates all
     * seventeen tables here and never runs onUpgrade.
     */
    @Override
    public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, ClimateChart.class);
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, CurrentMessage.class);
            TableUtils.createTable(connectionSource, FaqCategory.class);
            TableUtils.createTable(connectionSource, SelviniaActivity.class);
            TableUtils.createTable(connectionSource, SelviniaImage.class);
            TableUtils.createTable(connectionSource, LinkRecommendation.class);
            TableUtils.createTable(connectionSource, Map.class);
            TableUtils.createTable(connectionSource, MapLocation.class);
            TableUtils.createTable(connectionSource, MultimediaContent.class);
            TableUtils.createTable(connectionSource, Recommendation.class);
            TableUtils.createTable(connectionSource, RecurringActivityDate.class);
            TableUtils.createTable(connectionSource, Resort.class);
            TableUtils.createTable(connectionSource, Restaurant.class);
            TableUtils.createTable(connectionSource, WeatherDayForecast.class);
            TableUtils.createTable(connectionSource, WeatherHourForecast.class);
        } catch (SQLException e) {
            // Rethrown unchecked because the override cannot throw SQLException. SQLiteOpenHelper
            // runs creation in a transaction, so a failure rolls back and the next open tries
            // onCreate again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource,  final int oldVersion, final int newVersion) {
        // Each step falls through to the next one. A failed step is rethrown unchecked, as in
        // onCreate, so the open fails and the stored version stays for the next open to retry.
        switch (oldVersion) {
            // Worked case: oldVersion 1 runs this step and then, with no break, cases 2, 3 and 4,
            // while oldVersion 3 starts at case 3. The switch sees only 1 to 4 in practice,
            // because onUpgrade runs when the stored version is below 5 and a new file goes to
            // onCreate instead.
            case 1:
                try {
                    // The true flag makes dropTable ignore errors, so a table missing from the old
                    // schema does not abort the step.
                    TableUtils.dropTable(connectionSource, Category.class, true);
                    TableUtils.dropTable(connectionSource, ClimateChart.class, true);
                    TableUtils.dropTable(connectionSource, Contact.class, true);
                    TableUtils.dropTable(connectionSource, FaqCategory.class, true);
                    TableUtils.dropTable(connectionSource, SelviniaActivity.class, true);
                    TableUtils.dropTable(connectionSource, SelviniaImage.class, true);
                    TableUtils.dropTable(connectionSource, LinkRecommendation.class, true);
                    TableUtils.dropTable(connectionSource, Map.class, true);
                    TableUtils.dropTable(connectionSource, MapLocation.class, true);
                    TableUtils.dropTable(connectionSource, Resort.class, true);
                    TableUtils.dropTable(connectionSource, Restaurant.class, true);
                    TableUtils.dropTable(connectionSource, WeatherDayForecast.class, true);
                    TableUtils.dropTable(connectionSource, WeatherHourForecast.class, true);

                    // Rows in the thirteen dropped tables are lost. This step creates fifteen
                    // tables, adding MultimediaContent and RecurringActivityDate without dropping
                    // them first, and leaves CurrentMessage and Recommendation for the case 2
                    // step.
                    TableUtils.createTable(connectionSource, Category.class);
                    TableUtils.createTable(connectionSource, ClimateChart.class);
                    TableUtils.createTable(connectionSource, Contact.class);
                    TableUtils.createTable(connectionSource, FaqCategory.class);
                    TableUtils.createTable(connectionSource, SelviniaActivity.class);
                    TableUtils.createTable(connectionSource, SelviniaImage.class);
                    TableUtils.createTable(connectionSource, LinkRecommendation.class);
                    TableUtils.createTable(connectionSource, Map.class);
                    TableUtils.createTable(connectionSource, MapLocation.class);
                    TableUtils.createTable(connectionSource, MultimediaContent.class);
                    TableUtils.createTable(connectionSource, RecurringActivityDate.class);
                    TableUtils.createTable(connectionSource, Resort.class);
                    TableUtils.createTable(connectionSource, Restaurant.class);
                    TableUtils.createTable(connectionSource, WeatherDayForecast.class);
                    TableUtils.createTable(connectionSource, WeatherHourForecast.class);
                } catch (SQLException e) {
                    // Unlike in onCreate, a failed upgrade step is logged under the class name
                    // before it is rethrown.
                    Log.e(DatabaseHelper.class.getName(), "Can't upgrade database", e);
                    throw new RuntimeException(e);
                }
            // Also reached from case 1. This step drops fifteen tables, all but CurrentMessage and
            // Recommendation, then creates all seventeen, so a version 1 database has its case 1
            // tables dropped and rebuilt again here.
            case 2:
                try {
                    TableUtils.dropTable(connectionSource, Category.class, true);
                    TableUtils.dropTable(connectionSource, ClimateChart.class, true);
                    TableUtils.dropTable(connectionSource, Contact.class, true);
                    TableUtils.dropTable(connectionSource, FaqCategory.class, true);
                    TableUtils.dropTable(connectionSource, SelviniaActivity.class, true);
                    TableUtils.dropTable(connectionSource, SelviniaImage.class, true);
                    TableUtils.dropTable(connectionSource, LinkRecommendation.class, true);
                    TableUtils.dropTable(connectionSource, Map.class, true);
                    TableUtils.dropTable(connectionSource, MapLocation.class, true);
                    TableUtils.dropTable(connectionSource, MultimediaContent.class, true);
                    TableUtils.dropTable(connectionSource, RecurringActivityDate.class, true);
                    TableUtils.dropTable(connectionSource, Resort.class, true);
                    TableUtils.dropTable(connectionSource, Restaurant.class, true);
                    TableUtils.dropTable(connectionSource, WeatherDayForecast.class, true);
                    TableUtils.dropTable(connectionSource, WeatherHourForecast.class, true);

                    TableUtils.createTable(connectionSource, Category.class);
                    TableUtils.createTable(connectionSource, ClimateChart.class);
                    TableUtils.createTable(connectionSource, Contact.class);
                    // CurrentMessage, like Recommendation below, is created in this step even
                    // though the step never drops it.
                    TableUtils.createTable(connectionSource, CurrentMessage.class);
                    TableUtils.createTable(connectionSource, FaqCategory.class);
                    TableUtils.createTable(connectionSource, SelviniaActivity.class);
                    TableUtils.createTable(connectionSource, SelviniaImage.class);
                    TableUtils.createTable(connectionSource, LinkRecommendation.class);
                    TableUtils.createTable(connectionSource, Map.class);
                    TableUtils.createTable(connectionSource, MapLocation.class);
                    TableUtils.createTable(connectionSource, MultimediaContent.class);
                    TableUtils.createTable(connectionSource, Recommendation.class);
                    TableUtils.createTable(connectionSource, RecurringActivityDate.class);
                    TableUtils.createTable(connectionSource, Resort.class);
                    TableUtils.createTable(connectionSource, Restaurant.class);
                    TableUtils.createTable(connectionSource, WeatherDayForecast.class);
                    TableUtils.createTable(connectionSource, WeatherHourForecast.class);
                } catch (SQLException e) {
                    Log.e(DatabaseHelper.class.getName(), "Can't upgrade database", e);
                    throw new RuntimeException(e);
                }
            // Full reset reached from versions 1 to 3: it drops all seventeen tables and recreates
            // the same set that onCreate builds, so every row from those versions is discarded.
            case 3:
                try {
                    TableUtils.dropTable(connectionSource, Category.class, true);
                    TableUtils.dropTable(connectionSource, ClimateChart.class, true);
                    TableUtils.dropTable(connectionSource, Contact.class, true);
                    // First step to drop CurrentMessage and Recommendation, the two tables that
                    // the earlier steps only create.
                    TableUtils.dropTable(connectionSource, CurrentMessage.class, true);
                    TableUtils.dropTable(connectionSource, FaqCategory.class, true);
                    TableUtils.dropTable(connectionSource, SelviniaActivity.class, true);
                    TableUtils.dropTable(connectionSource, SelviniaImage.class, true);
                    TableUtils.dropTable(connectionSource, LinkRecommendation.class, true);
                    TableUtils.dropTable(connectionSource, Map.class, true);
                    TableUtils.dropTable(connectionSource, MapLocation.class, true);
                    TableUtils.dropTable(connectionSource, MultimediaContent.class, true);
                    TableUtils.dropTable(connectionSource, Recommendation.class, true);
                    TableUtils.dropTable(connectionSource, RecurringActivityDate.class, true);
                    TableUtils.dropTable(connectionSource, Resort.class, true);
                    TableUtils.dropTable(connectionSource, Restaurant.class, true);
                    TableUtils.dropTable(connectionSource, WeatherDayForecast.class, true);
                    TableUtils.dropTable(connectionSource, WeatherHourForecast.class, true);

                    TableUtils.createTable(connectionSource, Category.class);
                    TableUtils.createTable(connectionSource, ClimateChart.class);
                    TableUtils.createTable(connectionSource, Contact.class);
                    TableUtils.createTable(connectionSource, CurrentMessage.class);
                    TableUtils.createTable(connectionSource, FaqCategory.class);
                    TableUtils.createTable(connectionSource, SelviniaActivity.class);
                    TableUtils.createTable(connectionSource, SelviniaImage.class);
                    TableUtils.createTable(connectionSource, LinkRecommendation.class);
                    TableUtils.createTable(connectionSource, Map.class);
                    TableUtils.createTable(connectionSource, MapLocation.class);
                    TableUtils.createTable(connectionSource, MultimediaContent.class);
                    TableUtils.createTable(connectionSource, Recommendation.class);
                    TableUtils.createTable(connectionSource, RecurringActivityDate.class);
                    TableUtils.createTable(connectionSource, Resort.class);
                    TableUtils.createTable(connectionSource, Restaurant.class);
                    TableUtils.createTable(connectionSource, WeatherDayForecast.class);
                    TableUtils.createTable(connectionSource, WeatherHourForecast.class);
                } catch (SQLException e) {
                    Log.e(DatabaseHelper.class.getName(), "Can't upgrade database", e);
                    throw new RuntimeException(e);
                }
            // From version 4 only SelviniaActivity and RecurringActivityDate are rebuilt. Every
            // other table keeps its rows.
            case 4:
                try {
                    // Both tables are dropped before either is created. createTable issues a plain
                    // CREATE TABLE, so without the drops it would fail on the existing tables.
                    TableUtils.dropTable(connectionSource, SelviniaActivity.class, true);
                    TableUtils.dropTable(connectionSource, RecurringActivityDate.class, true);

                    TableUtils.createTable(connectionSource, SelviniaActivity.class);
                    TableUtils.createTable(connectionSource, RecurringActivityDate.class);
                } catch (SQLException e) {
                    Log.e(DatabaseHelper.class.getName(), "Can't upgrade database", e);
                    throw new RuntimeException(e);
                }
            // Holds no statements, so reaching it from case 4 ends the switch, and an oldVersion
            // of 5 would change nothing.
            case 5:
        }
    }

    /**
     * Closes the helper through the superclass, then clears every cached DAO so the getters fetch
     * fresh ones if the helper is used again.
     */
    @Override
    public void close() {
        super.close();
        categoryRuntimeDao = null;
        climateChartRuntimeDao = null;
        contactRuntimeDao = null;
        currentMessageRuntimeDao = null;
        faqCategoryRuntimeDao = null;
        selviniaActivityRuntimeDao = null;
        selviniaImageRuntimeDao = null;
        linkRecommendationRuntimeDao = null;
        mapRuntimeDao = null;
        mapLocationRuntimeDao = null;
        multimediaContentRuntimeDao = null;
        recommendationRuntimeDao = null;
        recurringActivityDateRuntimeDao = null;
        resortRuntimeDao = null;
        restaurantRuntimeDao = null;
        weatherDayForecastRuntimeDao = null;
        weatherHourForecastRuntimeDao = null;
    }

    /**
     * Lazy getter that sets the pattern for all the getters below. The first call asks
     * getRuntimeExceptionDao for the DAO and stores it, and later calls return that stored object
     * until close() resets the field.
     */
    public RuntimeExceptionDao<Category, Integer> getCategoryRuntimeDao() {
        if (categoryRuntimeDao == null) {
            categoryRuntimeDao = getRuntimeExceptionDao(Category.class);
        }
        return categoryRuntimeDao;
    }

    public RuntimeExceptionDao<ClimateChart, Integer> getClimateChartRuntimeDao() {
        if (climateChartRuntimeDao == null) {
            climateChartRuntimeDao = getRuntimeExceptionDao(ClimateChart.class);
        }
        return climateChartRuntimeDao;
    }

    public RuntimeExceptionDao<Contact, Integer> getContactRuntimeDao() {
        if (contactRuntimeDao == null) {
            contactRuntimeDao = getRuntimeExceptionDao(Contact.class);
        }
        return contactRuntimeDao;
    }

    /**
     * On a database upgraded from version 1, this table first appears in the case 2 step of
     * onUpgrade.
     */
    public RuntimeExceptionDao<CurrentMessage, Integer> getCurrentMessageRuntimeDao() {
        if (currentMessageRuntimeDao == null) {
            currentMessageRuntimeDao = getRuntimeExceptionDao(CurrentMessage.class);
        }
        return currentMessageRuntimeDao;
    }

    /**
     * Typed with a String id, unlike the Integer-keyed DAOs, so queryForId takes a String here.
     */
    public RuntimeExceptionDao<FaqCategory, String> getFaqCategoryRuntimeDao() {
        if (faqCategoryRuntimeDao == null) {
            faqCategoryRuntimeDao = getRuntimeExceptionDao(FaqCategory.class);
        }
        return faqCategoryRuntimeDao;
    }

    /**
     * Every upgrade step drops and recreates this table, so from any stored version 1 to 4 its
     * rows are gone after the upgrade.
     */
    public RuntimeExceptionDao<SelviniaActivity, Integer> getSelviniaActivityRuntimeDao() {
        if (selviniaActivityRuntimeDao == null) {
            selviniaActivityRuntimeDao = getRuntimeExceptionDao(SelviniaActivity.class);
        }
        return selviniaActivityRuntimeDao;
    }

    /**
     * Also String-keyed, like the FaqCategory DAO.
     */
    public RuntimeExceptionDao<SelviniaImage, String> getSelviniaImageRuntimeDao() {
        if (selviniaImageRuntimeDao == null) {
            selviniaImageRuntimeDao = getRuntimeExceptionDao(SelviniaImage.class);
        }
        return selviniaImageRuntimeDao;
    }

    public RuntimeExceptionDao<LinkRecommendation, Integer> getLinkRecommendationRuntimeDao() {
        if (linkRecommendationRuntimeDao == null) {
            linkRecommendationRuntimeDao = getRuntimeExceptionDao(LinkRecommendation.class);
        }
        return linkRecommendationRuntimeDao;
    }

    /**
     * DAO for the models Map class. Its table keeps its rows only when the upgrade starts from
     * version 4.
     */
    public RuntimeExceptionDao<Map, Integer> getMapRuntimeDao() {
        if (mapRuntimeDao == null) {
            mapRuntimeDao = getRuntimeExceptionDao(Map.class);
        }
        return mapRuntimeDao;
    }

    public RuntimeExceptionDao<MapLocation, Integer> getMapLocationRuntimeDao() {
        if (mapLocationRuntimeDao == null) {
            mapLocationRuntimeDao = getRuntimeExceptionDao(MapLocation.class);
        }
        return mapLocationRuntimeDao;
    }

    /**
     * The version 1 step creates this table without dropping it, and case 2 is the first step to
     * drop it.
     */
    public RuntimeExceptionDao<MultimediaContent, Integer> getMultimediaContentRuntimeDao() {
        if (multimediaContentRuntimeDao == null) {
            multimediaContentRuntimeDao = getRuntimeExceptionDao(MultimediaContent.class);
        }
        return multimediaContentRuntimeDao;
    }

    /**
     * The version 1 step neither drops nor creates this table, so an upgrade from 1 first creates
     * it in case 2.
     */
    public RuntimeExceptionDao<Recommendation, Integer> getRecommendationRuntimeDao() {
        if (recommendationRuntimeDao == null) {
            recommendationRuntimeDao = getRuntimeExceptionDao(Recommendation.class);
        }
        return recommendationRuntimeDao;
    }

    /**
     * Like the SelviniaActivity table, this one is rebuilt by the version 4 step, so its rows do
     * not survive any upgrade.
     */
    public RuntimeExceptionDao<RecurringActivityDate, Integer> getRecurringActivityDateRuntimeDao() {
        if (recurringActivityDateRuntimeDao == null) {
            recurringActivityDateRuntimeDao = getRuntimeExceptionDao(RecurringActivityDate.class);
        }
        return recurringActivityDateRuntimeDao;
    }

    /**
     * Rebuilt by steps 1 to 3 but kept by the version 4 step, so a database at version 4 keeps its
     * Resort rows.
     */
    public RuntimeExceptionDao<Resort, Integer> getResortRuntimeDao() {
        if (resortRuntimeDao == null) {
            resortRuntimeDao = getRuntimeExceptionDao(Resort.class);
        }
        return resortRuntimeDao;
    }

    public RuntimeExceptionDao<Restaurant, Integer> getRestaurantRuntimeDao() {
        if (restaurantRuntimeDao == null) {
            restaurantRuntimeDao = getRuntimeExceptionDao(Restaurant.class);
        }
        return restaurantRuntimeDao;
    }

    /**
     * Both forecast tables are rebuilt by steps 1 to 3 and kept by the version 4 step.
     */
    public RuntimeExceptionDao<WeatherDayForecast, Integer> getWeatherDayForecastRuntimeDao() {
        if (weatherDayForecastRuntimeDao == null) {
            weatherDayForecastRuntimeDao = getRuntimeExceptionDao(WeatherDayForecast.class);
        }
        return weatherDayForecastRuntimeDao;
    }

    /**
     * Last of the seventeen getters, one per DAO field, each field reset by close().
     */
    public RuntimeExceptionDao<WeatherHourForecast, Integer> getWeatherHourForecastRuntimeDao() {
        if (weatherHourForecastRuntimeDao == null) {
            weatherHourForecastRuntimeDao = getRuntimeExceptionDao(WeatherHourForecast.class);
        }
        return weatherHourForecastRuntimeDao;
    }
}
