/*
 * Lets the user choose which resorts send special activity notifications, using a checkable list
 * of resorts. A CursorLoader queries ResortContract.CONTENT_URI sorted by name and hands the
 * cursor to the adapter. After each load and on every resume, updateContent checks the rows whose
 * ids are stored through SettingsManager, plus the resort passed to newInstance. The OK button
 * turns the checked positions back into ids, replaces the stored list, starts
 * RegistrationIntentService and closes the activity, while Cancel only closes it. The listView and
 * adapter fields are shared by all of these steps, so onCreateView must run before any loader
 * callback or click.
 */
package com.selvinia.resortapp.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.activities.SelviniaBaseActivity;
import com.selvinia.resortapp.adapters.ResortSpecialActivityNotificationsAdapter;
import com.selvinia.resortapp.models.ResortContract;
import com.selvinia.resortapp.services.RegistrationIntentService;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;

import java.util.ArrayList;

public class SpecialActivityNotificationsFragment extends SelviniaBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle key for the resort id that starts checked and scrolled into view.
     */
    private static final String RESORT_ID = "RESORT_ID";

    private ListView listView;
    private Integer resortId;
    private ResortSpecialActivityNotificationsAdapter resortSpecialActivityNotificationsAdapter;

    /**
     * When resortId is null, no arguments are set, so only the stored ids end up checked.
     */
    public static SpecialActivityNotificationsFragment newInstance(Integer resortId) {
        SpecialActivityNotificationsFragment specialActivityNotificationsFragment = new SpecialActivityNotificationsFragment();

        if (resortId != null) {
            Bundle args = new Bundle();
            args.putInt(RESORT_ID, resortId);
            specialActivityNotificationsFragment.setArguments(args);
        }

        return specialActivityNotificationsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.special_activity_notifications_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.special_activity_notifications_fragment_listview);

        screenName = getString(R.string.screen_name_special_activity_notification_settings);

        // Uses exact class equality, so subclasses of SelviniaBaseActivity keep their detail title.
        if (getActivity().getClass().equals(SelviniaBaseActivity.class)) {
            SelviniaBaseActivity baseActivity = getBaseActivity();
            baseActivity.setDetailFragmentTitle("");
        }

        Bundle args = getArguments();

        if (args != null) {
            // Arguments exist only when newInstance received an id, so getInt never falls back to
            // its default of zero here.
            resortId = args.getInt(RESORT_ID);
        }

        // Created without a cursor, so getCount is zero and updateContent does nothing until
        // onLoadFinished swaps in the query result.
        resortSpecialActivityNotificationsAdapter = new ResortSpecialActivityNotificationsAdapter(getActivity(), null);
        listView.setAdapter(resortSpecialActivityNotificationsAdapter);
        // Each loader callback compares against this same id, so callbacks for other loaders are
        // ignored.
        getLoaderManager().initLoader(getUniqueIntegerIdentifier(), null, this);

        TextView textView = (TextView) v.findViewById(R.id.special_activity_notifications_fragment_textview);
        textView.setText(getString(R.string.special_activity_notifications_fragment_description));
        textView.setTypeface(Helper.latoRegularTypeface(getActivity()));

        Button cancelButton = (Button) v.findViewById(R.id.special_activity_notifications_fragment_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Button okButton = (Button) v.findViewById(R.id.special_activity_notifications_fragment_ok_button);
        okButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateContent();
    }

    /**
     * Only ever checks rows and never unchecks them, so rows the user checked stay checked.
     * Example: resortId 5, stored ids [2, 7], rows with ids 2, 5 and 9 give checks at positions 0
     * and 1, and the list scrolls to position 1.
     */
    public void updateContent() {
        ArrayList<Integer> resortIds = SettingsManager.getGcmResortIds(getActivity());

        for (int i = 0; i < resortSpecialActivityNotificationsAdapter.getCount(); i++) {
            Cursor cursor = (Cursor) resortSpecialActivityNotificationsAdapter.getItem(i);
            Integer listItemResortId = cursor.getInt(cursor.getColumnIndex("_id"));

            // Integer.equals with a null resortId is false, so without an argument only stored ids
            // count. A null stored list skips that second test.
            if (listItemResortId.equals(resortId) || (resortIds != null && resortIds.contains(listItemResortId))) {
                if (listItemResortId.equals(resortId)) {
                    listView.setSelection(i);
                }
                listView.setItemChecked(i, true);
            }
        }
    }

    /**
     * Only the OK button uses this listener. The stored list is replaced rather than merged, so an
     * unchecked row drops out, and checking nothing stores an empty list.
     */
    @Override
    public void onClick(View v) {
        ArrayList<Integer> resortIds = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        for (int i = 0; i < resortSpecialActivityNotificationsAdapter.getCount(); i++) {
            if (checked.get(i)) {
                Cursor cursor = (Cursor) resortSpecialActivityNotificationsAdapter.getItem(i);
                resortIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
            }
        }

        SettingsManager.setGcmResortIds(getActivity(), resortIds);

        // Started only after the new ids have been stored.
        Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
        getActivity().startService(intent);

        getActivity().finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;

        if (id == getUniqueIntegerIdentifier()) {
            ContentQuerySettings contentQuerySettings = new ContentQuerySettings();
            contentQuerySettings.uri = ResortContract.CONTENT_URI;
            contentQuerySettings.projection = ResortSpecialActivityNotificationsAdapter.PROJECTION;
            contentQuerySettings.sortOrder = "name";
            contentQuerySettings.filterIsActive = false;

            return new CursorLoader(getActivity(), contentQuerySettings.uri, contentQuerySettings.projection, contentQuerySettings.selection,
                    contentQuerySettings.selectionArgs, contentQuerySettings.sortOrder);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            resortSpecialActivityNotificationsAdapter.swapCursor(cursor);
            updateContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // With no cursor the count is zero, so the following updateContent loops over nothing.
            resortSpecialActivityNotificationsAdapter.swapCursor(null);
            updateContent();
        }
    }
}
