/*
 * Checks the weather screens on phone and tablet, plus the language and GPS rows in the settings
 * list. Forecasts arrive asynchronously, so the weather tests poll with settleUntil on the screen
 * text or on counts instead of asserting once. Settings rows are found by their title through the
 * tap helper, which returns the row's index so the same row can be checked after the tap.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.utilities.SettingsManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_SETTINGS;
import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_WEATHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherAndSettingsTest extends AppTestCase {

    @Test
    public void weatherShowsDaysUnderTheCurrentTemperatureAndOpensADay() throws Exception {
        Activity activity = openForFirstResort(SIDEMENU_SELECTION_TYPE_WEATHER);

        // (?s) lets "." match newlines, so the line may sit anywhere in the multi-line screen
        // text. -?\d+ accepts any whole temperature, including negative ones.
        assertTrue(settleUntil(() -> AppHost.screenText(activity).matches("(?s).*Alpina Lodge: now -?\\d+ °C.*")));
        ListView days = activity.findViewById(R.id.weather_listview);
        assertEquals(1, days.getHeaderViewsCount());
        // ListView.getCount includes header views, so the count is the 1 header plus 5 day rows.
        assertEquals(1 + 5, days.getCount());
        // The header is no day: a tap on it opens nothing.
        tapItem(days, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Position 2 is the second forecast day, because position 0 is the header.
        assertTrue(AppHost.screenText(openRow(activity, days, 2)).contains("Cloudy"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsTheDayBesideTheListAndTheClimateChartInAPopover() throws Exception {
        Activity activity = openForFirstResort(SIDEMENU_SELECTION_TYPE_WEATHER);
        // On a tablet, the first day is shown beside the list before any tap.
        assertTrue(settleUntil(() -> AppHost.screenText(activity).contains("Sunny Min -3 °C, max 4 °C")));

        ListView days = activity.findViewById(R.id.weather_listview);
        // Position 2 is the second day, which replaces the first one in the detail column.
        tapItem(days, 2);
        assertTrue(settleUntil(() -> AppHost.screenText(activity).contains("Snow showers Min -5 °C, max 0 °C")));

        shadowOf(activity).clickMenuItem(R.id.menu_action_climate_chart);
        // The climate chart menu action opens a separate popover activity.
        assertTrue(AppHost.screenText(follow(activity)).contains("Climate in Bergdorf"));
    }

    @Test
    public void phoneHeaderGoesAwayWhenTheBackendHasNoForecastForToday() throws Exception {
        // Removes the first day, today's forecast, so the backend sends only 4 of the 5 days.
        restartBackend(data -> ((ArrayNode) data.at("/resorts/0/weather/days")).remove(0));
        RootActivity activity = startWithFirstResort();
        RuntimeExceptionDao<WeatherDayForecast, Integer> forecasts =
                activity.getHelper().getWeatherDayForecastRuntimeDao();
        // Waits until the 4 remaining forecasts are stored, so the update below has rows to
        // change.
        assertTrue(settleUntil(() -> forecasts.countOf() == 4));
        // Half an hour later the stored forecasts are out of date, so the weather screen fetches them again.
        forecasts.updateRaw("UPDATE weather_day_forecasts SET last_modified = NULL");
        openSideMenuEntry(activity, SIDEMENU_SELECTION_TYPE_WEATHER);

        ListView days = activity.findViewById(R.id.weather_listview);
        // Without today's forecast the list has no header, and its 4 rows are all days.
        assertTrue(settleUntil(() -> days.getCount() == 4 && days.getHeaderViewsCount() == 0));
    }

    @Test
    public void aLanguageRowBringsTheContentBackInThatLanguage() throws Exception {
        Activity activity = openForFirstResort(SIDEMENU_SELECTION_TYPE_SETTINGS);
        ListView rows = activity.findViewById(R.id.settings_listview);

        tap(rows, "Deutsch");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restarted root replace the whole task rather than
        // stack on top of it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Robolectric only records started intents, so the restart has to be launched by hand.
        Activity root = host.startActivity(restart);
        assertTrue(settleUntil(() -> AppHost.screenText(root).contains("Bergluft und Seeblick")));
    }

    @Test
    public void gpsRowTappedTwiceSwitchesThePromptOffAndOnAgain() throws Exception {
        Activity activity = openForFirstResort(SIDEMENU_SELECTION_TYPE_SETTINGS);
        ListView rows = activity.findViewById(R.id.settings_listview);
        // The first tap switches the prompt off, which shows that it starts switched on.
        int gps = tap(rows, "Ask when near a resort");
        assertFalse(SettingsManager.getGpsEnabled(activity));
        assertFalse(rows.isItemChecked(gps));

        tap(rows, "Ask when near a resort");
        assertTrue(SettingsManager.getGpsEnabled(activity));
        assertTrue(rows.isItemChecked(gps));
    }

    /**
     * Finds the row by its title, taps it and returns its position for later checks.
     */
    private static int tap(ListView rows, String title) {
        int row = settingsRow(rows, title);
        tapItem(rows, row);
        return row;
    }
}
