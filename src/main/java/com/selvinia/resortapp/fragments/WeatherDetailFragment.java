/*
 * Shows the detail page of one weather forecast day in the inherited webView. The day's id arrives
 * through newInstance arguments. onCreateView reads that forecast through the database helper,
 * runs its HTML through TemplateHelper.replaceCurrentTemperature and loads the result against the
 * template base URL.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.utilities.TemplateHelper;

public class WeatherDetailFragment extends SelviniaWebViewFragment {
    private static final String WEATHER_DAY_FORECAST_ID = "WEATHER_DAY_FORECAST_ID";

    private Integer weatherDayForecastId;

    /**
     * A null id leaves the fragment without arguments, and the web view stays blank.
     */
    public static WeatherDetailFragment newInstance(Integer weatherDayForecastId) {
        WeatherDetailFragment weatherDetailFragment = new WeatherDetailFragment();

        if (weatherDayForecastId != null) {
            Bundle args = new Bundle();
            args.putInt(WEATHER_DAY_FORECAST_ID, weatherDayForecastId);
            weatherDetailFragment.setArguments(args);
        }

        return weatherDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by the parent class is returned unchanged, and webView is used from it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_weather_detail);

        getBaseActivity().setDetailFragmentTitle(getString(R.string.first_weather_row_title_phone));

        Bundle args = getArguments();

        if (args != null) {
            weatherDayForecastId = args.getInt(WEATHER_DAY_FORECAST_ID);

            if (weatherDayForecastId != null) {
                // When no row has this id the result is null, and nothing is loaded.
                WeatherDayForecast weatherDayForecast = getDatabaseHelper().getWeatherDayForecastRuntimeDao().queryForId(weatherDayForecastId);

                if (weatherDayForecast != null) {
                    String html = weatherDayForecast.getDetailPageHtml();

                    // Null or empty HTML leaves the web view unloaded.
                    if (!TextUtils.isEmpty(html)) {
                        html = TemplateHelper.replaceCurrentTemperature(getDatabaseHelper(), html, weatherDayForecastId);

                        // The template base URL lets relative references in the HTML resolve
                        // against it.
                        webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
                    }
                }
            }
        }

        return v;
    }
}
