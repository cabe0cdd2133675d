/*
 * Binds each cursor row's name column into the platform multiple-choice row, setting the typeface
 * from Helper.latoRegularTypeface once on each newly inflated row.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selvinia.resortapp.utilities.Helper;

/**
 * Resort names for the multiple-choice list of SpecialActivityNotificationsFragment. The rows are
 * checkable; the ListView keeps which ones are checked.
 */
public class ResortSpecialActivityNotificationsAdapter extends CursorAdapter {

    private Typeface typeface;

    /**
     * Cursors given to this adapter must hold these columns; CursorAdapter requires the _id column
     * and bindView reads name.
     */
    public static final String[] PROJECTION = { "_id", "name" };

    public ResortSpecialActivityNotificationsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        typeface = Helper.latoRegularTypeface(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView)view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // In this platform layout text1 is a CheckedTextView, so the check mark follows the
        // ListView's choice state without code here.
        View view = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        ((TextView)view.findViewById(android.R.id.text1)).setTypeface(typeface);
        return view;
    }
}
