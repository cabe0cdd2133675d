/*
 * Base for tabbed filter screens. Subclasses fill the fragments list and may preset queryString
 * before calling onCreate, which lays out the screen, shows it as a dimmed popup on tablets and
 * adds one pager tab per fragment. Search input arrives as ACTION_SEARCH or ACTION_VIEW intents,
 * either at creation or through onNewIntent; handleIntent records the query and passes it to
 * handleSearchQuery, which subclasses override. queryString survives recreation through the
 * instance state and is put back into the search view each time the options menu is built.
 */
package com.selvinia.resortapp.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.FilterFragment;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.MyTypefaceSpan;
import com.selvinia.resortapp.view.SlidingTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class FilterActivity extends SelviniaBaseActivity {

    private static final String QUERY_STRING = "QUERY_STRING";

    protected FragmentPagerAdapter pagerAdapter;
    protected SlidingTabLayout slidingTabLayout;
    protected ViewPager viewPager;
    protected Button resetButton;
    /**
     * Tab pages in display order; subclasses must fill it before onCreate because the adapter
     * reads it for titles, count and items.
     */
    protected ArrayList<FilterFragment> fragments;

    /**
     * Current search text, shown in the search view when the menu is built; it may be null.
     */
    protected String queryString;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(QUERY_STRING, queryString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Overrides any value the subclass set before calling super, so a restored query wins
            // over the stored setting.
            queryString = savedInstanceState.getString(QUERY_STRING);
        }

        // set popup size on tablet
        if (isTablet()) {
            // requestWindowFeature has to run before setContentView below, or Android throws an
            // exception.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            // Dims whatever is behind the popup to half brightness while the popup itself stays
            // fully opaque.
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
            float width  = getResources().getDimension(R.dimen.filter_activity_popover_width);
            float height = getResources().getDimension(R.dimen.filter_activity_popover_height);
            // Dimension values arrive in pixels as floats and are truncated to whole pixels.
            getWindow().setLayout((int)width, (int)height);
        }

        setContentView(R.layout.filter_activity);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.filter_activity_sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.filter_activity_viewpager);
        resetButton = (Button) findViewById(R.id.filter_activity_reset_button);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            // Remove the Icon
            getSupportActionBar().setIcon(null);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        // Create an instance of the tab adapter and set it to the view pager.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        slidingTabLayout.setCustomTabView(R.layout.slidingtablayout_custom_tabview, R.id.slidingtablayout_custom_tabview_textview);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.SelviniaCuriousBlue));
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the options menu on each tab change, which also reapplies queryString
                // to the search view.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        resetButton.setText(getString(R.string.reset_filter_button_title));

        // Runs last, once the views exist, so a subclass's handleSearchQuery sees a built screen;
        // it may call finish from here.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_activity, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_view));

        // Set the text color of the search view
        try {
            // Set text color
            int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            // The platform id of the SearchView's text field is looked up by name at runtime.
            TextView searchText = (TextView) searchView.findViewById(searchTextId);
            searchText.setTextColor(getResources().getColor(R.color.SelviniaGrayChateau));

            // Set search and hint icon
            Field searchField = SearchView.class.getDeclaredField("mSearchButton");
            // The search and hint icons are private SearchView fields, reached by reflection so
            // the app icon can be swapped in.
            searchField.setAccessible(true);
            ImageView searchBtn = (ImageView) searchField.get(searchView);
            searchBtn.setImageResource(R.drawable.ic_action_search);
            Field hintField = SearchView.class.getDeclaredField("mSearchHintIcon");
            hintField.setAccessible(true);
            ImageView hintBtn = (ImageView) hintField.get(searchView);
            hintBtn.setImageResource(R.drawable.ic_action_search);
        } catch(Exception e) {}

        // Any failure in the styling block, such as a missing field or a null view, is swallowed
        // and leaves the default styling; the searchable setup here runs either way.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        if (queryString != null && !TextUtils.isEmpty(queryString)) {
            // Restores the text without submitting it, so no new search intent fires.
            searchView.setQuery(queryString, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleIntent(Intent intent) {
        // Only search and view intents carry a query; any other action, such as the launch intent,
        // leaves queryString as it was.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            queryString = intent.getStringExtra(SearchManager.QUERY);
            handleSearchQuery(queryString);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // For ACTION_VIEW the query is the intent's whole data URI string.
            queryString = intent.getDataString();
            handleSearchQuery(queryString);
        }
    }

    protected void setTitle(String title) {
        if (getSupportActionBar() != null) {
            SpannableString spannableString = new SpannableString(title);
            // Applies the Lato bold typeface over the full title; without an action bar the title
            // is not set.
            spannableString.setSpan(new MyTypefaceSpan(this, Helper.latoBoldTypefaceName()), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(spannableString);
        }
    }

    /**
     * No-op hook; subclasses decide what a submitted query does.
     */
    protected void handleSearchQuery(String queryString) {}

    /**
     * The page that the pager shows in place of one created for the fragments list: after
     * recreation the fragment manager restores its own instances and the pager uses those.
     */
    @SuppressWarnings("unchecked")
    protected <T extends FilterFragment> T shownPage(T created) {
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            // Matches on exact class, so the first restored fragment of the same type is returned;
            // a subclass instance would not match.
            if (page.getClass() == created.getClass()) {
                return (T) page;
            }
        }
        return created;
    }

    /**
     * Serves pages straight from the fragments list; FragmentPagerAdapter calls getItem only when
     * no fragment for that position already exists in the fragment manager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle(FilterActivity.this);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
