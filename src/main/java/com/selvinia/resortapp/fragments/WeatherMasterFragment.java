/*
 * Lists a resort's forecast days as the master side of a master/detail screen and refreshes them
 * from the network. A CursorLoader fills the adapter from the content provider. A RoboSpice
 * request under this fragment's cache key fetches forecasts and, on success, forces that loader to
 * reload. On phones, a web view header above the list shows the current day. On tablets, the
 * checked row is kept, and when none is checked, row 0 is selected and sent to the selection
 * listener. Both taps and automatic selection pass the forecast's _id to
 * masterFragmentSelectionListener, and checkedItemPosition survives recreation through the saved
 * state bundle.
 */
package com.selvinia.resortapp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.SelviniaBaseActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.adapters.WeatherDayForecastCursorAdapter;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.net.WeatherForecastListRequest;
import com.selvinia.resortapp.net.WeatherForecastListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class WeatherMasterFragment extends SelviniaListViewFragment implements ApiFragment, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String CHECKED_ITEM_POSITION_BUNDLE_KEY = "CHECKED_ITEM_POSITION_BUNDLE_KEY";
    private static final String RESORT_ID = "RESORT_ID";

    private Integer resortId;
    private WebView headerWebView;
    private RelativeLayout headerRoot;
    /**
     * Position of the last tapped row, or -1 for none. It is saved in onSaveInstanceState,
     * restored in onCreateView, and applied after loads on tablets only.
     */
    private int checkedItemPosition = -1;
    private WeatherDayForecastCursorAdapter weatherDayForecastCursorAdapter;

    public static WeatherMasterFragment newInstance(Integer resortId) {
        WeatherMasterFragment weatherMasterFragment = new WeatherMasterFragment();

        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            weatherMasterFragment.setArguments(args);
        }

        return weatherMasterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The view from the parent class is discarded. This fragment returns its own layout and
        // assigns the inherited listView from it.
        super.onCreateView(inflater, container, bundle);

        screenName = getString(R.string.screen_name_weather_list);

        Bundle args = getArguments();

        if (args != null) {
            resortId = args.getInt(RESORT_ID);
        }

        if (bundle != null) {
            // Restores the tapped position so the tablet selection can be reapplied after the
            // reload.
            checkedItemPosition = bundle.getInt(CHECKED_ITEM_POSITION_BUNDLE_KEY);
        }

        View root = inflater.inflate(R.layout.weather_master_fragment, container, false);

        listView = (ListView) root.findViewById(R.id.weather_listview);

        String firstRowTitle;

        if (isTablet()) {
            firstRowTitle = getString(R.string.first_weather_row_title_tablet);
        } else {
            firstRowTitle = getString(R.string.first_weather_row_title_phone);

            // With a non-null parent, LayoutInflater attaches the layout to that parent and
            // returns the parent. With a null parent it returns the inflated layout itself.
            headerRoot = (RelativeLayout) inflater.inflate(R.layout.weather_header, (ViewGroup) getActivity().findViewById(R.id.weather_header_root));
            headerWebView = (WebView) headerRoot.findViewById(R.id.weather_header_webview);
            headerWebView.setWebViewClient(new WebViewClient());
            headerWebView.getSettings().setJavaScriptEnabled(false);
            // resortId has already been read above, so the current-day lookup inside setupHeader
            // can use it.
            setupHeader();

            // The header is no day, so it takes no taps.
            listView.addHeaderView(headerRoot, null, false);
        }

        // Starts without a cursor. Rows arrive in onLoadFinished.
        weatherDayForecastCursorAdapter = new WeatherDayForecastCursorAdapter(getRootActivity(), null, firstRowTitle);
        listView.setAdapter(weatherDayForecastCursorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a header is added, parent.getAdapter() is ListView's header-wrapping
                // adapter, so a position that counts the header still maps to the right cursor
                // row. The header itself never reaches this callback because it is not selectable.
                checkedItemPosition = position;
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                Integer weatherDayForecastId = cursor.getInt(cursor.getColumnIndex("_id"));
                masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_WEATHER, weatherDayForecastId, null);
            }
        });
        // Without a resort id no loader starts, so the list stays empty.
        if (resortId != null) {
            LoaderManager.getInstance(this).initLoader(getUniqueIntegerIdentifier(), null, this);
        }

        super.restoreScrollPosition(bundle);

        return root;
    }

    /**
     * Phones only. If no current forecast exists for the resort, or the header web view was never
     * created, the header is removed from the list. Otherwise its header HTML is loaded after
     * temperature replacement. This runs at view creation and again after each successful refresh.
     */
    private void setupHeader() {
        if (!isTablet()) {
            WeatherDayForecast weatherDayForecast = WeatherDayForecast.getCurrentWeatherDayForecast(getDatabaseHelper(), resortId);

            if (headerWebView == null || weatherDayForecast == null) {
                listView.removeHeaderView(headerRoot);
            } else {
                String html = weatherDayForecast.getHeaderHtml();
                html = TemplateHelper.replaceCurrentTemperature(getDatabaseHelper(), html, weatherDayForecast.getId());
                headerWebView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(CHECKED_ITEM_POSITION_BUNDLE_KEY, checkedItemPosition);
    }


    /**
     * Runs after every load but acts only on tablets. It first reapplies checkedItemPosition. If
     * the list still reports no checked row and has rows, row 0 is checked and its id is sent to
     * the listener.
     */
    private void manageMasterSelectionTablet() {
        if (isTablet()) {
            listView.setItemChecked(checkedItemPosition, true);

            if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION && weatherDayForecastCursorAdapter.getCount() > 0) {
                final Integer weatherDayForecastId;

                // The id is read now, while this cursor is current, and is captured as final for
                // the posted runnable.
                Cursor cursor = (Cursor) weatherDayForecastCursorAdapter.getItem(0);
                weatherDayForecastId = cursor.getInt(cursor.getColumnIndex("_id"));
                listView.setItemChecked(0, true);

                // Posting to the main looper defers the listener call until after onLoadFinished
                // has returned, instead of calling it from inside the loader callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        masterFragmentSelectionListener.handleMasterFragmentSelection(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_WEATHER, weatherDayForecastId, null);
                    }
                });
            }
        }
    }

    @Override
    protected String getMasterFragmentTitle() {
        return getString(R.string.weather_master_fragment);
    }

    @Override
    public void startRequest(boolean onlyAddListener) {
        // onlyAddListener attaches a listener to a request already running under the same cache key.
        // Otherwise a new request for this resort is executed.
        if (onlyAddListener) {
            // Both branches attach a new listener, so a successful reply takes the same reload
            // path either way.
            getSpiceManager().addListenerIfPending(WeatherForecastListResponseWrapper.class, getCacheKey(), new WeatherForecastListRequestListener());
        } else {
            getSpiceManager().execute(new WeatherForecastListRequest(resortId), getCacheKey(), -1L, new WeatherForecastListRequestListener());
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        // Expiry is judged by QueryHelper for the WeatherDayForecast rows of this resort.
        return QueryHelper.isListDataExpired(getDatabaseHelper(), WeatherDayForecast.class, resortId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;

        // Returns null for other ids or when no resort id is set. The query settings come from
        // WeatherDayForecast for this resort.
        if (id == getUniqueIntegerIdentifier() && resortId != null) {
            ContentQuerySettings contentQuerySettings = WeatherDayForecast.getWeatherDayForecastContentQuerySettings(getActivity(), resortId);

            loader = new CursorLoader(getActivity(), contentQuerySettings.uri, contentQuerySettings.projection, contentQuerySettings.selection,
                    contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            weatherDayForecastCursorAdapter.swapCursor(cursor);
            // Selection runs after the swap because it reads the row count and row 0 from the new
            // cursor.
            manageMasterSelectionTablet();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // Only clears the adapter's rows. Selection is left as it is.
            weatherDayForecastCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void setupWithCachedContent() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        RootActivity rootActivity = getRootActivity();

        if (rootActivity != null) {
            // Each time the menu is prepared, the climate chart action is hidden while the left
            // drawer is open and shown again once it is closed.
            boolean isDrawerOpen = rootActivity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);

            MenuItem climatChartMenuItem = menu.findItem(R.id.menu_action_climate_chart);
            climatChartMenuItem.setVisible(!isDrawerOpen);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.weather_master_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_action_climate_chart:
                SelviniaBaseActivity baseActivity = getBaseActivity();
                // Opens the climate chart as a popover for the same resort this list shows.
                baseActivity.showPopover(ClimateChartDetailFragment.class, resortId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared by both request paths in startRequest. It handles a missing pending request, failure
     * and success.
     */
    private class WeatherForecastListRequestListener implements PendingRequestListener<WeatherForecastListResponseWrapper> {
        @Override
        public void onRequestNotFound() {
            // Called when addListenerIfPending finds nothing running under the cache key, so a
            // fresh request is executed instead.
            startRequest(false);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
        }

        @Override
        public void onRequestSuccess(WeatherForecastListResponseWrapper weatherForecastListResponseWrapper) {
            // forceLoad is called only on a started loader. Reloading the cursor brings new rows
            // to the list through onLoadFinished.
            Loader loader = getLoaderManager().getLoader(getUniqueIntegerIdentifier());

            if (loader != null && loader.isStarted()) {
                loader.forceLoad();
            }

            // On phones the header is rebuilt, since the stored current-day forecast may have
            // changed.
            if (!isTablet()) {
                setupHeader();
            }
        }
    }
}
