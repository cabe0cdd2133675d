package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.utilities.Helper;

/**
 * CustomCursorAdapter for the RecurringActivity-Date TableView Displays only one TextView per
 * Row, tappable Rows.
 */
public class RecurringActivityDateCursorAdapter extends CursorAdapter {

    private Typeface typeface;
    /**
     * bindView reads only display_date; activity_date is read by
     * RecurringActivityDateCursorSectionizer, so both must stay in the projection.
     */
    public final static String[] PROJECTION = { BaseColumns._ID, "activity_id", "display_date", "activity_date", "registration_closing_date", "recurring_activity_id", "delivering_activity_id" };


    /**
     * Default constructor Gets the font needed by this adapter
     *
     * @param context the context of this adapter
     * @param cursor  the cursor to bind this adapter to
     */
    public RecurringActivityDateCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        typeface = Helper.latoRegularTypeface(context);
    }

    /**
     * Populate the title TextView with the display date
     *
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     *      android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // display_date is shown as stored, with no formatting applied here.
        TextView titleTextView = (TextView)view.findViewById(R.id.recurring_activity_date_row_title_textview);

        // Extract properties from cursor

        titleTextView.setText(cursor.getString(cursor.getColumnIndex("display_date")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The font is set once when the row is inflated, not on every bind.
        View view = inflater.inflate(R.layout.recurring_activity_date_row, null);
        ((TextView)view.findViewById(R.id.recurring_activity_date_row_title_textview)).setTypeface(typeface);
        return view;
    }
}
