/*
 * Hosts a single detail fragment chosen by the launching intent's extras: an ordinal of
 * Commons.DetailFragmentType plus an integer or string object id. onCreate reads the extras and,
 * on a fresh start, builds the matching fragment and adds it to the fragment_layout container
 * under the fragment's own unique tag. The Up button closes the activity.
 */
package com.selvinia.resortapp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.AboutDetailFragment;
import com.selvinia.resortapp.fragments.ActivityDetailFragment;
import com.selvinia.resortapp.fragments.ContactDetailFragment;
import com.selvinia.resortapp.fragments.CurrentMessageDetailFragment;
import com.selvinia.resortapp.fragments.FaqDetailFragment;
import com.selvinia.resortapp.fragments.SelviniaBaseFragment;
import com.selvinia.resortapp.fragments.ImprintDetailFragment;
import com.selvinia.resortapp.fragments.MapDetailFragment;
import com.selvinia.resortapp.fragments.RecommendationDetailFragment;
import com.selvinia.resortapp.fragments.RecommendationMapFragment;
import com.selvinia.resortapp.fragments.ResortDetailFragment;
import com.selvinia.resortapp.fragments.ResortImpressionsDetailFragment;
import com.selvinia.resortapp.fragments.RestaurantDetailFragment;
import com.selvinia.resortapp.fragments.RestaurantImpressionsDetailFragment;
import com.selvinia.resortapp.fragments.WeatherDetailFragment;
import com.selvinia.resortapp.utilities.Commons;

public class FragmentHostingActivity extends SelviniaBaseActivity {

    /**
     * Selected detail type and the id passed to its factory; most types use the integer id, and
     * the FAQ type uses the string id.
     */
    Commons.DetailFragmentType detailFragmentType;
    Integer integerObjectId;
    String stringObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity);

        // Assigns the inherited progressBar field to this layout's bar.
        progressBar = (ProgressBar) findViewById(R.id.fragment_activity_progressbar);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            // Remove the Icon
            getSupportActionBar().setIcon(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // get extra bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is an enum ordinal. Bundle.getInt returns 0 when the key is absent, which
            // selects the first constant, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            this.detailFragmentType = Commons.DetailFragmentType.values()[bundle.getInt(DETAIL_FRAGMENT_SELECTION_KEY)];
            // Set whenever extras exist, and 0 if the key is missing, so types that take a string
            // id still receive an integer here.
            this.integerObjectId = bundle.getInt(DETAIL_FRAGMENT_SELECTION_INTEGER_KEY);
            // Null when absent; only the FAQ type reads it.
            this.stringObjectId = bundle.getString(DETAIL_FRAGMENT_SELECTION_STRING_KEY);
        }

        // run fragment creation
        if (savedInstanceState == null && detailFragmentType != null) {
            // Reaching here means a fresh start: on recreation the fragment manager has already
            // restored the added fragment, and adding again would stack a duplicate in the
            // container.
            SelviniaBaseFragment fragment = null;
            switch (detailFragmentType) {
                case DETAIL_FRAGMENT_TYPE_RESORT:
                    fragment = ResortDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_CURRENT_MESSAGE:
                    fragment = CurrentMessageDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_ACTIVITY:
                    fragment = ActivityDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_RECOMMENDATION:
                    fragment = RecommendationDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_RESTAURANT:
                    fragment = RestaurantDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_MAP:
                    fragment = MapDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_WEATHER:
                    fragment = WeatherDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_FAQ:
                    fragment = FaqDetailFragment.newInstance(stringObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_CONTACT:
                    fragment = ContactDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_SETTINGS_IMPRINT:
                    // Imprint, about and recommendation map fragments take no object id.
                    fragment = new ImprintDetailFragment();
                    break;

                case DETAIL_FRAGMENT_TYPE_SETTINGS_ABOUT:
                    fragment = new AboutDetailFragment();
                    break;

                case DETAIL_FRAGMENT_TYPE_RESORT_IMPRESSIONS:
                    fragment = ResortImpressionsDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_RESTAURANT_IMPRESSIONS:
                    fragment = RestaurantImpressionsDetailFragment.newInstance(integerObjectId);
                    break;

                case DETAIL_FRAGMENT_TYPE_RECOMMENDATION_MAP:
                    fragment = new RecommendationMapFragment();
                    break;
            }

            // Types without a case leave fragment null, and the container stays empty.
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                // The tag comes from the fragment itself, so the same string can later be used
                // with findFragmentByTag.
                fragmentTransaction.add(R.id.fragment_layout, fragment, fragment.getUniqueStringIdentifier());
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this activity rather than navigating to a parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
