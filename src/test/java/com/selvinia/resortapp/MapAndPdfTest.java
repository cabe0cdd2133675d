/*
 * Checks two web-view pages of the first resort. The resort map loads an SVG scaled to the view,
 * and its JavaScript bridge opens location and restaurant popovers. The resort detail page hands
 * its PDF link to the in-app reader, which can share it.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.selvinia.resortapp.activities.PdfReaderActivity;
import com.selvinia.resortapp.fragments.MapDetailFragment;
import com.selvinia.resortapp.fragments.MapLocationDetailFragment;
import com.selvinia.resortapp.fragments.RestaurantDetailFragment;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapAndPdfTest extends AppTestCase {

    @Test
    public void resortMapShowsTheScaledSvgAndOpensTappedLocations() throws Exception {
        Activity root = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_MAP);
        WebView web = webView(root);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("image/svg+xml", page.mimeType);
        assertTrue(web.getWidth() > 0);
        // The expected height is the width times 300 / 400, computed as a double, so a 1080-pixel
        // view must yield height="810.0".
        assertTrue(page.data.contains("width=\"" + web.getWidth() + "\" height=\"" + 300.0 * web.getWidth() / 400 + "\""));

        // The page's script calls into the object registered under the name parent, and calling
        // open directly does what a tap on an SVG element would.
        MapDetailFragment.SvgInterface svg = (MapDetailFragment.SvgInterface) shadowOf(web).getJavascriptInterface("parent");
        svg.open("spa");
        // The spa id must open a location popover for 403, and the restaurant id a restaurant
        // popover for 301.
        Activity popover = start(assertPopover(shadowOf(root).getNextStartedActivity(),
                MapLocationDetailFragment.class, 403));
        assertTrue(AppHost.screenText(popover).contains("Sauna, steam bath and pool"));
        svg.open("bergstube");
        assertPopover(shadowOf(root).getNextStartedActivity(), RestaurantDetailFragment.class, 301);
    }

    @Test
    public void pdfLinkOpensTheViewerInsteadOfTheWebViewAndShares() throws Exception {
        Activity root = openForFirstResort(SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_RESORT_DETAIL);
        WebView web = webView(root);
        String url = server.getBaseUrl() + "files/alpina-brochure.pdf";
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(url));

        // Returning true keeps the web view from loading the PDF itself, and the next started
        // activity must be PdfReaderActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        Activity reader = start(intent);
        assertFalse(reader.isFinishing());

        // The reader must stay open, and its share must carry the same PDF URL.
        assertShares(reader, url);
    }
}
