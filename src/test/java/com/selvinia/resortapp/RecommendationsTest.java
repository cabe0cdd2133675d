/*
 * Tests the first resort's recommendations as a list and as a map. The list test chains starring,
 * the favourites view, the category filter, a search suggestion and the reset on one screen. The
 * detail tests read the page HTML. The map tests check markers, the detail strip, the filter and
 * the map type, and what a recreated map screen holds. openRecommendations sets root, which the
 * detail and filter steps read afterwards.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selvinia.resortapp.activities.FragmentHostingActivity;
import com.selvinia.resortapp.activities.RecommendationFilterActivity;
import com.selvinia.resortapp.activities.RecommendationMapFilterActivity;
import com.selvinia.resortapp.contentprovider.RecommendationSearchSuggestionsContentProvider;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendationsTest extends AppTestCase {

    private Activity root;

    @Test
    public void listStarsFavouritesFilterSearchAndReset() throws Exception {
        ListView list = openRecommendations().findViewById(R.id.recommendation_listview);
        // The list holds four recommendations, read from the title column of its rows.
        assertEquals(Arrays.asList("Boat rental", "Cheese dairy shop", "Panorama trail", "Village museum"),
                column(list, "title"));

        // Starring row 2 and then showing favourites leaves only that row; the second menu click
        // turns favourites off before the filter is used.
        tapInRow(list, 2, R.id.recommendation_row_favorite_image_button);
        shadowOf(root).clickMenuItem(R.id.menu_action_favorites);
        host.settle();
        assertEquals(Arrays.asList("Panorama trail"), column(list, "title"));
        shadowOf(root).clickMenuItem(R.id.menu_action_favorites);

        ActivityController<RecommendationFilterActivity> filter = openFilter(root, R.id.recommendation_filter_button,
                RecommendationFilterActivity.class);
        // The first category cell is tapped, and after back only one recommendation remains, with
        // its category named in capitals on the active-filter button.
        tapItem(filter.get().findViewById(R.id.recommednation_categories_fragment_gridview), 0);
        back(root, filter);
        assertEquals(Arrays.asList("Village museum"), column(list, "title"));
        assertEquals("CULTURE", ((Button) root.findViewById(R.id.recommendation_filter_active_button)).getText());

        // A suggestion for boat is picked and sent to the filter activity; once root is shown
        // again, only the boat rental remains, so the search is not combined with the earlier
        // category.
        Intent pick = pickFirst(suggestions(root, RecommendationSearchSuggestionsContentProvider.AUTHORITY, "boat"));
        host.startActivity(pick.setClass(root, RecommendationFilterActivity.class));
        host.returnTo(root);
        host.settle();
        assertEquals(Arrays.asList("Boat rental"), column(list, "title"));

        // Reset must bring back all four rows and keep the filter bar visible.
        root.findViewById(R.id.recommendation_filter_reset_button).performClick();
        host.settle();
        assertEquals(4, list.getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recommendation_filter_relativelayout).getVisibility());
    }

    @Test
    public void detailShowsThePageWithItsImages() throws Exception {
        String html = detailHtml(0);
        assertTrue(html.contains("<h1>Boat rental</h1>"));
        // The detail page's images must be loaded from the test server's base URL.
        assertTrue(html.contains(server.getBaseUrl() + "images/alpina-rec-boats-detail"));
    }

    @Test
    public void detailReplacesTheTemplateImagesOfRecommendationCategories() throws Exception {
        // Row 2's page must carry its category's template image and no longer contain the
        // placeholder text.
        String html = detailHtml(2);
        assertTrue(html.contains("cat-nature-template"));
        assertFalse(html.contains("_category_template_image_"));
    }

    @Test
    public void turnedMapScreenHoldsItsMapOnce() throws Exception {
        openRecommendations();
        shadowOf(root).clickMenuItem(R.id.menu_action_map);
        // The map screen is built from the started intent and then recreated, as a rotation does.
        ActivityController<FragmentHostingActivity> screen = Robolectric.buildActivity(FragmentHostingActivity.class,
                shadowOf(root).getNextStartedActivity()).setup();
        screen.recreate();
        host.settle();
        Fragment page = screen.get().getSupportFragmentManager().getFragments().get(0);
        // After recreation, the fragment in the map view container must hold no child fragments of
        // its own.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.recommendation_map_fragment_mapview)
                .getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void mapShowsMarkersStripFilterAndMapType() throws Exception {
        openRecommendations();
        shadowOf(root).clickMenuItem(R.id.menu_action_map);
        FragmentActivity screen = (FragmentActivity) follow(root);
        GoogleMap map = map(screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(R.id.recommendation_map_fragment_mapview));
        List<Marker> markers = map.getMarkers();
        assertEquals(4, markers.size());
        // The first marker is the resort, titled with the resort prefix string.
        assertEquals(root.getString(R.string.selvinia_resort_prefix) + " Alpina Lodge", markers.get(0).getTitle());

        // Clicking marker 3 puts its title in the detail strip, the strip's button starts the
        // detail with selection 204, and a map click hides the strip again.
        map.getOnMarkerClickListener().onMarkerClick(markers.get(3));
        assertEquals("Boat rental", ((TextView) screen.findViewById(R.id.recommendation_map_fragment_detail_textview)).getText());
        screen.findViewById(R.id.recommendation_map_fragment_detail_button).performClick();
        assertEquals(204, shadowOf(screen).getNextStartedActivity().getIntExtra("DETAIL_FRAGMENT_SELECTION_INTEGER_KEY", 0));
        map.getOnMapClickListener().onMapClick(null);
        assertEquals(View.GONE, screen.findViewById(R.id.recommendation_map_fragment_detail_layout).getVisibility());

        ActivityController<RecommendationMapFilterActivity> filter = openFilter(screen,
                R.id.recommendation_map_filter_button, RecommendationMapFilterActivity.class);
        tapItem(filter.get().findViewById(R.id.recommednation_categories_fragment_gridview), 0);
        back(screen, filter);
        // After filtering by the first category, two markers remain, the second at latitude
        // 46.6288.
        assertEquals(2, map.getMarkers().size());
        assertEquals(46.6288, map.getMarkers().get(1).getPosition().latitude, 1e-9);

        shadowOf(screen).clickMenuItem(R.id.menu_action_map_type_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    /**
     * Opens the list and returns the HTML of the detail page opened from the given row.
     */
    private String detailHtml(int row) throws Exception {
        ListView list = openRecommendations().findViewById(R.id.recommendation_listview);
        return html(openRow(root, list, row));
    }

    private Activity openRecommendations() throws Exception {
        return root = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RECOMMENDATIONS);
    }
}
