/*
 * Builds the about screen in a single onCreateView pass. It inflates the layout, sets the detail
 * title through the host activity and applies one shared regular typeface to every text view. It
 * shows the installed package's version name and wires two credit buttons, each of which opens a
 * web address taken from string resources. No view references are kept after the view tree is
 * returned.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.utilities.Helper;

public class AboutDetailFragment extends SelviniaBaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.about_detail_fragment, container, false);

        // The title is set on the hosting base activity, so the fragment must already be attached
        // when its view is created.
        getBaseActivity().setDetailFragmentTitle(getString(R.string.settings_item_title_about));

        // Loaded once and reused for every text view below, rather than once per view.
        final Typeface latoRegular = Helper.latoRegularTypeface(getActivity());

        // Version
        TextView versionTextView = (TextView) result.findViewById(R.id.about_version_textview);
        versionTextView.setTypeface(latoRegular);

        PackageInfo packageInfo = null;

        try
        {
            // Flags 0 ask for the basic package info, which already includes versionName. The
            // catch leaves packageInfo null if the lookup by the app's own package name fails.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // A failed lookup blanks the line instead of showing the label with no version after it.
        if (packageInfo == null)
        {
            versionTextView.setText("");
        }
        else
        {
            String version = packageInfo.versionName;
            // The label and the version are joined by one space, so a label "Version" with
            // versionName "2.3" shows "Version 2.3".
            versionTextView.setText(String.format("%s %s", getString(R.string.about_version), version));
        }

        // Copyright and address
        TextView selviniaTextView = (TextView) result.findViewById(R.id.about_selvinia_copyright_textview);
        selviniaTextView.setTypeface(latoRegular);

        TextView selviniaAddressTextView = (TextView) result.findViewById(R.id.about_selvinia_address_textview);
        selviniaAddressTextView.setTypeface(latoRegular);

        // First credits block
        TextView alpphoneTitleTextView = (TextView) result.findViewById(R.id.about_alpphone_title_textview);
        alpphoneTitleTextView.setTypeface(latoRegular);

        TextView alpphoneNameTextView = (TextView) result.findViewById(R.id.about_alpphone_name_textview);
        alpphoneNameTextView.setTypeface(latoRegular);

        TextView alpphoneWebsiteTextView = (TextView) result.findViewById(R.id.about_alpphone_website_textview);
        alpphoneWebsiteTextView.setTypeface(latoRegular);

        Button alpphoneButton = (Button) result.findViewById(R.id.about_alpphone_button);
        alpphoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // ACTION_VIEW with the parsed URI lets the system choose a handler such as a
                // browser. The link lives in a string resource, so changing it needs no code
                // change.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_website_url_alpphone)));

                startActivity(browserIntent);
            }
        });

        // Second credits block
        TextView lieblingeTitleTextView = (TextView) result.findViewById(R.id.about_lieblinge_title_textview);
        lieblingeTitleTextView.setTypeface(latoRegular);

        TextView lieblingeNameTextView = (TextView) result.findViewById(R.id.about_lieblinge_name_textview);
        lieblingeNameTextView.setTypeface(latoRegular);

        TextView lieblingeWebsiteTextView = (TextView) result.findViewById(R.id.about_lieblinge_website_textview);
        lieblingeWebsiteTextView.setTypeface(latoRegular);

        Button lieblingeButton = (Button) result.findViewById(R.id.about_lieblinge_button);
        lieblingeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same pattern as the first credits block, using its own URL resource.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_website_url_lieblinge)));

                startActivity(browserIntent);
            }
        });

        // inflate was called with attachToRoot false, so the fragment framework adds this view to
        // the container itself.
        return result;
    }
}
