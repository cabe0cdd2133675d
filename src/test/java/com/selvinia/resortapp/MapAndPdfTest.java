package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvinia.resortapp.activities.PdfReaderActivity;
import com.selvinia.resortapp.fragments.MapDetailFragment;
import com.selvinia.resortapp.fragments.MapLocationDetailFragment;
import com.selvinia.resortapp.fragments.RestaurantDetailFragment;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.SidemenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapAndPdfTest extends AppTestCase {

    private Activity root;

    @Test
    public void resortMapShowsTheScaledSvgAndOpensTappedLocations() throws Exception {
        WebView web = open(R.string.sidemenu_map_title).findViewById(R.id.detail_webview);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("image/svg+xml", page.mimeType);
        assertTrue(web.getWidth() > 0);
        assertTrue(page.data.contains("width=\"" + web.getWidth() + "\" height=\"" + 300.0 * web.getWidth() / 400 + "\""));

        MapDetailFragment.SvgInterface svg = (MapDetailFragment.SvgInterface) shadowOf(web).getJavascriptInterface("parent");
        svg.open("spa");
        Activity popover = host.startActivity(popover(MapLocationDetailFragment.class, 403));
        host.settle();
        assertTrue(AppHost.screenText(popover).contains("Sauna, steam bath and pool"));
        svg.open("bergstube");
        popover(RestaurantDetailFragment.class, 301);
    }

    @Test
    public void pdfLinkOpensTheViewerInsteadOfTheWebViewAndShares() throws Exception {
        WebView web = open(R.string.sidemenu_resort_detail_title).findViewById(R.id.detail_webview);
        String url = server.getBaseUrl() + "files/alpina-brochure.pdf";
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(url));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        Activity reader = host.startActivity(intent);
        host.settle();
        assertFalse(reader.isFinishing());

        shadowOf(reader).clickMenuItem(R.id.menu_action_share);
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent popover(Class<?> fragment, int id) {
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(fragment, intent.getSerializableExtra("POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY"));
        assertEquals(id, intent.getIntExtra("POPOVER_OBJECT_ID_INTENT_EXTRA_KEY", 0));
        return intent;
    }

    private Activity open(int entry) throws Exception {
        root = host.launch();
        host.settle();
        tap(root.findViewById(R.id.resort_listview), 0);
        host.settle();
        ListView menu = root.findViewById(R.id.list_view_side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (root.getString(entry).equals(((SidemenuItem) menu.getItemAtPosition(i)).getTitle())) {
                tap(menu, i);
            }
        }
        host.settle();
        return root;
    }

    private static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getItemIdAtPosition(position));
    }
}
