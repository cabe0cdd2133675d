package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Country;
import com.selvinia.resortapp.utilities.Helper;

import java.util.ArrayList;

/**
 * ArrayAdapter for the Country Spinner
 * Sets the country titles in the Spinner (the dropdown)
 */
public class ResortCountryAdapter extends ArrayAdapter<Country> {

    private LayoutInflater layoutInflater;
    private Context context;
    public ArrayList<Country> countries;


    /**
     * Default constructor.
     * Get a layoutinflater to create the country views in the spinner
     * @param context the context of this adapter
     * @param dbHelper the database helper
     * @param countries the countries, reachable from this spinner
     */
    public ResortCountryAdapter(Context context, DatabaseHelper dbHelper, ArrayList<Country> countries) {
        // The resource id is 0 because getView inflates country_row itself.
        super(context, 0, countries);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.countries = countries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view holder is created only for a new view; recycled views reuse the cached TextView
        // from their tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.country_row, null);

            holder.titleTextView = (TextView)convertView.findViewById(R.id.country_row_title_textview);
            // The typeface is set only once, when the row is first created.
            holder.titleTextView.setTypeface(Helper.latoRegularTypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Country country = countries.get(position);
        // A country whose code equals all_countries_code is the "all countries" entry and shows
        // the spinner title instead of its name.
        if (country.code.equals(context.getString(R.string.all_countries_code))) {
            holder.titleTextView.setText(context.getString(R.string.all_countries_spinner_title));
        } else {
            holder.titleTextView.setText(country.name);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView titleTextView;
    }

    static class DropDownViewHolder {
        CheckedTextView titleTextView;
    }
}
