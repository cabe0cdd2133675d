package com.selvinia.resortapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.fragments.SlideshowPageFragment;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.QueryHelper;

import java.util.ArrayList;

/**
 * Full-screen slideshow of the images of a resort or a restaurant, opening at the tapped image.
 * Each page is a SlideshowPageFragment that takes its image from getImages().
 */
public class SlideshowActivity extends SelviniaBaseActivity {

    private ArrayList<SelviniaImage> images;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        viewPager = (ViewPager) findViewById(R.id.slideshow_activity_viewpager);
        viewPager.setAdapter(new SlideshowPagerAdapter(getSupportFragmentManager()));

        // After recreation the pager restores its own position.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(getIntent().getIntExtra(SLIDESHOW_INITIAL_IMAGE_POSITION_INTENT_EXTRA_KEY, 0));
        }
    }

    /**
     * Loaded on first use, because restored pages may ask for the images before the pager is set up.
     */
    public ArrayList<SelviniaImage> getImages() {
        if (images == null) {
            Intent intent = getIntent();
            Commons.SlideshowType slideshowType = (Commons.SlideshowType) intent.getSerializableExtra(SLIDESHOW_TYPE_INTENT_EXTRA_KEY);
            Integer objectId = intent.getIntExtra(SLIDESHOW_OBJECT_ID_INTENT_EXTRA_KEY, 0);
            images = QueryHelper.queryForSlideshowImages(getHelper(), objectId, slideshowType);
        }
        return images;
    }

    private class SlideshowPagerAdapter extends FragmentStatePagerAdapter {

        public SlideshowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SlideshowPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return getImages().size();
        }
    }
}
