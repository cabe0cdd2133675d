/*
 * Base for screens that list the dates of one recurring activity in a sectioned list with a single
 * action button. onCreateView reads the activity id from arguments and wraps a
 * RecurringActivityDateCursorAdapter in a SimpleSectionCursorAdapter. The list is bound to the
 * wrapper. On each resume the loader restarts, queries the dates and swaps the cursor into the
 * inner adapter, then notifies the wrapper. Subclasses set the choice mode and button text after
 * calling onCreateView. They override the empty click handlers, which only act once the views and
 * adapters here exist.
 */
package com.selvinia.resortapp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.RecurringActivityDateCursorAdapter;
import com.selvinia.resortapp.adapters.RecurringActivityDateCursorSectionizer;
import com.selvinia.resortapp.models.RecurringActivityDate;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.selvinia.resortapp.utilities.SimpleSectionCursorAdapter;

/**
 * A {@link RecurringActivityDateFragment} displays all available dates for a {@link
 * com.selvinia.resortapp.models.RecurringActivity} in a sectioned list.
 */
public abstract class RecurringActivityDateFragment extends SelviniaBaseFragment
	implements
	LoaderManager.LoaderCallbacks<Cursor>,
	AdapterView.OnItemClickListener,
	Button.OnClickListener
{

    /**
     * Arguments key shared with the subclasses' newInstance methods.
     */
    protected static final String RECURRING_ACTIVITY_ID = "RECURRING_ACTIVITY_ID";

    /**
     * Stays null when no arguments were given, and is then passed unchanged into the date query.
     */
    protected Integer recurringActivityId;

    protected ListView listView;

    protected Button button;

    protected RecurringActivityDateCursorAdapter recurringActivityDateCursorAdapter;

    protected SimpleSectionCursorAdapter simpleSectionCursorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =
            inflater.inflate(R.layout.recurring_activity_date_fragment, container, false);
        // Subclasses use listView and button after super.onCreateView returns, so both must be
        // assigned here.
        listView = (ListView) v.findViewById(R.id.recurring_activity_date_fragment_listview);
        button = (Button) v.findViewById(R.id.recurring_activity_date_fragment_button);

        Bundle b = getArguments();
        if (b != null) {
            recurringActivityId = b.getInt(RECURRING_ACTIVITY_ID);
        }

        // update title
        getBaseActivity().setDetailFragmentTitle(getString(R.string.recurring_activity_date_fragment_title));

        // The inner adapter starts with no cursor. Rows come from the loader and section headers
        // come from RecurringActivityDateCursorSectionizer.
        recurringActivityDateCursorAdapter = new RecurringActivityDateCursorAdapter(getActivity(), null);
        simpleSectionCursorAdapter = new SimpleSectionCursorAdapter(getActivity(), recurringActivityDateCursorAdapter,
            R.layout.section_header, R.id.section_header_textview, new RecurringActivityDateCursorSectionizer());
        listView.setAdapter(simpleSectionCursorAdapter);
        // This class's onItemClick and onClick do nothing; subclasses override onClick to act on
        // the checked row.
        listView.setOnItemClickListener(this);

        button.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }

    public void updateContent() {
        // Restarting rather than initializing re-runs the query on every resume so the list is
        // fresh.
        getLoaderManager().restartLoader(getUniqueIntegerIdentifier(), null, this);
    }

    /***************************************************************
     ***************** <LoaderManager Callback Methodes> ***********
     ***************************************************************/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only this fragment's loader id gets a loader; any other id gets null.
        if (id == getUniqueIntegerIdentifier()) {
            ContentQuerySettings settings =
                RecurringActivityDate.getRecurringActivityDateContentQuerySettings(getActivity(), getDatabaseHelper(),
                    recurringActivityId);

            return new CursorLoader(getActivity(), settings.uri, settings.projection, settings.selection,
                    settings.selectionArgs, settings.sortOrder);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // The list is bound to the section wrapper, not the inner adapter, so the wrapper is
            // notified after the cursor changes.
            recurringActivityDateCursorAdapter.swapCursor(data);
            simpleSectionCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getUniqueIntegerIdentifier()) {
            // Drops the cursor reference when the loader resets and notifies the wrapper the same
            // way as on load.
            recurringActivityDateCursorAdapter.swapCursor(null);
            simpleSectionCursorAdapter.notifyDataSetChanged();
        }
    }

    /***************************************************************
     ***************** </LoaderManager Callback Methodes> ***********
     ***************************************************************/

    /***************************************************************
     *************** <AdapterView.OnItemClickListener> *************
     ***************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /***************************************************************
     ************** </AdapterView.OnItemClickListener> *************
     ***************************************************************/

    /***************************************************************
     ***************** <View.OnClickListener> **********************
     ***************************************************************/

    @Override
    public void onClick(View v) {
    }

    /***************************************************************
     ***************** </View.OnClickListener> *********************
     ***************************************************************/

}
