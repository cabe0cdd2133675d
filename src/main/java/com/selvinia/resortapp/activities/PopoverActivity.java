/*
 * Hosts one fragment chosen by a class object in the intent, shown as a dimmed window of fixed
 * size on tablets and as a normal screen elsewhere. onCreate builds the fragment from that class
 * and either an integer id or a string extra, marks it as a popover and places it in the hosting
 * layout. On back, the hosted fragment is told it is being dismissed, and the offline content
 * download and end fragments lead to RootActivity instead of the previous screen. Progress and
 * completion reports from the offline content service hide the progress bar and are passed on to
 * the hosted fragment.
 */
package com.selvinia.resortapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.ActivityDetailFragment;
import com.selvinia.resortapp.fragments.ActivityFilterFragment;
import com.selvinia.resortapp.fragments.ClimateChartDetailFragment;
import com.selvinia.resortapp.fragments.ContactStaticHtmlFragment;
import com.selvinia.resortapp.fragments.SelviniaBaseFragment;
import com.selvinia.resortapp.fragments.MapLocationDetailFragment;
import com.selvinia.resortapp.fragments.OfflineContentDownloadFragment;
import com.selvinia.resortapp.fragments.OfflineContentEndFragment;
import com.selvinia.resortapp.fragments.OfflineContentStartFragment;
import com.selvinia.resortapp.fragments.RecommendationDetailFragment;
import com.selvinia.resortapp.fragments.RecommendationFilterFragment;
import com.selvinia.resortapp.fragments.RecurringActivityCalendarDatePickerFragment;
import com.selvinia.resortapp.fragments.RecurringActivityDatePickerFragment;
import com.selvinia.resortapp.fragments.RecurringActivityDisplayDateFragment;
import com.selvinia.resortapp.fragments.ReservationEndFragment;
import com.selvinia.resortapp.fragments.ReservationSmsFragment;
import com.selvinia.resortapp.fragments.ReservationStartFragment;
import com.selvinia.resortapp.fragments.ReservationWebviewFragment;
import com.selvinia.resortapp.fragments.ResortFilterFragment;
import com.selvinia.resortapp.fragments.RestaurantDetailFragment;
import com.selvinia.resortapp.fragments.SpecialActivityNotificationsFragment;
import com.selvinia.resortapp.interfaces.PopoverActivityDelegate;

/**
 * The popover activity. It hosts the fragment whose class is set in the intent extra.
 */
public class PopoverActivity extends SelviniaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only for tablet
        if (isTablet()) {
            // requestWindowFeature has to come before setContentView, which this branch ensures by
            // running first.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            // The content behind is dimmed by half while the popover itself stays fully opaque.
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
            float width = getResources().getDimension(R.dimen.popover_content_width);
            float height = getResources().getDimension(R.dimen.popover_content_height);
            // getDimension returns pixels as a float, and the casts truncate, so a width of 540.6
            // px becomes 540.
            getWindow().setLayout((int) width, (int) height);
        }
        setContentView(R.layout.popover_activity);
        // progressBar is declared in the base class; it starts hidden, and the offline content
        // callbacks below hide it again.
        progressBar = (ProgressBar) findViewById(R.id.popover_activity_progressbar);
        hideProgressBar();
        if (getSupportActionBar() != null) {
            // hide actionbar icon
            getSupportActionBar().setIcon(null);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        // Try to read the object id from activity intent extra
        Integer objectId = getIntent().getIntExtra(POPOVER_OBJECT_ID_INTENT_EXTRA_KEY, 0);
        // Try to read string from the activity intent extra
        String string = getIntent().getStringExtra(POPOVER_STRING_INTENT_EXTRA_KEY);
        // The class arrives as a Serializable Class object; the id read above is 0, never null,
        // when its extra is missing, and the string is null then. Class.equals compares identity,
        // so only the exact classes listed below match, not subclasses.
        Class popoverFragmentClass = (Class) getIntent().getSerializableExtra(POPOVER_FRAGMENT_CLASS_INTENT_EXTRA_KEY);
        // On recreation the fragment manager restores the hosted fragment itself, so building one
        // again here would add a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = null;
            // The two reservation fragments for SMS and web view take the string extra, the
            // offline start and download fragments and the resort filter take no argument, and
            // every other fragment takes the object id; an unlisted class leaves fragment null and
            // nothing is hosted.
            if (popoverFragmentClass.equals(MapLocationDetailFragment.class)) {
                fragment = MapLocationDetailFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(RestaurantDetailFragment.class)) {
                fragment = RestaurantDetailFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ActivityDetailFragment.class)) {
                fragment = ActivityDetailFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(RecommendationDetailFragment.class)) {
                fragment = RecommendationDetailFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ReservationStartFragment.class)) {
                fragment = ReservationStartFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ReservationSmsFragment.class)) {
                fragment = ReservationSmsFragment.newInstance(string);
            } else if (popoverFragmentClass.equals(ReservationEndFragment.class)) {
                fragment = ReservationEndFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(OfflineContentStartFragment.class)) {
                fragment = new OfflineContentStartFragment();
            } else if (popoverFragmentClass.equals(OfflineContentDownloadFragment.class)) {
                fragment = new OfflineContentDownloadFragment();
            } else if (popoverFragmentClass.equals(OfflineContentEndFragment.class)) {
                fragment = OfflineContentEndFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ResortFilterFragment.class)) {
                fragment = ResortFilterFragment.newInstance();
            } else if (popoverFragmentClass.equals(ActivityFilterFragment.class)) {
                fragment = ActivityFilterFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(RecommendationFilterFragment.class)) {
                fragment = RecommendationFilterFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ClimateChartDetailFragment.class)) {
                fragment = ClimateChartDetailFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ContactStaticHtmlFragment.class)) {
                fragment = ContactStaticHtmlFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(RecurringActivityDatePickerFragment.class)) {
                fragment = RecurringActivityDatePickerFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(RecurringActivityDisplayDateFragment.class)) {
                fragment = RecurringActivityDisplayDateFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(RecurringActivityCalendarDatePickerFragment.class)) {
                fragment = RecurringActivityCalendarDatePickerFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(SpecialActivityNotificationsFragment.class)) {
                fragment = SpecialActivityNotificationsFragment.newInstance(objectId);
            } else if (popoverFragmentClass.equals(ReservationWebviewFragment.class)) {
                fragment = ReservationWebviewFragment.newInstance(string);
            }
            // The casts assume every fragment built above is a SelviniaBaseFragment. It is marked
            // as a popover before commit and tagged with its unique identifier.
            if (fragment != null) {
                ((SelviniaBaseFragment) fragment).setPopover(true);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is in the hosting layout, and the tag is the
                // fragment's own unique identifier.
                fragmentTransaction.replace(R.id.popover_fragment_hosting_layout, fragment, ((SelviniaBaseFragment) fragment).getUniqueStringIdentifier());
                fragmentTransaction.commit();
            }
        }
    }

    private SelviniaBaseFragment getCurrentFragment() {
        // Returns null when nothing is hosted; the cast assumes every hosted fragment is a
        // SelviniaBaseFragment.
        return (SelviniaBaseFragment) getSupportFragmentManager().findFragmentById(R.id.popover_fragment_hosting_layout);
    }

    private void popToRoot() {
        //return to root
        Intent resIntent = new Intent(this, RootActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing RootActivity to the front, finishing the
        // activities above it, this popover included, and hands it the intent instead of creating
        // a new instance.
        resIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(resIntent);
    }

    @Override
    public void onBackPressed() {
        // The dismiss call comes before any navigation, so the fragment is still attached when it
        // handles it.
        notifyDismiss();
        SelviniaBaseFragment currentFragment = getCurrentFragment();
        // For these two offline content steps, back does not return to the previous activity but
        // jumps to the root screen.
        if (currentFragment instanceof OfflineContentDownloadFragment || currentFragment instanceof OfflineContentEndFragment) {
            popToRoot();
        } else {
            super.onBackPressed();
        }
        // The fade applies to both the root jump and the normal back.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up finishes directly, so the fragment gets no dismiss call and the offline steps
                // do not jump to RootActivity.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Notifies the hosted fragment that the popover is being dismissed
     */
    private void notifyDismiss() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.popover_fragment_hosting_layout);
        if (fragment != null) {
            // A fragment that does not implement PopoverActivityDelegate throws
            // ClassCastException, which is swallowed, so only delegates hear of the dismissal.
            try {
                ((PopoverActivityDelegate) fragment).onPopoverActivityDismiss();
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    protected void onOfflineContentServiceProgress(int downloadContentProgress) {
        // Each progress report hides the bar and is passed to the hosted fragment, if there is
        // one, to display.
        hideProgressBar();
        // Get a reference to the currently hosted fragment
        SelviniaBaseFragment fragment = (SelviniaBaseFragment) getSupportFragmentManager().findFragmentById(R.id.popover_fragment_hosting_layout);
        if (fragment != null) {
            fragment.onOfflineContentServiceProgress(downloadContentProgress);
        }
    }

    @Override
    protected void onOfflineContentServiceCompletion(boolean success) {
        // Completion also hides the bar and passes the success flag to the hosted fragment, if
        // there is one.
        hideProgressBar();
        // Get a reference to the currently hosted fragment
        SelviniaBaseFragment fragment = (SelviniaBaseFragment) getSupportFragmentManager().findFragmentById(R.id.popover_fragment_hosting_layout);
        if (fragment != null) {
            fragment.onOfflineContentServiceCompletion(success);
        }
    }
}
