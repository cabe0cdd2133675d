/*
 * Covers the offline download. The offline page's start button launches a download screen, and
 * awaitEnd polls until that screen starts its end activity, whose text reports success or failure.
 * The first test stops the backend after a download and still reads messages. The others cover an
 * unreachable backend, a resort with every content list empty, and a stop followed by a new start
 * sent straight to the service.
 */
package com.selvinia.resortapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.services.OfflineContentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES;
import static com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType.SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineContentTest extends AppTestCase {

    @Test
    public void downloadRunsItsPhasesAndLeavesTheContentForUseWithoutTheBackend() throws Exception {
        Activity activity = openForFirstResort(SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT);
        Activity download = startDownload(activity);
        Intent end = awaitEnd(download);
        // The progress text must reach 100 % on the download screen.
        assertTrue(AppHost.screenText(download).contains("100 %"));
        assertTrue(AppHost.screenText(host.startActivity(end)).contains("now available offline"));

        // With the server stopped, the messages below can only come from what the download stored.
        server.stop();
        openSideMenuEntry(activity, SIDEMENU_SELECTION_TYPE_CURRENT_MESSAGES);
        ListView messages = activity.findViewById(R.id.current_message_listview);
        assertEquals(2, messages.getCount());
        // Row 0 opens the first message, whose full body must have been saved by the download.
        assertTrue(AppHost.screenText(openRow(activity, messages, 0)).contains("All lifts run daily from 8:30 to 17:00."));
    }

    @Test
    public void downloadWithTheBackendUnreachableReportsFailure() throws Exception {
        Activity activity = openForFirstResort(SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT);
        // Stopping the server before the download makes its requests fail, and the end screen must
        // then report the failure.
        server.stop();
        Activity download = startDownload(activity);
        assertTrue(AppHost.screenText(host.startActivity(awaitEnd(download))).contains("download failed"));
    }

    @Test
    public void downloadOfAResortWithoutListedContentEnds() throws Exception {
        restartBackend(data -> {
            // Every content list of the first resort becomes an empty array, so the download has
            // nothing to fetch and must still end with success.
            ObjectNode resort = (ObjectNode) data.get("resorts").get(0);
            for (String list : new String[] {"current_messages", "activities", "recommendations", "map_locations",
                    "faq_categories", "restaurants"}) {
                resort.putArray(list);
            }
        });
        Activity download = startDownload(openForFirstResort(SIDEMENU_SELECTION_TYPE_OFFLINE_CONTENT));
        assertTrue(AppHost.screenText(host.startActivity(awaitEnd(download))).contains("now available offline"));
    }

    /** The stop action the screen sends at the end, with a screen still bound, and then a new start. */
    @Test
    public void startAfterAStopWhileBoundDownloadsAgain() throws Exception {
        startWithFirstResort();
        // The service is created on its own, without the download screen; the callback stores the
        // result in a one-element array so the anonymous class can write it.
        OfflineContentService service = Robolectric.buildService(OfflineContentService.class).create().get();
        Boolean[] result = new Boolean[1];
        service.registerCallback(new OfflineContentService.OfflineContentServiceCallback() {
            public void offlineContentDownloadCompleted(boolean success) { result[0] = success; }
            public void offlineContentDownloadProgress(int progress) { }
        });
        host.settle();
        // A stop with start id 1 is followed by a start with start id 2 for resort 1, and the
        // download must still run and report true.
        service.onStartCommand(new Intent(OfflineContentService.ACTION_STOP_SERVICE), 0, 1);
        service.onStartCommand(new Intent(OfflineContentService.ACTION_START).putExtra(OfflineContentService.RESORT_ID, 1), 0, 2);
        assertTrue(settleUntil(() -> Boolean.TRUE.equals(result[0])));
    }

    /**
     * Follows the offline page to its start screen, presses start, and opens the download screen
     * that press launches.
     */
    private Activity startDownload(Activity root) throws Exception {
        Activity start = follow(root);
        start.findViewById(R.id.offline_content_start_button).performClick();
        return host.startActivity(shadowOf(start).getNextStartedActivity());
    }

    private Intent awaitEnd(Activity download) throws Exception {
        Intent end = null;
        // Settles in steps of 200 for at most 120000 ms (two minutes) until the download screen
        // starts its end activity; if none has started by then, the assertion fails.
        for (long deadline = System.currentTimeMillis() + 120000; end == null && System.currentTimeMillis() < deadline; ) {
            host.settle(200);
            end = shadowOf(download).getNextStartedActivity();
        }
        assertNotNull(end);
        return end;
    }
}
