/*
 * Renders settings items as rows of four kinds: content, section header, separator and plain
 * setting. Each item's row type picks the layout, and its action type decides whether the row can
 * be tapped. getView inflates a layout only when no recycled view is given, caching its text view
 * in a ViewHolder kept as the tag, then sets the title for every kind except separators.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsItem;

import java.util.ArrayList;

public class SettingsArrayAdapter extends ArrayAdapter<SettingsItem> {
    /**
     * Also passed to the superclass, so ArrayAdapter and this field hold the same list; edits
     * through either show in both after notifyDataSetChanged.
     */
    public ArrayList<SettingsItem> settingItems;
    private LayoutInflater layoutInflater;
    private Context context;

    private Typeface typeface;
    private Typeface boldTypeface;

    public SettingsArrayAdapter(Context context, ArrayList<SettingsItem> settingItems) {
        // Resource id 0 is never used, because getView builds every row itself.
        super(context, 0, settingItems);

        this.layoutInflater = LayoutInflater.from(context);
        this.settingItems = settingItems;
        this.context = context;

        typeface = Helper.latoRegularTypeface(context);
        boldTypeface = Helper.latoBoldTypeface(this.context);
    }

    public ArrayList<SettingsItem> getAllItems() {
        return settingItems;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per SettingsRowType constant, matching the ordinals from getItemViewType,
        // so the list only recycles a view into a row of the same type.
        return Commons.SettingsRowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return settingItems.get(position).settingsRowType.ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows without an action type cannot be tapped or selected.
        return settingItems.get(position).settingsActionType != null;
    }

    static class ViewHolder {
        TextView titleTextView;
        CheckedTextView checkedTitleTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView = convertView;
        int type = getItemViewType(position);

        // Maps the ordinal back to its constant for both switches below.
        Commons.SettingsRowType rowType = Commons.SettingsRowType.values()[type];

        // reuse view
        if (rowView == null) {
            viewHolder = new ViewHolder();

            // build cellView
            switch (rowType) {
                case SETTINGS_ROW_TYPE_CONTENT:
                    rowView = layoutInflater.inflate(R.layout.setting_content_row, null);
                    viewHolder.checkedTitleTextView = (CheckedTextView) rowView.findViewById(R.id.setting_content_row_title_textview);
                    viewHolder.checkedTitleTextView.setTypeface(typeface);
                    break;

                case SETTINGS_ROW_TYPE_SECTION:
                    rowView = layoutInflater.inflate(R.layout.setting_section_row, null);
                    viewHolder.titleTextView = (TextView) rowView.findViewById(R.id.setting_section_row_title_textview);
                    viewHolder.titleTextView.setTypeface(boldTypeface);
                    break;

                case SETTINGS_ROW_TYPE_SEPERATOR:
                    // Separator rows only need the layout; their holder stays empty but is still
                    // stored as the tag.
                    rowView = layoutInflater.inflate(R.layout.setting_seperator_row, null);
                    break;

                default:
                    rowView = layoutInflater.inflate(R.layout.setting_row, null);
                    viewHolder.checkedTitleTextView = (CheckedTextView) rowView.findViewById(R.id.setting_row_title_textview);
                    viewHolder.checkedTitleTextView.setTypeface(typeface);
                    break;
            }
            rowView.setTag(viewHolder);
        } else {
            // The recycled view was built for this same row type, so the holder fields used below
            // were set when it was inflated.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final SettingsItem cachedSetting = settingItems.get(position);

        switch (rowType) {
            case SETTINGS_ROW_TYPE_CONTENT:
                viewHolder.checkedTitleTextView.setText(cachedSetting.title);
                break;

            case SETTINGS_ROW_TYPE_SECTION:
                viewHolder.titleTextView.setText(cachedSetting.title);
                break;
            case SETTINGS_ROW_TYPE_SEPERATOR:
                // nothing to do here
                break;
            default:
                viewHolder.checkedTitleTextView.setText(cachedSetting.title);
                break;

        }

        return rowView;
    }
}
