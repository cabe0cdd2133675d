/*
 * Exercises the content pages of the first resort that the side menu reaches: current messages,
 * the contact page with its maps and custom-scheme links, FAQ categories, useful links, and the
 * imprint and about rows of the settings. Each test opens a page through inherited helpers. It
 * then reads the rendered screen text or the intents the page starts, and compares them with the
 * data the test backend serves. Some tests also look behind the screen, at the map fragments, the
 * database helper and the links content provider.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.models.LinkRecommendationContract;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentPagesTest extends AppTestCase {

    /**
     * Looks up the fragment shown in the given container, then the map_view fragment among that
     * fragment's child fragments, and passes it to the inherited map helper. The contact page and
     * the full-screen map both use map_view, so only the container id differs between them.
     */
    private GoogleMap mapOf(Activity activity, int fragmentLayout) throws Exception {
        return map(shown(activity, fragmentLayout).getChildFragmentManager().findFragmentById(R.id.map_view));
    }

    @Test
    public void newsListAndDetail() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES);
        // Both message titles come before the page title, and each entry ends with a newline, so
        // an extra row or a changed order fails this exact comparison.
        assertEquals("Lifts open daily 8:30-17:00\nSpa renovated\nCurrent messages\n", AppHost.screenText(activity));

        // Row 1 is the second message, so its detail page must show that message's title followed
        // by its body.
        Activity detail = openRow(activity, activity.findViewById(R.id.current_message_listview), 1);
        assertTrue(AppHost.screenText(detail).contains("Spa renovated New sauna and relaxation room."));
    }

    @Test
    public void contactPageMapsAndLinks() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CONTACT);
        assertTrue(AppHost.screenText(activity).contains("Alpina Lodge Seestrasse 1 3999 Bergdorf, Switzerland"));

        GoogleMap smallMap = mapOf(activity, R.id.master_fragment_layout);
        assertEquals("Selvinia Alpina Lodge", smallMap.getMarkers().get(0).getTitle());
        // The click listener gets a null position, and follow then opens whatever activity the
        // click started.
        smallMap.getOnMapClickListener().onMapClick(null);
        Activity fullMapActivity = follow(activity);
        GoogleMap fullMap = mapOf(fullMapActivity, R.id.fragment_layout);
        // The full map's first marker must sit at the resort's latitude, compared within 1e-6.
        assertEquals(46.6311, fullMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        // The satellite menu item on the full-map activity must change the type of the same
        // GoogleMap instance read above.
        shadowOf(fullMapActivity).clickMenuItem(R.id.menu_action_map_type_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, fullMap.getMapType());

        // Each custom-scheme link carries 1, the same value the links test uses as the first
        // resort's RESORTID; tapLink returns the intent the page starts for it.
        Intent contact = tapLink(activity, "contactadd://1");
        // The add-contact link must become an ACTION_INSERT intent with the resort's e-mail
        // already filled in.
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("info@alpina.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        // The directions and considerations links each start a page of their own, which start
        // launches so that its text can be read.
        assertTrue(AppHost.screenText(start(tapLink(activity, "directions://1"))).contains("By train to Bergdorf"));
        assertTrue(AppHost.screenText(start(tapLink(activity, "considerations://1")))
                .contains("Dogs welcome on request."));
        // The showmap link's intent wraps the real one in EXTRA_INTENT, and its URL writes both
        // coordinates with six decimals, so 46.6311 appears as 46.631100.
        Intent map = tapLink(activity, "showmap://1").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?q=46.631100,8.041200", map.getDataString());
    }

    @Test
    public void faqCategoriesInLetterSectionsThenEntries() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_FAQ);
        ListView list = activity.findViewById(R.id.faq_category_listview);
        List<String> rows = new ArrayList<>();
        // Each row is built fresh with a null convertView and read as a TextView, so section
        // headers and category rows are read the same way.
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // A single letter heads each initial, and categories that share an initial share one
        // header, so Pets follows Parking with no second P.
        assertEquals(List.of("A", "Arrival", "B", "Booking", "C", "Check-out", "M", "Medical care", "P", "Parking", "Pets"), rows);

        // Counting the five letter headers, row 10 is the last row, the Pets category, and opening
        // it must show its question and answer.
        assertTrue(AppHost.screenText(openRow(activity, list, 10)).contains("Are dogs allowed? Yes, on request."));
    }

    @Test
    public void linksInTheirOrderOpenOnTap() throws Exception {
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_LINKS);
        // Three links in the backend's order, each shown as a name line and a type line, followed
        // by the page title.
        assertEquals("Bergdorf tourist office\nWebsite\nSki pass app\nAndroid app\nHiking app\niOS app\nUseful links\n",
                AppHost.screenText(activity));

        // Row 1 is the ski pass app, so the tap must start a VIEW intent with that app's store URL
        // as data.
        tapItem(activity.findViewById(R.id.link_recommendation_listview), 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.skipass", open.getDataString());

        DatabaseHelper helper = activity.getHelper();
        // Link 702 is loaded through the runtime DAO, and the list image it queries must point
        // back to the same link id.
        LinkRecommendation link = helper.getLinkRecommendationRuntimeDao().queryForId(702);
        assertEquals(702, link.queryForListImage(helper).getLinkRecommendationId());
        // The content provider must return exactly three links for resort 1; the cursor is closed
        // once it has been counted.
        Cursor links = activity.getContentResolver().query(LinkRecommendationContract.CONTENT_URI, null,
                LinkRecommendationContract.RESORTID + " = ?", new String[] {"1"}, null);
        assertEquals(3, links.getCount());
        links.close();
    }

    @Test
    public void imprintShowsLegalInformationAndAboutShowsVersionAndOpensLinks() throws Exception {
        // The imprint is the legal information alone, also where the contact page has no text.
        restartBackend(data -> ((ObjectNode) data.at("/resorts/0/contact/master_html")).put("en", ""));
        RootActivity activity = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_SETTINGS);
        ListView settings = activity.findViewById(R.id.settings_listview);

        // settingsRow looks a row up by its label, so the test does not rely on the position of
        // the settings rows.
        assertTrue(AppHost.screenText(openRow(activity, settings, settingsRow(settings, "Imprint")))
                .contains("Imprint Alpina Lodge AG, Seestrasse 1"));

        Activity about = openRow(activity, settings, settingsRow(settings, "About"));
        // The about page must show the version line, and its button must start an activity with
        // the external site's URL as data.
        assertTrue(AppHost.screenText(about).contains("Version 1.4.0\n"));
        about.findViewById(R.id.about_lieblinge_button).performClick();
        assertEquals("https://lieblinge.example/", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
