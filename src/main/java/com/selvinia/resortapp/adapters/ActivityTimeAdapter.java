/*
 * Shows the date filter choices, one text row for each DateFilterItem, and reuses row views
 * through a ViewHolder kept in each row's tag.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.DateFilterItem;
import com.selvinia.resortapp.utilities.Helper;

import java.util.ArrayList;

public class ActivityTimeAdapter extends ArrayAdapter<DateFilterItem> {
    private LayoutInflater layoutInflater;
    public ArrayList<DateFilterItem> dateFilterItems;
    private Context context;

    /**
     * Stored as the row's tag so that a recycled row finds its TextView without another
     * findViewById.
     */
    static class ViewHolder {
        TextView titleTextView;
    }

    public ActivityTimeAdapter(Context context,
                               DatabaseHelper databaseHelper,
                               ArrayList<DateFilterItem> dateFilterItems) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default view.
        super(context, 0, dateFilterItems);
        layoutInflater=LayoutInflater.from(context);
        this.context=context;
        this.dateFilterItems=dateFilterItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.activity_time_row, null);
            holder.titleTextView=(TextView)convertView.findViewById(R.id.activity_time_row_title_textview);
            // The typeface is applied only when the row is first inflated; a recycled row already
            // carries it.
            holder.titleTextView.setTypeface(Helper.latoRegularTypeface(context));
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }

        // Setup the common display bits
        DateFilterItem dateFilterItem=dateFilterItems.get(position);
        // The ALL filter shows a fixed localized label instead of the item's own title; every
        // other type shows dateFilterItem.title.
        if(dateFilterItem.dateFilterType == Commons.DateFilterType.DATE_FILTER_TYPE_ALL) {
            holder.titleTextView.setText(context.getString(R.string.notimeperiod_spinner_title));
        }
        else {
            holder.titleTextView.setText(dateFilterItem.title);
        }

        return convertView;
    }
}
