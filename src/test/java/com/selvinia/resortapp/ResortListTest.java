/*
 * Launches the app and checks that the resort list shows, in order, both resort names the test
 * backend serves.
 */
package com.selvinia.resortapp;

import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class ResortListTest extends AppTestCase {

    @Test
    public void listShowsTheResortsTheBackendServes() throws Exception {
        ListView list = launch().findViewById(R.id.resort_listview);
        assertEquals(List.of("Alpina Lodge", "Mare Azzurro"), column(list, "name"));
    }
}
