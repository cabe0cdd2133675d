/*
 * Drives the resort impressions grid and the restaurant screens under Robolectric against the test
 * backend, checking what each screen shows and which activity a tap opens. The cells helper
 * reduces the impressions grid to plain strings, so a single list comparison checks both the order
 * and the content of the cells. Tests that need other backend data edit the JSON through
 * restartBackend before any screen is opened. The last test depends on its order of steps: the
 * detail is opened once, the backend data is changed, the stored restaurant is aged past expiry,
 * and only then is the same Intent started again.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.selvinia.resortapp.activities.PanoramaActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.activities.SlideshowActivity;
import com.selvinia.resortapp.activities.VideoActivity;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.ImpressionAdapterObject;
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantsAndImpressionsTest extends AppTestCase {

    /**
     * Gives a multimedia cell's type and an image cell's id, in grid order. An item with neither
     * multimedia nor an image would throw a NullPointerException at getImage().getId().
     */
    private static List<String> cells(GridView grid) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ImpressionAdapterObject item = (ImpressionAdapterObject) grid.getItemAtPosition(i);
            cells.add(item.getMultimediaContent() != null ? item.getMultimediaContent().getType() : item.getImage().getId());
        }
        return cells;
    }

    @Test
    public void resortImpressionsShowMultimediaThenImages() throws Exception {
        GridView grid = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_IMPRESSIONS)
                .findViewById(R.id.impressions_detail_fragment_gridview);

        // The three multimedia cells come before the three images, so positions 0 to 2 are
        // panorama, tour and flight and 3 to 5 are images. The row indexes in the next tests rely
        // on this order.
        assertEquals(List.of("multimedia_panorama", "multimedia_tour", "multimedia_flight",
                "alpina-slide-lake", "alpina-slide-lodge", "alpina-slide-spa"), cells(grid));
    }

    @Test
    public void tappedImageOpensTheSlideshowAtThatImage() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_IMPRESSIONS);
        GridView grid = activity.findViewById(R.id.impressions_detail_fragment_gridview);

        // Position 4 is "alpina-slide-lodge", the second of the three images. The slideshow then
        // holds only the 3 images, without the multimedia cells, and its current page must be the
        // lodge.
        SlideshowActivity slideshow = (SlideshowActivity) openRow(activity, grid, 4);

        ViewPager pager = slideshow.findViewById(R.id.slideshow_activity_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("alpina-slide-lodge", slideshow.getImages().get(pager.getCurrentItem()).getId());
        // instantiateItem returns the fragment for the current page. A drawable on its image view
        // shows that the image was loaded, not just that the page exists.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertNotNull(((ImageView) page.getView().findViewById(R.id.slideshow_page_image_view)).getDrawable());
    }

    @Test
    public void flightPlaysAsVideoAndPanoramaShowsTheNoInternetPageWhenLoadingFails() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_IMPRESSIONS);
        GridView grid = activity.findViewById(R.id.impressions_detail_fragment_gridview);

        // Position 2 is multimedia_flight, which must start a video activity playing the backend's
        // mp4. Position 0 further down is the panorama.
        VideoActivity video = (VideoActivity) openRow(activity, grid, 2);
        assertEquals(server.getBaseUrl() + "media/alpina-flight.mp4",
                shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());

        PanoramaActivity panorama = (PanoramaActivity) openRow(activity, grid, 0);
        WebView web = panorama.findViewById(R.id.web_view);
        assertEquals(server.getBaseUrl() + "media/alpina-panorama.html", shadowOf(web).getLastLoadedUrl());
        // Simulates a failed load of the panorama page. The code -2 is
        // WebViewClient.ERROR_HOST_LOOKUP, which matches the description given.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed", shadowOf(web).getLastLoadedUrl());
        assertTrue(AppHost.screenText(panorama).contains(panorama.getString(R.string.no_internet_message)));
    }

    @Test
    public void restaurantListDetailShareAndImpressions() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESTAURANTS);
        ListView list = activity.findViewById(R.id.restaurant_listview);
        // The screen text lists the two restaurant rows first and then the screen title, each
        // followed by a newline.
        assertEquals("Bergstube\nLake café\nRestaurants\n", AppHost.screenText(activity));

        Activity detail = openRow(activity, list, 0);
        String page = html(detail);
        assertTrue(page.contains("<h1>Bergstube</h1>"));
        assertTrue(page.contains(server.getBaseUrl() + "images/bergstube-detail.png"));

        assertShares(detail, "https://www.example.com/alpina/bergstube");

        WebView web = webView(detail);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "impressions://301"));
        Activity impressions = follow(detail);
        // The restaurant's own impressions are one multimedia cell followed by its two images, not
        // the resort's six cells.
        assertEquals(List.of("multimedia_panorama", "bergstube-slide-room", "bergstube-slide-terrace"),
                cells(impressions.findViewById(R.id.impressions_detail_fragment_gridview)));
    }

    @Test
    public void aReusedRowShowsNoImageOfTheRowBefore() throws Exception {
        // The lake café comes without a list image.
        restartBackend(data -> ((ObjectNode) data.at("/resorts/0/restaurants/1/images")).remove("restaurant_list_image"));
        // As the test name says, the view of row 0 (Bergstube, which has an image) is reused for
        // row 1. The lake café row may only show an image if the adapter clears the old one.
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESTAURANTS);
        assertNull(reusedRowImage(activity.findViewById(R.id.restaurant_listview), 0, 1,
                R.id.restaurant_row_imageview).getDrawable());
    }

    @Test
    public void restaurantImagesFollowTheLatestDetailAnswer() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESTAURANTS);
        tapItem(activity.findViewById(R.id.restaurant_listview), 0);
        // The Intent is kept so that the same detail can be started twice, once before and once
        // after the backend data changes.
        Intent openDetail = shadowOf(activity).getNextStartedActivity();
        start(openDetail);
        DatabaseHelper helper = activity.getHelper();
        Restaurant restaurant = helper.getRestaurantRuntimeDao().queryForId(301);
        // Right after the first detail load, the restaurant has two event images stored.
        assertEquals(2, restaurant.queryForEventImages(helper).size());

        // Later the backend no longer lists the restaurant's second event image.
        restartBackend(data -> ((ObjectNode) data.at("/resorts/0/restaurants/0/images"))
                .remove("restaurant_recommendation_image"));
        // Half an hour on, the stored page has expired and opening it again asks the backend.
        RuntimeExceptionDao<Restaurant, Integer> restaurants = helper.getRestaurantRuntimeDao();
        // 31 * 60 * 1000 = 1,860,000 ms, one minute past half an hour, so the stored page is just
        // past expiry.
        restaurant.setLastModifiedHtml(new Date(System.currentTimeMillis() - 31 * 60 * 1000));
        // update writes the aged date to the database. Without it only this in-memory object would
        // change.
        restaurants.update(restaurant);
        start(openDetail);

        // The restaurant is queried again, not reused, so the check sees what the second load
        // stored. Only the cheese event image is left.
        List<SelviniaImage> eventImages = restaurants.queryForId(301).queryForEventImages(helper);
        assertEquals(1, eventImages.size());
        assertEquals("bergstube-event-cheese", eventImages.get(0).getId());
    }
}
