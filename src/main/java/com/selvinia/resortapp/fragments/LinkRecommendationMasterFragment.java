/*
 * Shows a resort's link recommendations in a list fed by a CursorLoader, and opens the tapped
 * row's "link_url" with an ACTION_VIEW intent. The resort id travels in the argument bundle.
 * onCreateView reads it and starts the loader under getUniqueIntegerIdentifier() only when an id
 * is present. Refreshes go through the spice manager under uniqueStringIdentifier. A successful
 * response is never read directly: the listener forces the running loader to requery, and the
 * adapter gets the new cursor in onLoadFinished.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.LinkRecommendationCursorAdapter;
import com.selvinia.resortapp.interfaces.ApiFragment;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.net.LinkRecommendationListRequest;
import com.selvinia.resortapp.net.LinkRecommendationResponseWrapper;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class LinkRecommendationMasterFragment extends SelviniaListViewFragment implements ApiFragment, LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String RESORT_ID = "RESORT_ID";

    private Integer resortId;

    private LinkRecommendationCursorAdapter linkRecommendationCursorAdapter;

    /**
     * A null resortId leaves the fragment without arguments, so resortId stays null and neither
     * the loader nor any query is started.
     */
    public static LinkRecommendationMasterFragment newInstance(Integer resortId){
        LinkRecommendationMasterFragment fragment = new LinkRecommendationMasterFragment();

        if(resortId != null){
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        screenName = getString(R.string.screen_name_link_recommendation_list);

        final Bundle arguments = getArguments();
        if(arguments != null){
            // If a bundle exists but lacks the key, getInt yields 0 rather than null.
            resortId = arguments.getInt(RESORT_ID);
        }

        final View view = inflater.inflate(R.layout.link_recommendation_master_fragment, container, false);
        // The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps
        // one in.
        linkRecommendationCursorAdapter = new LinkRecommendationCursorAdapter(getActivity(), null, getDatabaseHelper());
        listView = (ListView)view.findViewById(R.id.link_recommendation_listview);
        listView.setAdapter(linkRecommendationCursorAdapter);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                // For a CursorAdapter, getItem returns the shared cursor already moved to this
                // position.
                final Cursor selectedCursor = (Cursor)linkRecommendationCursorAdapter.getItem(position);

                final String linkUrlString = selectedCursor.getString(selectedCursor.getColumnIndex("link_url"));

                // Rows whose link_url is null are ignored, so tapping them does nothing.
                if(linkUrlString != null){
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(linkUrlString));
                    startActivity(browserIntent);
                }
            }
        });

        if (resortId != null) {
            // The loader is only started with a resort id, because onCreateLoader returns null
            // without one.
            LoaderManager.getInstance(this).initLoader(getUniqueIntegerIdentifier(), null, this);
        }
        restoreScrollPosition(savedInstanceState);
        return view;
    }

    @Override
    protected String getMasterFragmentTitle(){
        return getString(R.string.link_master_fragment);
    }

    private class LinkRecommendationListRequestListener implements PendingRequestListener<LinkRecommendationResponseWrapper>
    {

        LoaderManager loaderManager;

        public LinkRecommendationListRequestListener(LoaderManager loaderManager){
            this.loaderManager = loaderManager;
        }

        @Override
        public void onRequestNotFound(){
            // No request is pending under this cache key, so a fresh one is executed with the same
            // listener type.
            startRequest(false);
        }

        /**
         * A failure leaves the list showing whatever cursor it already has.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException){

        }

        @Override
        public void onRequestSuccess(LinkRecommendationResponseWrapper response){
            // Only a loader that exists and is started is forced to reload. Without a resort id,
            // or while the loader is stopped, the success is not shown until the next load.
            Loader loader = loaderManager.getLoader(getUniqueIntegerIdentifier());
            if(loader != null && loader.isStarted()){
                loader.forceLoad();
            }
        }
    }

    @Override
    public void setupWithCachedContent(){

    }

    @Override
    public void startRequest(boolean onlyAddListener){
        if(onlyAddListener){
            // This attaches to an in-flight request of the same class and key. If none exists,
            // onRequestNotFound falls through to execute.
            getSpiceManager().addListenerIfPending(LinkRecommendationResponseWrapper.class, getCacheKey(), new LinkRecommendationListRequestListener(LoaderManager.getInstance(this)));
        }else{
            getSpiceManager().execute(new LinkRecommendationListRequest(resortId), getCacheKey(), -1L, new LinkRecommendationListRequestListener(LoaderManager.getInstance(this)));
        }
    }

    @Override
    public String getCacheKey(){
        return uniqueStringIdentifier;
    }

    @Override
    public boolean isDataExpired(){
        // Expiry is judged from the stored LinkRecommendation rows for this resort, not from the
        // network.
        return QueryHelper.isListDataExpired(getDatabaseHelper(), LinkRecommendation.class, resortId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args){
        // Any other loader id, or a missing resort id, yields no loader.
        if(id == getUniqueIntegerIdentifier() && resortId != null){
            final ContentQuerySettings contentQuerySettings = LinkRecommendation.getLinkRecommendationContentQuerySettings(getActivity(), resortId);
            return new CursorLoader(getActivity(), contentQuerySettings.uri, contentQuerySettings.projection, contentQuerySettings.selection, contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data){
        if(loader.getId() == getUniqueIntegerIdentifier()){
            // swapCursor hands back the old cursor without closing it. The loader owns and closes
            // its cursors.
            linkRecommendationCursorAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        if(loader.getId() == getUniqueIntegerIdentifier()){
            // The reference is dropped so the adapter never reads a cursor the loader is about to
            // close.
            linkRecommendationCursorAdapter.swapCursor(null);
        }
    }
}
