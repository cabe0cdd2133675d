/*
 * Shows a resort's impressions by reading two kinds of rows from the local database into the
 * inherited impressions adapter: multimedia content owned by the resort, followed by the resort's
 * slideshow images. The resort id travels from newInstance through the arguments bundle into
 * resortId in onCreateView. Every later step skips its work while that id is null. startRequest
 * either joins a pending network request under getCacheKey() or starts a new one. The listener
 * then rebuilds the list from the database on success and on failure alike, so the list is only
 * ever drawn from what the database holds.
 */
package com.selvinia.resortapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.ImpressionAdapterObject;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.net.ResortImpressionsRequest;
import com.selvinia.resortapp.net.ResortImpressionsResponseWrapper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class ResortImpressionsDetailFragment extends ImpressionsDetailFragment implements
        Commons, ApiFragment {

    /**
     * With a null resortId the bundle stays empty and no arguments are set, so getArguments()
     * returns null later and onCreateView does not assign resortId.
     */
    public static ResortImpressionsDetailFragment newInstance(Integer resortId) {

        ResortImpressionsDetailFragment resortImpressionsDetailFragment = new ResortImpressionsDetailFragment();
        Bundle args = new Bundle();

        if (resortId != null) {
            args.putInt(RESORT_ID, resortId.intValue());
        }

        // Only set the arguments bundle if we have arguments to pass.
        if (!args.isEmpty()) {
            resortImpressionsDetailFragment.setArguments(args);
        }
        return resortImpressionsDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_resort_impressions);

        final Bundle args = getArguments();
        if (args != null) {
            // This runs after super.onCreateView, so the id is in place before setupContent or
            // startRequest use it.
            resortId = args.getInt(RESORT_ID);
        }
        return fragmentView;
    }

    /**
     * method getting all needed data for view from db and using it to populate
     * views
     */

    private void setupContent() {

        if (resortId != null) {

            List<ImpressionAdapterObject> impressions = new ArrayList<ImpressionAdapterObject>();

            final RuntimeExceptionDao<MultimediaContent, Integer> multimediaContentRuntimeDao =
                this.getDatabaseHelper().getMultimediaContentRuntimeDao();
            final RuntimeExceptionDao<SelviniaImage, String> selviniaImageRuntimeDao =
                this.getDatabaseHelper().getSelviniaImageRuntimeDao();

            // get multimedia content
            try {
                // This selects rows whose resort_id matches and whose owner is the resort
                // constant. If the query throws, the list goes on with no multimedia entries and
                // the offset stays 0.
                List<MultimediaContent> multimediaContentItems = multimediaContentRuntimeDao.queryBuilder().where()
                    .eq("resort_id", this.resortId).and().eq("owner", MULTIMEDIA_CONTENT_OWNER_RESORT).query();

                // No multimedia items, no offset, also when an earlier run had some.
                impressionsAdapter.setImageOffset(0);
                if (!CollectionUtils.isEmpty(multimediaContentItems)) {

                    for (MultimediaContent multimediaContentItem : multimediaContentItems) {
                        ImpressionAdapterObject impressionAdapterObjectItem =
                            new ImpressionAdapterObject();
                        impressionAdapterObjectItem.setMultimediaContent(multimediaContentItem);
                        impressions.add(impressionAdapterObjectItem);
                    }
                    // Multimedia entries come first, so the offset marks where images begin. With
                    // 3 multimedia items and 5 slideshow images the list holds 8 entries, and the
                    // first image sits at index 3.
                    impressionsAdapter.setImageOffset(multimediaContentItems.size());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            // get slideshow images
            try {
                // Slideshow images are appended after the multimedia entries. If this query fails,
                // only the entries added so far reach the adapter.
                List<SelviniaImage> selviniaImages = selviniaImageRuntimeDao.queryBuilder().where()
                    .eq("resort_id", this.resortId).and().eq("type", RESORT_SLIDESHOW_IMAGE_TYPE).query();

                if (selviniaImages != null) {
                    for (SelviniaImage selviniaImage : selviniaImages) {
                        ImpressionAdapterObject impressionAdapterObjectItem =
                            new ImpressionAdapterObject();
                        impressionAdapterObjectItem.setImage(selviniaImage);
                        impressions.add(impressionAdapterObjectItem);
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The adapter is emptied and refilled in one pass, so running setupContent again, for
            // example after cached setup and then after a request result, replaces entries rather
            // than duplicating them.
            impressionsAdapter.clear();
            impressionsAdapter.addAll(impressions);
            impressionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupWithCachedContent() {
        this.setupContent();
    }

    @Override
    public void startRequest(boolean onlyAddListener) {

        if (resortId != null) {
            // With onlyAddListener the listener only attaches to a request already running under
            // this cache key. If none is pending, onRequestNotFound calls back with false to
            // execute a fresh ResortImpressionsRequest.
            if (onlyAddListener) {
                this.getSpiceManager().addListenerIfPending(ResortImpressionsResponseWrapper.class,
                    this.getCacheKey(), new ResortImpressionsRequestListener());
            } else {
                this.getSpiceManager().execute(
                    new ResortImpressionsRequest(this.resortId.intValue()), this.getCacheKey(),
                    -1L, new ResortImpressionsRequestListener());
            }
        }
    }

    @Override
    public String getCacheKey() {
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired() {
        // Expiry is decided by QueryHelper for this resort id, which is still null if the fragment
        // was created without arguments.
        return QueryHelper.isImpressionDataExpired(getDatabaseHelper(), this.resortId, null);
    }

    private class ResortImpressionsRequestListener implements
            PendingRequestListener<ResortImpressionsResponseWrapper> {

        @Override
        public void onRequestNotFound() {
            startRequest(false);
        }

        /**
         * A failed request still rebuilds the list, so whatever the database already holds is
         * shown.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            setupContent();
        }

        @Override
        public void onRequestSuccess(ResortImpressionsResponseWrapper resultList) {
            setupContent();
        }
    }
}
