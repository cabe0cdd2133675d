/*
 * Runs the offline-content download screen. It starts OfflineContentService for the selected
 * resort, shows the service's percentage progress and opens the end screen when the service
 * finishes. The start intent is sent only on first creation, so a recreated fragment does not
 * launch a second run. Progress and completion arrive in the onOfflineContentService overrides,
 * while the hosting activity is bound to the service only between onStart and onStop. Completion,
 * cancel and popover dismissal each send ACTION_STOP_SERVICE.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.SelviniaBaseActivity;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.interfaces.PopoverActivityDelegate;
import com.selvinia.resortapp.services.OfflineContentService;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.QueryHelper;

public class OfflineContentDownloadFragment extends SelviniaBaseFragment implements Commons, PopoverActivityDelegate
{
    private ProgressBar progressBar;
    private TextView progressTextView;
    private Integer resortId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The selected resort id is read from the database once and passed to the service as an
        // extra.
        resortId = QueryHelper.getSelectedResortId(getDatabaseHelper());

        // A non-null saved state means a recreation, and the service was already started then.
        if(savedInstanceState == null){
            Intent intent = new Intent(OfflineContentService.ACTION_START, null, getActivity(), OfflineContentService.class);
            intent.putExtra(OfflineContentService.RESORT_ID, resortId);
            getActivity().startService(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.offline_content_download_fragment, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.offline_content_progress_bar);
        // A maximum of 100 makes the reported progress a percentage.
        progressBar.setMax(100);

        progressTextView = (TextView)view.findViewById(R.id.offline_content_progress_textview);
        progressTextView.setTypeface(Helper.latoRegularTypeface(getActivity()));

        Button cancelButton = (Button)view.findViewById(R.id.offline_content_cancel_button);
        cancelButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                cancelTapped();
            }
        });

        getBaseActivity().setDetailFragmentTitle(getString(R.string.offline_content_title));

        TextView downloadTextView = (TextView)view.findViewById(R.id.offline_content_description_textview);
        downloadTextView.setTypeface(Helper.latoRegularTypeface(getActivity()));

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        ((SelviniaBaseActivity)getActivity()).doBindOfflineContentService();
    }

    @Override
    public void onStop(){
        super.onStop();
        ((SelviniaBaseActivity)getActivity()).doUnbindOfflineContentService();
    }

    @Override
    public void onOfflineContentServiceProgress(int progress){
        super.onOfflineContentServiceProgress(progress);
        // Progress can arrive while no view exists, so both widgets are null-checked.
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
        if(progressTextView != null){
            // For example, a progress of 42 is shown as "42 %".
            progressTextView.setText(String.format("%d %%", progress));
        }
    }

    @Override
    public void onOfflineContentServiceCompletion(boolean success){
        super.onOfflineContentServiceCompletion(success);
        // When detached, neither the stop intent nor the result popover is sent.
        if(isAttached){
            Intent intent = new Intent(OfflineContentService.ACTION_STOP_SERVICE, null, getActivity(), OfflineContentService.class);
            getActivity().startService(intent);
            if(success){
                // The result is passed as an enum ordinal, which OfflineContentEndFragment maps
                // back through values().
                getBaseActivity().showPopover(OfflineContentEndFragment.class, OfflineContentEndFragment.OfflineContentResultType.OFFLINE_CONTENT_RESULT_TYPE_SUCCESS.ordinal());
            }else{
                getBaseActivity().showPopover(OfflineContentEndFragment.class, OfflineContentEndFragment.OfflineContentResultType.OFFLINE_CONTENT_RESULT_TYPE_FAILURE.ordinal());
            }
        }

    }

    private void cancelTapped(){
        Intent intent = new Intent(OfflineContentService.ACTION_STOP_SERVICE, null, getActivity(), OfflineContentService.class);
        getActivity().startService(intent);
        Intent rootIntent = new Intent(getActivity(), RootActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing RootActivity, finishing the activities
        // above it instead of stacking a new one.
        rootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rootIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(rootIntent);
    }

    @Override
    public void onPopoverActivityDismiss(){
        // Dismissing the popover stops the service just as cancel does, but without navigating.
        Intent intent = new Intent(OfflineContentService.ACTION_STOP_SERVICE, null, getActivity(), OfflineContentService.class);
        getActivity().startService(intent);
    }
}
