package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;
import com.selvinia.resortapp.utilities.SettingsItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentPagesTest extends AppTestCase {

    private Activity openNext(Activity from) throws Exception {
        Activity next = host.startActivity(shadowOf(from).getNextStartedActivity());
        host.settle();
        return next;
    }

    private static GoogleMap mapOf(FragmentActivity activity, int fragmentLayout) {
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(fragmentLayout).getChildFragmentManager().findFragmentById(R.id.map_view);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        shadowOf(activity.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void newsListAndDetail() throws Exception {
        RootActivity activity = startWithFirstResort();
        openSideMenuEntry(activity, SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES);
        assertEquals("Lifts open daily 8:30-17:00\nSpa renovated\nCurrent messages\n", AppHost.screenText(activity));

        tapItem(activity.findViewById(R.id.current_message_listview), 1);
        Activity detail = openNext(activity);
        assertTrue(AppHost.screenText(detail).contains("Spa renovated New sauna and relaxation room."));
    }

    @Test
    public void contactPageMapsAndLinks() throws Exception {
        RootActivity activity = startWithFirstResort();
        openSideMenuEntry(activity, SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CONTACT);
        assertTrue(AppHost.screenText(activity).contains("Alpina Lodge Seestrasse 1 3999 Bergdorf, Switzerland"));

        GoogleMap smallMap = mapOf(activity, R.id.master_fragment_layout);
        assertEquals("Selvinia Alpina Lodge", smallMap.getMarkers().get(0).getTitle());
        smallMap.getOnMapClickListener().onMapClick(null);
        FragmentActivity fullMapActivity = (FragmentActivity) openNext(activity);
        GoogleMap fullMap = mapOf(fullMapActivity, R.id.fragment_layout);
        assertEquals(46.6311, fullMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        shadowOf(fullMapActivity).clickMenuItem(R.id.menu_action_map_type_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, fullMap.getMapType());

        WebView web = activity.findViewById(R.id.detail_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "contactadd://1");
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("info@alpina.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        client.shouldOverrideUrlLoading(web, "directions://1");
        assertTrue(AppHost.screenText(openNext(activity)).contains("By train to Bergdorf"));
        client.shouldOverrideUrlLoading(web, "considerations://1");
        assertTrue(AppHost.screenText(openNext(activity)).contains("Dogs welcome on request."));
        client.shouldOverrideUrlLoading(web, "showmap://1");
        Intent map = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?q=46.631100,8.041200", map.getDataString());
    }

    @Test
    public void faqCategoriesInLetterSectionsThenEntries() throws Exception {
        RootActivity activity = startWithFirstResort();
        openSideMenuEntry(activity, SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_FAQ);
        ListView list = activity.findViewById(R.id.faq_category_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(List.of("A", "Arrival", "B", "Booking", "C", "Check-out", "M", "Medical care", "P", "Parking", "Pets"), rows);

        tapItem(list, 10);
        assertTrue(AppHost.screenText(openNext(activity)).contains("Are dogs allowed? Yes, on request."));
    }

    @Test
    public void linksInTheirOrderOpenOnTap() throws Exception {
        RootActivity activity = startWithFirstResort();
        openSideMenuEntry(activity, SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_LINKS);
        assertEquals("Bergdorf tourist office\nWebsite\nSki pass app\nAndroid app\nHiking app\niOS app\nUseful links\n",
                AppHost.screenText(activity));

        tapItem(activity.findViewById(R.id.link_recommendation_listview), 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.skipass", open.getDataString());
    }

    @Test
    public void imprintShowsLegalInformationAndAboutShowsVersionAndOpensLinks() throws Exception {
        RootActivity activity = startWithFirstResort();
        openSideMenuEntry(activity, SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_SETTINGS);
        ListView settings = activity.findViewById(R.id.settings_listview);

        tapItem(settings, rowTitled(settings, "Imprint"));
        assertTrue(AppHost.screenText(openNext(activity)).contains("Imprint Alpina Lodge AG, Seestrasse 1"));

        tapItem(settings, rowTitled(settings, "About"));
        Activity about = openNext(activity);
        assertTrue(AppHost.screenText(about).contains("Version 1.4.0\n"));
        about.findViewById(R.id.about_lieblinge_button).performClick();
        assertEquals("https://lieblinge.example/", shadowOf(about).getNextStartedActivity().getDataString());
    }

    private static int rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((SettingsItem) list.getItemAtPosition(i)).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
