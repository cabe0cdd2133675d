package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selvinia.resortapp.activities.RecommendationFilterActivity;
import com.selvinia.resortapp.models.SidemenuItem;

import org.junit.Test;

import java.util.ArrayList;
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
        assertEquals(Arrays.asList("Boat rental", "Cheese dairy shop", "Panorama trail", "Village museum"), titles(list));

        list.getAdapter().getView(2, null, list).findViewById(R.id.recommendation_row_favorite_image_button).performClick();
        shadowOf(root).clickMenuItem(R.id.menu_action_favorites);
        host.settle();
        assertEquals(Arrays.asList("Panorama trail"), titles(list));
        shadowOf(root).clickMenuItem(R.id.menu_action_favorites);

        root.findViewById(R.id.recommendation_filter_button).performClick();
        Activity filter = host.startActivity(shadowOf(root).getNextStartedActivity());
        host.settle();
        tap(filter.findViewById(R.id.recommednation_categories_fragment_gridview), 0);
        assertTrue(filter.isFinishing());
        host.returnTo(root);
        host.settle();
        assertEquals(Arrays.asList("Village museum"), titles(list));
        assertEquals("CULTURE", ((Button) root.findViewById(R.id.recommendation_filter_active_button)).getText());

        Cursor suggestions = root.getContentResolver().query(Uri.parse("content://"
                + "com.selvinia.resortapp.contentprovider.RecommendationSearchSuggestionsContentProvider/search_suggest_query/boat"),
                null, " ?", new String[] {"boat"}, null);
        assertTrue(suggestions.moveToFirst());
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(suggestions.getString(2)), root,
                RecommendationFilterActivity.class));
        host.returnTo(root);
        host.settle();
        assertEquals(Arrays.asList("Boat rental"), titles(list));

        root.findViewById(R.id.recommendation_filter_reset_button).performClick();
        host.settle();
        assertEquals(4, list.getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recommendation_filter_relativelayout).getVisibility());
    }

    @Test
    public void detailShowsThePageWithItsImages() throws Exception {
        String html = detailHtml(0);
        assertTrue(html.contains("<h1>Boat rental</h1>"));
        assertTrue(html.contains(server.getBaseUrl() + "images/alpina-rec-boats-detail"));
    }

    @Test
    public void detailReplacesTheTemplateImagesOfRecommendationCategories() throws Exception {
        String html = detailHtml(2);
        assertTrue(html.contains("cat-nature-template"));
        assertFalse(html.contains("_category_template_image_"));
    }

    @Test
    public void mapShowsMarkersStripFilterAndMapType() throws Exception {
        openRecommendations();
        shadowOf(root).clickMenuItem(R.id.menu_action_map);
        FragmentActivity screen = (FragmentActivity) host.startActivity(shadowOf(root).getNextStartedActivity());
        host.settle();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(R.id.recommendation_map_fragment_mapview)).getMapAsync(ready -> map[0] = ready);
        host.settle();
        List<Marker> markers = map[0].getMarkers();
        assertEquals(4, markers.size());
        assertEquals(root.getString(R.string.selvinia_resort_prefix) + " Alpina Lodge", markers.get(0).getTitle());

        map[0].getOnMarkerClickListener().onMarkerClick(markers.get(3));
        assertEquals("Boat rental", ((TextView) screen.findViewById(R.id.recommendation_map_fragment_detail_textview)).getText());
        screen.findViewById(R.id.recommendation_map_fragment_detail_button).performClick();
        assertEquals(204, shadowOf(screen).getNextStartedActivity().getIntExtra("DETAIL_FRAGMENT_SELECTION_INTEGER_KEY", 0));
        map[0].getOnMapClickListener().onMapClick(null);
        assertEquals(View.GONE, screen.findViewById(R.id.recommendation_map_fragment_detail_layout).getVisibility());

        screen.findViewById(R.id.recommendation_map_filter_button).performClick();
        Activity filter = host.startActivity(shadowOf(screen).getNextStartedActivity());
        host.settle();
        tap(filter.findViewById(R.id.recommednation_categories_fragment_gridview), 0);
        host.returnTo(screen);
        host.settle();
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(46.6288, map[0].getMarkers().get(1).getPosition().latitude, 1e-9);

        shadowOf(screen).clickMenuItem(R.id.menu_action_map_type_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
    }

    private String detailHtml(int row) throws Exception {
        ListView list = openRecommendations().findViewById(R.id.recommendation_listview);
        tap(list, row);
        Activity detail = host.startActivity(shadowOf(root).getNextStartedActivity());
        host.settle();
        return shadowOf((WebView) detail.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data;
    }

    private Activity openRecommendations() throws Exception {
        root = host.launch();
        host.settle();
        tap(root.findViewById(R.id.resort_listview), 0);
        host.settle();
        ListView menu = root.findViewById(R.id.list_view_side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (root.getString(R.string.sidemenu_recommendations_title).equals(((SidemenuItem) menu.getItemAtPosition(i)).getTitle())) {
                tap(menu, i);
            }
        }
        host.settle();
        return root;
    }

    private static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getItemIdAtPosition(position));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            titles.add(row.getString(row.getColumnIndexOrThrow("title")));
        }
        return titles;
    }
}
