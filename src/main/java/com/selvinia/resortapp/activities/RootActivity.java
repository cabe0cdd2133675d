/*
 * Hosts the app's main screen: a drawer side menu built from the selected resort's feature flags,
 * a master container and, on tablets, a detail container beside it. Side-menu taps go through
 * handleSidemenuSelection, which opens a browser, shows a popover, or maps the selection to master
 * and detail fragment types and swaps them into the containers through the fragment manager. Taps
 * in a master list come back through handleMasterFragmentSelection, which fills the detail pane on
 * tablets or starts FragmentHostingActivity on phones. Each resume reattaches to resort-detail and
 * weather requests when cached data has expired and starts an API version check, which onPause
 * cancels. The request listeners refresh or rebuild the side menu when data arrives, and a
 * per-instance key kept across recreation lets pending requests be found again.
 */
package com.selvinia.resortapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.splashscreen.SplashScreen;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.SideMenuAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.fragments.AboutDetailFragment;
import com.selvinia.resortapp.fragments.ActivityDetailFragment;
import com.selvinia.resortapp.fragments.ActivityMasterFragment;
import com.selvinia.resortapp.fragments.ContactDetailFragment;
import com.selvinia.resortapp.fragments.ContactMasterFragment;
import com.selvinia.resortapp.fragments.CurrentMessageDetailFragment;
import com.selvinia.resortapp.fragments.CurrentMessageMasterFragment;
import com.selvinia.resortapp.fragments.FaqDetailFragment;
import com.selvinia.resortapp.fragments.FaqMasterFragment;
import com.selvinia.resortapp.fragments.SelviniaBaseFragment;
import com.selvinia.resortapp.fragments.ImprintDetailFragment;
import com.selvinia.resortapp.fragments.LinkRecommendationMasterFragment;
import com.selvinia.resortapp.fragments.MapDetailFragment;
import com.selvinia.resortapp.fragments.OfflineContentStartFragment;
import com.selvinia.resortapp.fragments.PlaceholderFragment;
import com.selvinia.resortapp.fragments.RecommendationDetailFragment;
import com.selvinia.resortapp.fragments.RecommendationMasterFragment;
import com.selvinia.resortapp.fragments.ResortDetailFragment;
import com.selvinia.resortapp.fragments.ResortImpressionsDetailFragment;
import com.selvinia.resortapp.fragments.ResortMasterFragment;
import com.selvinia.resortapp.fragments.RestaurantDetailFragment;
import com.selvinia.resortapp.fragments.RestaurantMasterFragment;
import com.selvinia.resortapp.fragments.SettingsMasterFragment;
import com.selvinia.resortapp.fragments.WeatherDetailFragment;
import com.selvinia.resortapp.fragments.WeatherMasterFragment;
import com.selvinia.resortapp.interfaces.MasterFragmentSelectionListener;
import com.selvinia.resortapp.interfaces.SelectedResortChangedListener;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.net.SelviniaUrlGenerator;
import com.selvinia.resortapp.net.NetworkSingleton;
import com.selvinia.resortapp.net.ResortDetailRequest;
import com.selvinia.resortapp.net.ResortDetailResponseWrapper;
import com.selvinia.resortapp.net.WeatherForecastListRequest;
import com.selvinia.resortapp.net.WeatherForecastListResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;
import com.selvinia.resortapp.utilities.Commons.SidemenuCellType;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.util.CollectionUtils;

/**
 * Root activity of the app. It displays a progress bar and a menu to the side. If running on a phone it shows the master fragments, if running on
 * a tablet it shows master and detail fragment side by side.
 */
public class RootActivity extends SelviniaBaseActivity implements
        MasterFragmentSelectionListener, SelectedResortChangedListener
{
    /**
     * Bundle key under which uniqueStringIdentifier is written in onSaveInstanceState and read
     * back in onCreate, so a recreated activity keeps the same request cache key.
     */
    private static final String UUID_BUNDLE_KEY = "UUID_BUNDLE_KEY";

    /** Duration of the fade in the left and right column. */
    private static final int LAYOUT_FADE_ANIMATION_DURATION_MILLIS = 250;

    /** Drawer layout. */
    private DrawerLayout mDrawerLayout;

    /** Toggle for the drawer layout. */
    private ActionBarDrawerToggle mDrawerToggle;

    /** ListView for the side menu. */
    private ListView sideMenuListView;

    /** ArrayList used as base collection for the side menu. */
    private ArrayList<SidemenuItem> sidemenuItems;

    /** Adapter used for the side menu list. */
    private SideMenuAdapter sidemenuAdapter;

    /**
     * Set once in onCreate and only handed out through getmFirebaseAnalytics; this activity logs
     * no events itself.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Random UUID string made on a fresh launch and restored after recreation; getCacheKey returns
     * it and both SpiceManager requests use it as their cache key, which is what
     * addListenerIfPending matches on to find a request already running under that key.
     */
    private String uniqueStringIdentifier;

    /** View which represents the seperation line between the left and right column on tablets. */
    private View columnSeparator;

    /**
     * Builds the layout, drawer toggle and side menu, then either opens the resort list on a fresh
     * start or, after recreation, only restores the tablet column layout, because the fragment
     * manager brings the fragments back by itself and adding them again would stack duplicates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        SplashScreen.installSplashScreen(this);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.root_activity);

        // progressBar is not declared in this class, so it belongs to SelviniaBaseActivity; it is
        // hidden right after lookup so the screen starts without the spinner.
        progressBar = (ProgressBar)findViewById(R.id.root_activity_progressbar);
        hideProgressBar();

        // Only the tablet layout is searched for a separator; on phones columnSeparator stays
        // null, which is why showOneColumn and showTwoColumns check it before use.
        if (isTablet())
        {
            columnSeparator = findViewById(R.id.column_separator);
        }

        // The action bar can be absent depending on the theme, so every call is guarded;
        // home-as-up is what gives the drawer toggle a place to draw its indicator.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setIcon(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // CHECKSTYLE:OFF
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Anonymous subclass so that each time the drawer settles fully open or fully closed the
        // options menu is rebuilt through invalidateOptionsMenu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_toggle_open, R.string.drawer_toggle_close)
        {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // The toggle only tracks drawer slides because it is registered as a drawer listener on
        // the next line; onPostCreate, onConfigurationChanged and onOptionsItemSelected also
        // forward to it to keep the indicator in step.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // CHECKSTYLE:ON

        Resort selectedResort = Resort.getSelectedResort(getHelper());
        // The menu comes from the resort stored as selected in the database; with none,
        // createSidemenuItems returns an empty list and the drawer starts empty until
        // selectedResortChanged fills it.
        sideMenuListView = (ListView)findViewById(R.id.list_view_side_menu);
        sidemenuItems = createSidemenuItems(selectedResort);
        // Later rebuilds go through clear and addAll on this adapter instead of setting a new one,
        // so the list view keeps the same adapter for its whole life.
        sidemenuAdapter = new SideMenuAdapter(this, getHelper(), sidemenuItems);
        sideMenuListView.setAdapter(sidemenuAdapter);
        sidemenuAdapter.notifyDataSetChanged();

        // The tapped row is read from the adapter, not from sidemenuItems, so it stays correct
        // after the adapter's contents are replaced; the drawer is closed only after the selection
        // has been dispatched.
        sideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap is turned into its selection type, so the visible order of rows never
                // matters to the handlers.
                SidemenuItem selectedSidemenuItem = sidemenuAdapter.getItem(position);
                handleSidemenuSelection(selectedSidemenuItem.getSideMenuSelectionType());
                mDrawerLayout.closeDrawers();
            }

        });

        // A null bundle means a fresh launch: SEARCH_RESORT opens the resort list as master on
        // phones, and on tablets the resort list plus a placeholder detail in two columns.
        if (savedInstanceState == null)
        {
            handleSidemenuSelection(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_SEARCH_RESORT);
            // A new cache key is made only on a fresh launch; any request started under it can
            // later be found again by the same instance after rotation.
            uniqueStringIdentifier = UUID.randomUUID().toString();
        }
        else
        {
            // The random fallback covers a bundle without the key; requests started under the old
            // key would then no longer be matched by addListenerIfPending.
            uniqueStringIdentifier = savedInstanceState.getString(UUID_BUNDLE_KEY, UUID.randomUUID().toString());
            // Container sizes and visibility are reset by the layout on recreation, so
            // setupColumns picks one or two columns from whether a detail fragment survived.
            if (isTablet())
            {
                setupColumns();
            }
        }
    }

    /**
     * Passing true to both start methods only reattaches a listener to a request already pending
     * under getCacheKey; when none is found the listener's onRequestNotFound calls the same method
     * with false, which runs a new request. With fresh data neither method is called.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Reads the selected resort row from the database; no selected resort or no stored row
        // gives false, so nothing is requested in that case.
        if (isResortDetailDataExpired())
        {
            startResortDetailRequest(true);
        }

        if (isWeatherDataExpired())
        {
            startWeatherRequest(true);
        }
        // Runs on every resume regardless of cache state, so the obsolete-version popup can appear
        // again each time the activity returns to the front.
        startApiVersionCheck();
    }

    @Override
    protected void onPause()
    {
        // cancelAll(this) matches the tag set in startApiVersionCheck, so only that Volley request
        // is affected; the resort and weather requests go through the SpiceManager instead.
        super.onPause();
        // The version check of this resume is dropped, so no popup shows on a screen that left;
        // the next resume checks again.
        NetworkSingleton.getInstance(this).getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the key lets the next instance's onResume reattach to requests started before a
        // rotation instead of starting duplicates.
        savedInstanceState.putString(UUID_BUNDLE_KEY, uniqueStringIdentifier);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can reload its configuration-dependent drawables after a
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back first closes an open drawer, then pops master fragments one by one, and finishes the
     * activity when only the first master fragment is left.
     */
    @Override
    public void onBackPressed()
    {
        // If the drawer is open when pressing the back button it is closed, otherwise it works just like normal
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
        else
        {
            // Clearing the checked row avoids a highlighted menu entry that no longer matches the
            // screen shown after going back.
            sideMenuListView.setItemChecked(-1, true);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Only master fragments go on the back stack, one entry each, so more than one entry
            // means there is an earlier master screen to return to. Example: launch adds the
            // resort list (1 entry), tapping Weather adds a second; back pops to the resort list,
            // and the next back finishes because the count is 1.
            if (fragmentManager.getBackStackEntryCount() > 1)
            {

                // Index count minus 2 is the entry that becomes top after the pop. Example: stack
                // [ResortMasterFragment, MapDetailFragment, WeatherMasterFragment] has count 3,
                // index 1 is MapDetailFragment, so one column is shown.
                if (isTablet())
                {
                    // On tablets the column layout has to match the fragment that becomes visible after popping the back stack.
                    FragmentManager.BackStackEntry nextBackStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2);
                    // Entry names are the fragment class names set by addToBackStack in
                    // showMasterFragment, which is why they can be compared with these class
                    // names.
                    if (nextBackStackEntry.getName().equals(MapDetailFragment.class.getName())
                            || nextBackStackEntry.getName().equals(ResortImpressionsDetailFragment.class.getName()))
                    {
                        showOneColumn();
                    }
                    else
                    {
                        // Detail replacements are not on the back stack, so without this the
                        // detail pane would keep showing the detail of the screen being left.
                        showPlaceholder();
                        showTwoColumns();
                    }
                }
                // The layout changes above run before the pop, so the columns are already set when
                // the earlier master fragment reappears.
                fragmentManager.popBackStack();
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating any items, so the menu is still shown and the drawer
        // toggle stays in the action bar.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home button tap to open or close the drawer; every other item
        // falls through to the base class.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creation of the side menu which is based on the resort selected. If no resort is given an empty list is returned.
     * 
     * @param resort
     *            which has been selected. The selected resort should be already checked.
     * @return a arraylist with the items
     */
    private ArrayList<SidemenuItem> createSidemenuItems(Resort resort)
    {
        // The order of add calls is the order of rows in the drawer. Eight entries are added for
        // every resort and seven more depend on the resort's availability flags, so the list has 8
        // to 15 items; the selection type on each item is what handleSidemenuSelection acts on.
        ArrayList<SidemenuItem> items = new ArrayList<SidemenuItem>();

        // Without a resort nothing is added, which gives the empty list the doc comment describes.
        if (resort != null)
        {
            // The change-resort row reuses the SEARCH_RESORT selection, so it opens the same
            // resort list as a fresh launch.
            SidemenuItem changeResortItem = new SidemenuItem();
            changeResortItem.setTitle(getString(R.string.sidemenu_change_resort_title));
            changeResortItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_change_resort);
            changeResortItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_CHANGE_RESORT);
            changeResortItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_SEARCH_RESORT);
            items.add(changeResortItem);

            // Header row carrying the resort's name, country and claim as subtitles; tapping it
            // selects RESORT_DETAIL.
            SidemenuItem resortItem = new SidemenuItem();
            resortItem.setTitle(getString(R.string.sidemenu_resort_detail_title));
            resortItem.setSubtitle1(resort.getName());
            resortItem.setSubtitle2(resort.getCountryName());
            resortItem.setSubtitle3(resort.getClaim());
            resortItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_resort_details);
            resortItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_HEADER);
            resortItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESORT_DETAIL);
            items.add(resortItem);

            // Each optional row depends on a flag of the stored resort, so when
            // ResortDetailRequestListener rebuilds the list after new data, rows can appear or
            // disappear.
            if (resort.isCurrentMessagesAvailable())
            {
                SidemenuItem currentMessagesItem = new SidemenuItem();
                currentMessagesItem.setTitle(getString(R.string.sidemenu_current_message_title));
                currentMessagesItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_news);
                currentMessagesItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                currentMessagesItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES);
                items.add(currentMessagesItem);
            }

            // Impressions are always offered; on tablets this selection is shown in a single
            // full-width column.
            SidemenuItem impressionsItem = new SidemenuItem();
            impressionsItem.setTitle(getString(R.string.slideshow_overview_title));
            impressionsItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_impressions);
            impressionsItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
            impressionsItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_IMPRESSIONS);
            items.add(impressionsItem);

            if (resort.isActivitiesAvailable())
            {
                SidemenuItem activitiesItem = new SidemenuItem();
                activitiesItem.setTitle(getString(R.string.sidemenu_activities_title));
                activitiesItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_activity);
                activitiesItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                activitiesItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_ACTIVITIES);
                items.add(activitiesItem);
            }

            if (resort.isRecommendationsAvailable())
            {
                SidemenuItem recommendationsItem = new SidemenuItem();
                recommendationsItem.setTitle(getString(R.string.sidemenu_recommendations_title));
                recommendationsItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_recommendation);
                recommendationsItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                recommendationsItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RECOMMENDATIONS);
                items.add(recommendationsItem);
            }

            if (resort.isRestaurantsAvailable())
            {
                SidemenuItem restaurantsItem = new SidemenuItem();
                restaurantsItem.setTitle(getString(R.string.sidemenu_restaurants_title));
                restaurantsItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_restaurant);
                restaurantsItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                restaurantsItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESTAURANTS);
                items.add(restaurantsItem);
            }

            // The map row, like impressions, leads to a single-column layout on tablets and, on
            // phones, to MapDetailFragment as the master fragment.
            if (resort.isMapAvailable())
            {
                SidemenuItem mapItem = new SidemenuItem();
                mapItem.setTitle(getString(R.string.sidemenu_map_title));
                mapItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_map);
                mapItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                mapItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_MAP);
                items.add(mapItem);
            }

            // The only row with the weather cell type; a finished weather request just notifies
            // the adapter and does not rebuild the list.
            SidemenuItem weatherItem = new SidemenuItem();
            weatherItem.setTitle(getString(R.string.sidemenu_weather_title));
            weatherItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_weather);
            weatherItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_WEATHER);
            weatherItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_WEATHER);
            items.add(weatherItem);

            SidemenuItem contactItem = new SidemenuItem();
            contactItem.setTitle(getString(R.string.sidemenu_contact_title));
            contactItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_contact);
            contactItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
            contactItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CONTACT);
            items.add(contactItem);

            if (resort.isFaqAvailable())
            {
                SidemenuItem faqItem = new SidemenuItem();
                faqItem.setTitle(getString(R.string.sidemenu_faq_title));
                faqItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_faq);
                faqItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                faqItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_FAQ);
                items.add(faqItem);
            }

            if (resort.isLinksAvailable())
            {
                SidemenuItem linksItem = new SidemenuItem();
                linksItem.setTitle(getString(R.string.sidemenu_links_title));
                linksItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_links);
                linksItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_RESORT);
                linksItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_LINKS);
                items.add(linksItem);
            }

            // Settings is a regular fragment selection; the two rows after it share its cell type
            // but are handled before any fragment mapping.
            SidemenuItem settingsItem = new SidemenuItem();
            settingsItem.setTitle(getString(R.string.sidemenu_settings_title));
            settingsItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_settings);
            settingsItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_SETTINGS);
            settingsItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_SETTINGS);
            items.add(settingsItem);

            // Booking portal and offline content never reach the phone or tablet mappers, because
            // handleSidemenuSelection intercepts both selection types first.
            SidemenuItem bookingPortalItem = new SidemenuItem();
            bookingPortalItem.setTitle(getString(R.string.sidemenu_booking_portal_title));
            bookingPortalItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_booking_portal);
            bookingPortalItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_SETTINGS);
            bookingPortalItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_BOOKING_PORTAL);
            items.add(bookingPortalItem);
            
            SidemenuItem offlineContentItem = new SidemenuItem();
            offlineContentItem.setTitle(getString(R.string.sidemenu_offline_content_title));
            offlineContentItem.setImageStatelistId(R.drawable.sidemenu_icon_statelist_offline_content);
            offlineContentItem.setSidemenuCellType(SidemenuCellType.SIDEMENU_CELL_TYPE_SETTINGS);
            offlineContentItem.setSideMenuSelectionType(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT);
            items.add(offlineContentItem);
        }

        return items;
    }

    /**
     * Called after the user picks a resort: it refreshes weather if stale, rebuilds the menu for
     * the new resort and resets the menu highlight; resort detail freshness is not checked here.
     */
    @Override
    public void selectedResortChanged()
    {
        if (isWeatherDataExpired())
        {
            startWeatherRequest(true);
        }

        // The adapter is cleared before the resort lookup, so a missing selected resort leaves an
        // empty menu instead of the previous resort's rows.
        sidemenuAdapter.clear();
        Resort selectedResort = Resort.getSelectedResort(getHelper());
        if (selectedResort != null)
        {
            sidemenuItems = createSidemenuItems(selectedResort);
            sidemenuAdapter.addAll(sidemenuItems);
        }
        sidemenuAdapter.notifyDataSetChanged();

        // Select first text item in sidemenu list.
        if (isTablet())
        {
            // On tablets row 0, the change-resort entry, is checked to match the resort list in
            // the master column; on phones -1 clears any check. setSelection(0) scrolls the list
            // back to its top in both cases.
            sideMenuListView.setItemChecked(0, true);
            sideMenuListView.setSelection(0);
        }
        else
        {
            sideMenuListView.setItemChecked(-1, true);
            sideMenuListView.setSelection(0);
        }
    }

    /**
     * Only tablets have a visible detail pane, so on phones this does nothing; the placeholder is
     * not added to the back stack, matching the other detail replacements.
     */
    @Override
    public void showPlaceholder()
    {
        if (isTablet())
        {
            PlaceholderFragment placeholderFragment = new PlaceholderFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.detail_fragment_layout, placeholderFragment, placeholderFragment.getUniqueStringIdentifier());
            fragmentTransaction.commit();
        }
    }

    /**
     * Handle the selection of an item of the sidemenu. Tablets and phones need different flows which is handled here.
     * 
     * @param sideMenuSelectionType
     *            of the selected entry in the sidemenu.
     */
    public void handleSidemenuSelection(Commons.SideMenuSelectionType sideMenuSelectionType)
    {
        // Booking and offline content are the same on phones and tablets, so they are handled
        // before the device split.
        if (sideMenuSelectionType == SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_BOOKING_PORTAL)
        {
            // Start externally URL.
            Resort resort = Resort.getSelectedResort(getHelper());
            // Without a selected resort or a booking URL the tap does nothing, and the drawer
            // still closes in the click listener.
            if (resort != null && resort.getBookingUrl() != null)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(resort.getBookingUrl()));
                startActivity(browserIntent);
            }
        }
        else if (sideMenuSelectionType == SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT) {
            // Offline content opens as a popover over the current screen and leaves the fragment
            // containers and back stack untouched.
            showPopover(OfflineContentStartFragment.class, 0);
        }
        else if (isTablet())
        {
            handleTabletSidemenuSelection(sideMenuSelectionType);
        }
        else
        {
            handlePhoneSidemenuSelection(sideMenuSelectionType);
        }
    }

    /**
     * Handle the selection of an item of the master fragment. Tablets and phones need different flows which is handled here.
     * 
     * @param detailFragmentType
     *            which should be opened from the selected fragment of the master fragment
     * @param itemId
     *            if needed the detail fragment needs an id
     * @param itemKey
     *            if needed the detail fragment needs a key
     */
    @Override
    public void handleMasterFragmentSelection(Commons.DetailFragmentType detailFragmentType, Integer itemId, String itemKey)
    {
        // Tablets show the detail next to the list without a new screen; phones either open the
        // drawer or start a separate activity.
        if (isTablet())
        {
            showDetailFragment(detailFragmentType, itemId, itemKey);
        }
        else
        {
            // Choosing a resort on a phone opens the drawer so the new resort's menu entries are
            // offered instead of a detail screen.
            if (detailFragmentType.equals(Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESORT))
            {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
            else
            {
                showDetailActivity(detailFragmentType, itemId, itemKey);
            }
        }
    }

    /**
     * Handle the selection of an item of the sidemenu. This method handles the phone case. From the sidemenu selection the correct master fragment is
     * created and shown.
     * 
     * @param sidemenuSelectionType
     *            of the selected entry in the sidemenu.
     */
    public void handlePhoneSidemenuSelection(Commons.SideMenuSelectionType sidemenuSelectionType)
    {
        // Stays null for selection types without a case; BOOKING_PORTAL and OFFLINE_CONTENT never
        // arrive here because handleSidemenuSelection handles them first.
        Commons.MasterFragmentType masterFragmentType = null;

        switch (sidemenuSelectionType)
        {
            // Phones show the resort detail itself as the master fragment, whereas tablets keep
            // the resort list as master and put the resort detail in the detail pane.
            case SIDEMENU_SELECTION_TYPE_RESORT_DETAIL:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RESORT_DETAIL;
                break;
            case SIDEMENU_SELECTION_TYPE_SEARCH_RESORT:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RESORT_LIST;
                break;
            case SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_CURRENT_MESSAGE;
                break;
            case SIDEMENU_SELECTION_TYPE_ACTIVITIES:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_ACTIVITY;
                break;
            case SIDEMENU_SELECTION_TYPE_IMPRESSIONS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_IMPRESSIONS;
                break;
            case SIDEMENU_SELECTION_TYPE_WEATHER:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_WEATHER;
                break;
            case SIDEMENU_SELECTION_TYPE_MAP:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_MAP;
                break;
            case SIDEMENU_SELECTION_TYPE_RECOMMENDATIONS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RECOMMENDATION;
                break;
            case SIDEMENU_SELECTION_TYPE_RESTAURANTS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RESTAURANT;
                break;
            case SIDEMENU_SELECTION_TYPE_CONTACT:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_CONTACT;
                break;
            case SIDEMENU_SELECTION_TYPE_FAQ:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_FAQ;
                break;
            case SIDEMENU_SELECTION_TYPE_LINKS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_LINKS;
                break;
            case SIDEMENU_SELECTION_TYPE_SETTINGS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_SETTINGS;
                break;
            default:
                break;
        }

        showMasterFragment(masterFragmentType);
    }

    /**
     * Handle the selection of an item of the sidemenu. This method handles the tablet case. From the sidemenu selection the correct master and detail
     * fragment is created and shown.
     * 
     * @param sidemenuSelectionType
     *            of the selected entry in the sidemenu.
     */
    public void handleTabletSidemenuSelection(Commons.SideMenuSelectionType sidemenuSelectionType)
    {
        // Pairs each selection with a master type and the detail type that fills the right column
        // when it is first shown; most use the placeholder until a list item is tapped.
        Commons.MasterFragmentType masterFragmentType = null;
        Commons.DetailFragmentType detailFragmentType = null;

        switch (sidemenuSelectionType)
        {
            case SIDEMENU_SELECTION_TYPE_RESORT_DETAIL:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RESORT_LIST;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESORT;
                break;
            case SIDEMENU_SELECTION_TYPE_SEARCH_RESORT:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RESORT_LIST;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_CURRENT_MESSAGE;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_ACTIVITIES:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_ACTIVITY;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_IMPRESSIONS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_IMPRESSIONS;
                // Shown in a single column without a detail fragment.
                break;
            case SIDEMENU_SELECTION_TYPE_WEATHER:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_WEATHER;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_WEATHER;
                break;
            case SIDEMENU_SELECTION_TYPE_MAP:
                // No detail type is set, because the map is shown alone in one column by the
                // branch below.
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_MAP;
                break;
            case SIDEMENU_SELECTION_TYPE_RECOMMENDATIONS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RECOMMENDATION;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_RESTAURANTS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_RESTAURANT;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_CONTACT:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_CONTACT;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_CONTACT;
                break;
            case SIDEMENU_SELECTION_TYPE_FAQ:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_FAQ;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_LINKS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_LINKS;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            case SIDEMENU_SELECTION_TYPE_SETTINGS:
                masterFragmentType = Commons.MasterFragmentType.MASTER_FRAGMENT_TYPE_SETTINGS;
                detailFragmentType = Commons.DetailFragmentType.DETAIL_FRAGMENT_TYPE_PLACEHOLDER;
                break;
            default:
                break;
        }

        // Columns are switched before the fragments are added so both containers are visible when
        // the transactions commit. Every detail gets the selected resort id, e.g. WEATHER becomes
        // WeatherDetailFragment.newInstance(selectedResortId); the placeholder ignores it.
        if (sidemenuSelectionType != SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_MAP
                && sidemenuSelectionType != SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_IMPRESSIONS)
        {
            showTwoColumns();
            showMasterFragment(masterFragmentType);
            showDetailFragment(detailFragmentType, QueryHelper.getSelectedResortId(getHelper()), null);
        }
        else
        {
            // showOneColumn also removes the current detail fragment, so no stale detail is left
            // in the hidden pane.
            showOneColumn();
            showMasterFragment(masterFragmentType);
        }

    }

    /**
     * Creation of the selected master fragment. They should be created if needed with the selected resort. The fragments are added to the stack.
     * 
     * @param masterFragmentType
     *            which should be opened.
     */
    private void showMasterFragment(Commons.MasterFragmentType masterFragmentType)
    {
        // Builds the master fragment for the given type, replaces the master container with it and
        // records it on the back stack under its class name.
        SelviniaBaseFragment fragment = null;

        // Can be null before any resort is chosen; the resort list and settings fragments are
        // built without it.
        Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

        switch (masterFragmentType)
        {
            case MASTER_FRAGMENT_TYPE_RESORT_LIST:
                fragment = new ResortMasterFragment();
                break;
            case MASTER_FRAGMENT_TYPE_RESORT_DETAIL:
                fragment = ResortDetailFragment.newInstance(selectedResortId);
                break;
            // Filter variants build the same fragments as their plain counterparts.
            case MASTER_FRAGMENT_TYPE_RESORT_FILTER:
                fragment = new ResortMasterFragment();
                break;
            case MASTER_FRAGMENT_TYPE_CURRENT_MESSAGE:
                fragment = CurrentMessageMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_ACTIVITY:
                fragment = ActivityMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_ACTIVITY_FILTER:
                fragment = ActivityMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_RECOMMENDATION:
                fragment = RecommendationMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_RECOMMENDATION_FILTER:
                fragment = RecommendationMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_RESTAURANT:
                fragment = RestaurantMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_WEATHER:
                fragment = WeatherMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_MAP:
                fragment = MapDetailFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_IMPRESSIONS:
                fragment = ResortImpressionsDetailFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_CONTACT:
                fragment = ContactMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_FAQ:
                fragment = FaqMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_LINKS:
                fragment = LinkRecommendationMasterFragment.newInstance(selectedResortId);
                break;
            case MASTER_FRAGMENT_TYPE_SETTINGS:
                fragment = new SettingsMasterFragment();
                break;
            default:
                break;
        }

        // Unknown types leave the screen and back stack unchanged.
        if (fragment != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.master_fragment_layout, fragment, fragment.getUniqueStringIdentifier());
            // The entry name is the fragment's class name, which onBackPressed compares against
            // MapDetailFragment and ResortImpressionsDetailFragment to choose the column layout
            // after a pop; changing the name breaks that check.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Creation of the selected detail fragment. They should be created if needed with the integer and string value which has been created by the
     * selected entry in the master view.
     * 
     * @param detailFragmentType
     *            which should be created.
     * @param itemId
     *            which should be added if the fragment needs it.
     * @param itemKey
     *            which should be added if the fragment needs it.
     */
    private void showDetailFragment(Commons.DetailFragmentType detailFragmentType, Integer itemId, String itemKey)
    {
        // FAQ details take itemKey, about and imprint take nothing, and every other type takes
        // itemId; a null result leaves the detail pane as it is.
        SelviniaBaseFragment fragment = null;

        switch (detailFragmentType)
        {
            case DETAIL_FRAGMENT_TYPE_RESORT:
                fragment = ResortDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_CONTACT:
                fragment = ContactDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_WEATHER:
                fragment = WeatherDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_CURRENT_MESSAGE:
                fragment = CurrentMessageDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_ACTIVITY:
                fragment = ActivityDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_RECOMMENDATION:
                fragment = RecommendationDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_RESTAURANT:
                fragment = RestaurantDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_PLACEHOLDER:
                fragment = new PlaceholderFragment();
                break;
            case DETAIL_FRAGMENT_TYPE_MAP:
                fragment = MapDetailFragment.newInstance(itemId);
                break;
            case DETAIL_FRAGMENT_TYPE_FAQ:
                fragment = FaqDetailFragment.newInstance(itemKey);
                break;
            case DETAIL_FRAGMENT_TYPE_SETTINGS_ABOUT:
                fragment = new AboutDetailFragment();
                break;
            case DETAIL_FRAGMENT_TYPE_SETTINGS_IMPRINT:
                fragment = new ImprintDetailFragment();
                break;
            case DETAIL_FRAGMENT_TYPE_RESORT_IMPRESSIONS:
                fragment = ResortImpressionsDetailFragment.newInstance(itemId);
                break;
            default:
                break;
        }

        if (fragment != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Not added to the back stack, so back always returns to the previous master screen
            // rather than the previous detail.
            fragmentTransaction.replace(R.id.detail_fragment_layout, fragment, fragment.getUniqueStringIdentifier());
            fragmentTransaction.commit();
        }
    }

    /**
     * The detail fragment cannot displayed in a detail column but in it's own activity.
     * 
     * @param detailFragmentType
     *            which should be shown.
     * @param itemId
     *            which should be pushed to the detail activity on start.
     * @param itemKey
     *            which should be pushed to the detail activity on start.
     */
    private void showDetailActivity(Commons.DetailFragmentType detailFragmentType, Integer itemId, String itemKey)
    {
        // The detail type travels as its enum ordinal, so the receiving activity has to turn the
        // int back into a constant with the same enum order; id and key are only put in when
        // non-null, so the receiver must treat missing extras as absent.
        Bundle args = new Bundle();
        args.putInt(DETAIL_FRAGMENT_SELECTION_KEY, detailFragmentType.ordinal());
        if (itemId != null)
        {
            args.putInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY, itemId);
        }
        if (itemKey != null)
        {
            args.putString(DETAIL_FRAGMENT_SELECTION_STRING_KEY, itemKey);
        }

        Intent intent = new Intent(this, FragmentHostingActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Used after recreation on tablets: a surviving fragment in the detail container means the
     * previous layout had two columns. Example: rotating while the map is shown finds no detail
     * fragment, since showOneColumn removed it, and keeps one column.
     */
    private void setupColumns()
    {
        if (getSupportFragmentManager().findFragmentById(R.id.detail_fragment_layout) == null)
        {
            showOneColumn();
        }
        else
        {
            showTwoColumns();
        }
    }

    /**
     * Removes the detail fragment, hides the detail container and stretches the master container
     * to full width, fading it in from alpha 0 over LAYOUT_FADE_ANIMATION_DURATION_MILLIS.
     */
    private void showOneColumn()
    {
        Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.detail_fragment_layout);
        if (detailFragment != null)
        {
            // Removing the fragment, not only hiding its container, is what lets setupColumns
            // detect the one-column state after recreation.
            getSupportFragmentManager().beginTransaction().remove(detailFragment).commit();
        }

        FrameLayout masterFrameLayout = (FrameLayout)findViewById(R.id.master_fragment_layout);
        masterFrameLayout.setAlpha(0.0f);
        masterFrameLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams masterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        masterFrameLayout.setLayoutParams(masterParams);
        // Animate the layout parameter change.
        masterFrameLayout.animate().alpha(1.0f).setDuration(LAYOUT_FADE_ANIMATION_DURATION_MILLIS).setListener(null);

        FrameLayout detailFrameLayout = (FrameLayout)findViewById(R.id.detail_fragment_layout);
        detailFrameLayout.setAlpha(0.0f);
        detailFrameLayout.setVisibility(View.GONE);

        if (columnSeparator != null)
        {
            columnSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the separator and detail container and sets the master container to the fixed width
     * from R.dimen.master_frame_width; both containers fade in from alpha 0 over the same
     * duration.
     */
    private void showTwoColumns()
    {
        if (columnSeparator != null)
        {
            columnSeparator.setVisibility(View.VISIBLE);
        }

        FrameLayout detailFrameLayout = (FrameLayout)findViewById(R.id.detail_fragment_layout);
        detailFrameLayout.setAlpha(0.0f);
        detailFrameLayout.setVisibility(View.VISIBLE);
        // Animate the layout parameter change.
        detailFrameLayout.animate().alpha(1.0f).setDuration(LAYOUT_FADE_ANIMATION_DURATION_MILLIS);

        FrameLayout masterFrameLayout = (FrameLayout)findViewById(R.id.master_fragment_layout);
        masterFrameLayout.setAlpha(0.0f);
        masterFrameLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams masterParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.master_frame_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        masterFrameLayout.setLayoutParams(masterParams);
        // Animate the layout parameter change.
        masterFrameLayout.animate().alpha(1.0f).setDuration(LAYOUT_FADE_ANIMATION_DURATION_MILLIS);
    }

    /**
     * Exposes the drawer so other code can open or close it.
     */
    public DrawerLayout getmDrawerLayout()
    {
        return mDrawerLayout;
    }

    /**
     * Cache key shared by the resort-detail and weather requests; it is the saved and restored
     * uniqueStringIdentifier.
     */
    public String getCacheKey()
    {
        return uniqueStringIdentifier;
    }

    /**
     * With true, only attaches a listener to a request pending under getCacheKey, whose
     * onRequestNotFound calls back here with false; with false, runs a new ResortDetailRequest for
     * the selected resort. Nothing happens without a selected resort.
     */
    public void startResortDetailRequest(boolean onlyAddListener)
    {
        Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

        if (selectedResortId != null)
        {
            if (onlyAddListener)
            {
                getSpiceManager().addListenerIfPending(ResortDetailResponseWrapper.class, getCacheKey(), new ResortDetailRequestListener());
            }
            else
            {
                getSpiceManager().execute(new ResortDetailRequest(selectedResortId.intValue()), getCacheKey(), -1L,
                        new ResortDetailRequestListener());
            }
        }
    }

    /**
     * True only when the selected resort's stored row reports itself expired; no selected id or no
     * stored row gives false.
     */
    public boolean isResortDetailDataExpired()
    {
        Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

        if (selectedResortId != null)
        {
            // Get cached data from database.
            DatabaseHelper dbHelper = getHelper();
            Resort resort = dbHelper.getResortRuntimeDao().queryForId(selectedResortId);

            if (resort != null)
            {
                return resort.isExpired();
            }
        }
        return false;
    }

    public FirebaseAnalytics getmFirebaseAnalytics()
    {
        return mFirebaseAnalytics;
    }

    /**
     * Same two modes as startResortDetailRequest, for the weather forecast list of the selected
     * resort, using the same cache key.
     */
    public void startWeatherRequest(boolean onlyAddListener)
    {
        Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

        if (selectedResortId != null)
        {
            if (onlyAddListener)
            {
                getSpiceManager().addListenerIfPending(WeatherForecastListResponseWrapper.class, getCacheKey(),
                        new WeatherForecastListRequestListener());
            }
            else
            {
                getSpiceManager().execute(new WeatherForecastListRequest(selectedResortId.intValue()), getCacheKey(),
                        -1L, new WeatherForecastListRequestListener());
            }
        }
    }

    /**
     * Delegates to QueryHelper.isListDataExpired for the WeatherDayForecast rows of the selected
     * resort; without a selected resort it reports fresh.
     */
    public boolean isWeatherDataExpired()
    {
        Integer selectedResortId = QueryHelper.getSelectedResortId(getHelper());

        if (selectedResortId != null)
        {
            return QueryHelper.isListDataExpired(getHelper(), WeatherDayForecast.class, selectedResortId);
        }
        return false;
    }

    /**
     * Fetches the list of server API versions, stores it through SettingsManager and then decides
     * on the popup; on a network error the list stored by an earlier run is checked instead.
     */
    private void startApiVersionCheck()
    {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(SelviniaUrlGenerator.getApiVersionUrl(), new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                ArrayList<String> versions = new ArrayList<String>();
                // Each element is read as a string in order; entries getString rejects are
                // dropped, so the stored list can be shorter than the response.
                for (int i = 0; i < response.length(); i++)
                {
                    try
                    {
                        versions.add(response.getString(i));
                    }
                    catch (JSONException je)
                    {
                        // Entries that cannot be read are skipped.
                    }
                }
                // Stored before the check, so showVersionsPopupIfNeeded always reads the latest
                // response and an error on the next run can still use it.
                SettingsManager.setApiVersions(RootActivity.this, versions);
                showVersionsPopupIfNeeded();
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                showVersionsPopupIfNeeded();
            }
        });

        // Add the request to the RequestQueue, tagged so that onPause can cancel it.
        jsonArrayRequest.setTag(this);
        NetworkSingleton.getInstance(this).getRequestQueue().add(jsonArrayRequest);
    }

    private void showVersionsPopupIfNeeded()
    {
        final ArrayList<String> apiVersions = SettingsManager.getApiVersions(this);
        // The dialog only appears when a stored list exists, is not empty, and lacks the version
        // string this code looks for; an empty or missing list, for example after a failed first
        // check, shows nothing.
        if (!CollectionUtils.isEmpty(apiVersions) && !apiVersions.contains("1.3"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.obsolete_api_version_title));
            builder.setMessage(getString(R.string.obsolete_api_version_message));
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    final String appPackageName = getApplicationContext().getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The template's placeholder is replaced with this app's package name, so
                    // ACTION_VIEW opens the app's own store listing.
                    i.setData(Uri.parse("market://details?id={package_name}".replace("{package_name}", appPackageName)));
                    startActivity(i);
                }
            });
            builder.create().show();
        }
    }

    /** Listener for pending requests of weather data. */
    private class WeatherForecastListRequestListener implements PendingRequestListener<WeatherForecastListResponseWrapper>
    {
        /**
         * Failures are ignored; the next resume with still-expired data tries again.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Nothing to do here currently.
        }

        @Override
        public void onRequestSuccess(WeatherForecastListResponseWrapper weatherForecastListResponse)
        {
            // A new forecast only changes what the existing rows display, so notifying the adapter
            // is enough and the list is not rebuilt.
            sidemenuAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRequestNotFound()
        {
            // If the pending request got not found start a new one.
            startWeatherRequest(false);
        }
    }
    
    /** Listener for pending requests of detail resort data. */
    private class ResortDetailRequestListener implements PendingRequestListener<ResortDetailResponseWrapper>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            // Nothing to do here currently.
        }

        @Override
        public void onRequestSuccess(ResortDetailResponseWrapper resortDetailResponse)
        {
            // The resort row may now carry different availability flags, so the whole menu is
            // rebuilt; if no resort is selected the current menu is left as it is.
            Resort selectedResort = Resort.getSelectedResort(getHelper());
            if (selectedResort != null)
            {
                sidemenuAdapter.clear();
                sidemenuItems = createSidemenuItems(selectedResort);
                sidemenuAdapter.addAll(sidemenuItems);
                sidemenuAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestNotFound()
        {
            // If the pending request got not found start a new one.
            startResortDetailRequest(false);
        }
    }

}
