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
 * CustomCursorAdapter for the FAQ category TableView. Displays the category name, one TextView
 * per row; the A-Z sections come from FaqCategoryCursorSectionizer.
 */
public class FaqCategoryCursorAdapter extends CursorAdapter {

    private Typeface typeface;
    /**
     * normalized_name is read by FaqCategoryCursorSectionizer; _ID is the string compound id that
     * FaqMasterFragment passes on.
     */
    public final static String[] PROJECTION = { BaseColumns._ID, "name", "normalized_name" };

    public FaqCategoryCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        typeface = Helper.latoRegularTypeface(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView titleTextView = (TextView)view.findViewById(R.id.faq_category_row_title_textview);
        titleTextView.setText(cursor.getString(cursor.getColumnIndex("name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.faq_category_row, parent, false);
        ((TextView)view.findViewById(R.id.faq_category_row_title_textview)).setTypeface(typeface);
        return view;
    }

    @Override
    public int getCount() {
        // Report an empty list while there is no cursor
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }
}
