package com.selvinia.resortapp;

import android.widget.AdapterView;
import android.widget.ListView;

import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.host.AppHost;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.utilities.Commons.SideMenuSelectionType;

/** What a user does to reach a screen: start the app, pick a resort, tap rows and side-menu entries. */
final class UserSteps {

    private UserSteps() {
    }

    /** Starts the app and picks the first resort of the list. */
    static RootActivity startWithFirstResort(AppHost host) throws Exception {
        RootActivity activity = (RootActivity) host.launch();
        host.settle();
        tapItem(activity.findViewById(R.id.resort_listview), 0);
        host.settle();
        return activity;
    }

    static void openSideMenuEntry(AppHost host, RootActivity activity, SideMenuSelectionType type) throws Exception {
        ListView menu = activity.findViewById(R.id.list_view_side_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SidemenuItem) menu.getItemAtPosition(i)).getSideMenuSelectionType() == type) {
                tapItem(menu, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no side-menu entry " + type);
    }

    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
