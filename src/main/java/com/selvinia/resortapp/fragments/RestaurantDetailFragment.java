/*
 * Shows one restaurant's detail page in the inherited web view, built from HTML stored in the
 * local database with image identifiers replaced by the restaurant's detail and event images. The
 * restaurant id comes in through the arguments bundle and is read in onCreateView. startRequest,
 * setupContent, showImpressions and the share handler all skip their work while the id is null.
 * Every network result, successful or not, is followed by setupContent, so whatever the page shows
 * comes from the database. The options menu offers sharing the restaurant's website URL and drops
 * that item when there is nothing to share.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.net.RestaurantDetailRequest;
import com.selvinia.resortapp.net.RestaurantDetailResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.TemplateHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class RestaurantDetailFragment extends SelviniaWebViewFragment implements Commons, ApiFragment {

    /**
     * Key for the restaurant id in the arguments bundle.
     */
    private static final String RESTAURANT_ID = "RESTAURANT_ID";

    private Integer restaurantId;

    public static RestaurantDetailFragment newInstance(Integer restaurantId) {
        RestaurantDetailFragment restaurantDetailFragment = new RestaurantDetailFragment();

        // A null id leaves the fragment without arguments, so restaurantId stays null.
        if (restaurantId != null) {
            Bundle args = new Bundle();
            args.putInt(RESTAURANT_ID, restaurantId.intValue());
            restaurantDetailFragment.setArguments(args);
        }
        return restaurantDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_restaurant_detail);

        final Bundle args = getArguments();
        if (args != null) {
            restaurantId = args.getInt(RESTAURANT_ID);

            Restaurant restaurant =
                this.getDatabaseHelper().getRestaurantRuntimeDao().queryForId(this.restaurantId);

            if (restaurant != null) {
                // Spaces are stripped from the name for the screen tracking extra, so a restaurant
                // named "Sea View" gives "SeaView".
                screenClassExtra = restaurant.getName().replace(" ", "");
            }
        }
        return fragmentView;
    }

    /**
     * method getting all needed data for view from db and using it to populate
     * views
     */

    private void setupContent() {

        // Both the id and the database helper must be present; otherwise the view is left as it
        // was.
        if (this.restaurantId != null && this.getDatabaseHelper() != null) {

            Restaurant restaurant =
                this.getDatabaseHelper().getRestaurantRuntimeDao().queryForId(this.restaurantId);

            if (restaurant != null) {

                String restaurantHtml = restaurant.getDetailPageHtml();

                // Empty or missing HTML leaves the content hidden, since setContentVisible(true)
                // is only reached after the page is loaded.
                if (!TextUtils.isEmpty(restaurantHtml)) {

                    // insert images into the detail page html
                    String html =
                        TemplateHelper.replaceImageIdentifiers(restaurantHtml,
                            restaurant.queryForDetailImage(this.getDatabaseHelper()),
                            restaurant.queryForEventImages(this.getDatabaseHelper()));

                    // The HTML loaded here already has its identifiers replaced by the detail
                    // image and event images. Relative references in it resolve against the
                    // template base URL.
                    this.webView.loadDataWithBaseURL(TemplateHelper.getTemplateBaseUrl(), html, "text/html", "UTF-8", null);

                    this.getBaseActivity().setDetailFragmentTitle(restaurant.getName());

                    this.setContentVisible(true);
                }
            }
        }
    }

    @Override
    public void setupWithCachedContent() {
        this.setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener) {

        if (this.restaurantId != null) {
            // With onlyAddListener the listener only joins a pending detail request; when none
            // exists, onRequestNotFound executes a new one.
            if (onlyAddListener) {
                this.getSpiceManager().addListenerIfPending(RestaurantDetailResponseWrapper.class,
                    this.getCacheKey(), new RestaurantDetailRequestListener());
            } else {
                this.getSpiceManager().execute(
                    new RestaurantDetailRequest(this.restaurantId.intValue()), this.getCacheKey(),
                    -1L, new RestaurantDetailRequestListener());
            }
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {

        // This starts as expired and is cleared only when the restaurant exists, has detail HTML,
        // and that HTML is not expired. A null id or a missing row therefore always counts as
        // expired.
        boolean isDataExpired = true;

        if (this.restaurantId != null) {
            Restaurant restaurant =
                this.getDatabaseHelper().getRestaurantRuntimeDao().queryForId(this.restaurantId);

            if (restaurant != null) {
                if (!TextUtils.isEmpty(restaurant.getDetailPageHtml()) && !restaurant.isHtmlExpired()) {
                    isDataExpired = false;
                }
            }
        }

        return isDataExpired;
    }

    @Override
    protected String getOrientationJs() {
        // A popover uses the portrait script; otherwise the full detail page script is used.
        if (this.isPopover()) {
            return this.getResources().getString(R.string.detail_portrait_orientation_js);
        } else {
            return this.getResources().getString(R.string.detail_page_orientation_js);
        }
    }

    @Override
    protected void showImpressions() {

        if (this.restaurantId != null) {
            // The extras carry the restaurant impressions type as its ordinal, the restaurant id,
            // and a null string.
            Bundle args = new Bundle();
            args.putInt(DETAIL_FRAGMENT_SELECTION_KEY, DetailFragmentType.DETAIL_FRAGMENT_TYPE_RESTAURANT_IMPRESSIONS.ordinal());
            args.putInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY, this.restaurantId);
            args.putString(DETAIL_FRAGMENT_SELECTION_STRING_KEY, null);

            Intent detailIntent = new Intent(getActivity(), FragmentHostingActivity.class);

            detailIntent.putExtras(args);

            this.startActivity(detailIntent);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // drawer is open, then hide the share menu item
        RootActivity rootActivity = this.getRootActivity();
        if (rootActivity != null) {

            boolean drawerOpen =
                rootActivity.getmDrawerLayout().isDrawerOpen(Gravity.LEFT);

            // The share item may already have been removed in onCreateOptionsMenu, hence the null
            // check before hiding it while the drawer is open.
            MenuItem menuItem = menu.findItem(R.id.menu_action_share);

            if (menuItem != null) {
                menuItem.setVisible(!drawerOpen);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.restaurant_detail_fragment, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_action_share);

        // Sharing needs a website URL, so the item is removed when there is no id, no matching
        // restaurant, or an empty URL.
        if (this.restaurantId == null) {
            menu.removeItem(menuItem.getItemId());
        } else {
            Restaurant restaurant = Restaurant.getRestaurantForId(this.getDatabaseHelper(), this.restaurantId);

            if (restaurant == null) {
                menu.removeItem(menuItem.getItemId());
            } else {
                if (TextUtils.isEmpty(restaurant.getWebsiteUrl())) {
                    menu.removeItem(menuItem.getItemId());
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.menu_action_share) {
            return super.onOptionsItemSelected(item);
        }
        if (this.restaurantId != null) {
            Restaurant restaurant = Restaurant.getRestaurantForId(this.getDatabaseHelper(), this.restaurantId);

            if (restaurant != null) {

                if (!TextUtils.isEmpty(restaurant.getWebsiteUrl())) {
                    // The website URL is sent as plain text through a chooser titled with the
                    // share dialog string.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    // Shows Share dialog etc.
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, restaurant.getWebsiteUrl());

                    // setting dialog title
                    Intent shareChooser =
                        Intent.createChooser(shareIntent,
                            getString(R.string.optionsmenu_share_dialog_title));

                    getActivity().startActivity(shareChooser);
                }
            }
        }

        // The share item counts as handled even when nothing was shared.
        return true;
    }

    /**
     * Async Request Listener
     * 
     */
    private class RestaurantDetailRequestListener implements
            PendingRequestListener<RestaurantDetailResponseWrapper> {

        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        /**
         * Falls back to rendering what the database already has.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // do not provide any error feedback to the user
            setupContent();
        }

        @Override
        public void onRequestSuccess(RestaurantDetailResponseWrapper resultList) {
            setupContent();
        }
    }
}
