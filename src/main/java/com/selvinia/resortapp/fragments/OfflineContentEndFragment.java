/*
 * Shows the outcome of an offline-content download, success or failure, chosen by an enum ordinal
 * passed as an argument. A Done button returns to RootActivity. newInstance stores the ordinal,
 * and onCreateView maps it back with values() to pick the description string.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.RootActivity;
import com.selvinia.resortapp.utilities.Helper;

public class OfflineContentEndFragment extends SelviniaBaseFragment
{
    private static final String OFFLINE_CONTENT_RESULT_TYPE = "OFFLINE_CONTENT_RESULT_TYPE";

    /**
     * Callers pass ordinals, SUCCESS 0 and FAILURE 1, so reordering these constants changes what
     * every stored int means.
     */
    public enum OfflineContentResultType
    {
        OFFLINE_CONTENT_RESULT_TYPE_SUCCESS, OFFLINE_CONTENT_RESULT_TYPE_FAILURE
    }

    /**
     * Creates a new instance of {@link OfflineContentEndFragment}
     *
     * @param resultTypeOrdinal the ordinal of the {@link OfflineContentResultType} the fragment will display
     * @return a new instance of {@link OfflineContentEndFragment}
     */
    public static OfflineContentEndFragment newInstance(Integer resultTypeOrdinal){
        OfflineContentEndFragment fragment = new OfflineContentEndFragment();
        // A null ordinal leaves no arguments, and the description then stays the empty string.
        if(resultTypeOrdinal != null){
            Bundle args = new Bundle();
            args.putInt(OFFLINE_CONTENT_RESULT_TYPE, resultTypeOrdinal);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.offline_content_end_fragment, container, false);

        String offlineContent = "";
        final Bundle arguments = getArguments();
        if(arguments != null){
            // A bundle lacking the key yields 0, which reads as SUCCESS. An ordinal outside 0 to 1
            // throws ArrayIndexOutOfBoundsException.
            final OfflineContentResultType resultType = OfflineContentResultType.values()[arguments.getInt(OFFLINE_CONTENT_RESULT_TYPE)];
            switch(resultType){
                case OFFLINE_CONTENT_RESULT_TYPE_SUCCESS:
                    offlineContent = getActivity().getString(R.string.offline_content_end_success_description);
                    break;
                case OFFLINE_CONTENT_RESULT_TYPE_FAILURE:
                    offlineContent = getActivity().getString(R.string.offline_content_end_failure_description);
                    break;
                // Any constant not listed above falls back to the success text.
                default:
                    offlineContent = getActivity().getString(R.string.offline_content_end_success_description);
            }
        }

        TextView downloadTextView = (TextView)view.findViewById(R.id.offline_content_description_textview);
        downloadTextView.setTypeface(Helper.latoRegularTypeface(getActivity()));
        downloadTextView.setText(offlineContent);

        Button doneButton = (Button)view.findViewById(R.id.offline_content_done_button);
        doneButton.setTypeface(Helper.latoBoldTypeface(getActivity()));
        doneButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), RootActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to the existing RootActivity and finishes the
                // screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        });

        getBaseActivity().setDetailFragmentTitle(getString(R.string.offline_content_title));

        return view;
    }
}
