/*
 * Launches the app the way the launcher would and, after settling, checks that the first screen is
 * the root activity with a drawer layout and the resort list in its master container.
 */
package com.selvinia.resortapp;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.fragments.ResortMasterFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherStartsRootActivityWithDrawerAndResortList() throws Exception {
        Activity activity = host.launch();
        host.settle();

        assertTrue(activity instanceof RootActivity);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(shown(activity, R.id.master_fragment_layout) instanceof ResortMasterFragment);
    }
}
