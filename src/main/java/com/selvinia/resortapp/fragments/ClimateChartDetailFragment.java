/*
 * Looks up the climate chart stored for the resort and renders its HTML in the inherited web view,
 * after setting the detail title; if the resort has no chart, no HTML is loaded.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.models.ClimateChart;
import com.selvinia.resortapp.utilities.TemplateHelper;

/**
 * Shows a resort's climate chart HTML in the web view set up by SelviniaWebViewFragment.
 */
public class ClimateChartDetailFragment extends SelviniaWebViewFragment {

    private static final String RESORT_ID = "RESORT_ID";

    private Integer resortId;

    /**
     * The resort id is stored only when it is non-null; otherwise the fragment gets no arguments
     * and resortId stays null.
     */
    public static ClimateChartDetailFragment newInstance(Integer resortId) {
        ClimateChartDetailFragment fragment = new ClimateChartDetailFragment();

        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);

            fragment.setArguments(args);
        }

        return fragment;
    }

    public ClimateChartDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The super call must run first because it creates the webView that is loaded below.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_weather_climate_chart);

        Bundle args = getArguments();
        if (args != null) {
            resortId = args.getInt(RESORT_ID);
        }

        getBaseActivity().setDetailFragmentTitle(getString(R.string.climate_chart_fragment));

        ClimateChart climateChart = ClimateChart.getClimateChart(getDatabaseHelper(), resortId);
        if (climateChart != null) {
            String data = climateChart.getClimateChartHtml();

            // The template base URL lets relative references in the chart HTML resolve against the
            // app's templates.
            webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), data, "text/html", "UTF-8", null);
        }

        return rootView;
    }

    @Override
    protected boolean shouldSetOrientation() { return false; }
}
