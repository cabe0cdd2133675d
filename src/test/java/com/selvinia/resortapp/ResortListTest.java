package com.selvinia.resortapp;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ResortListTest extends AppTestCase {

    @Test
    public void listShowsTheResortsTheBackendServes() throws Exception {
        Activity activity = host.launch();
        host.settle();

        ListView list = activity.findViewById(R.id.resort_listview);
        assertEquals(2, list.getCount());
        Cursor first = (Cursor) list.getItemAtPosition(0);
        assertEquals("Alpina Lodge", first.getString(first.getColumnIndexOrThrow("name")));
        Cursor second = (Cursor) list.getItemAtPosition(1);
        assertEquals("Mare Azzurro", second.getString(second.getColumnIndexOrThrow("name")));
    }
}
