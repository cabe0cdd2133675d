/*
 * Joins two section adapters into one list, with every special row first and then every regular
 * row. Each position-based method checks whether the position falls within the special adapter's
 * count. If it does, the position is forwarded unchanged; if not, that count is subtracted and the
 * rest goes to the regular adapter. Sections are joined in the same order and offset by the number
 * of special sections, so fast scrolling covers both parts.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.selvinia.resortapp.utilities.SimpleSectionCursorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelviniaActivityListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;

    private SimpleSectionCursorAdapter specialActivitiesCursorAdapter;
    private SimpleSectionCursorAdapter activitiesCursorAdapter;

    /**
     * All three arguments are required; a null throws at once rather than failing later inside a
     * list call.
     */
    public SelviniaActivityListAdapter(Context context, SimpleSectionCursorAdapter specialActivitiesCursorAdapter, SimpleSectionCursorAdapter activitiesCursorAdapter){
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (specialActivitiesCursorAdapter == null) {
            throw new IllegalArgumentException("specialActivitiesCursorAdapter cannot be null.");
        }
        if (activitiesCursorAdapter == null) {
            throw new IllegalArgumentException("activitiesCursorAdapter cannot be null.");
        }

        this.context = context;
        this.specialActivitiesCursorAdapter = specialActivitiesCursorAdapter;
        this.activitiesCursorAdapter = activitiesCursorAdapter;
    }

    @Override
    public int getCount() {
        // The total is the sum of both counts; for example, 3 special rows and 10 regular rows
        // give 13.
        return specialActivitiesCursorAdapter.getCount() + activitiesCursorAdapter.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 3 special rows, positions 0 to 2 go to the special adapter, and position 5 becomes
        // position 2 in the regular one.
        if(specialActivitiesCursorAdapter.getCount()>0) {
            if(specialActivitiesCursorAdapter.getCount() > position) {
                return specialActivitiesCursorAdapter.getView(position, convertView, parent);
            }else{
                return activitiesCursorAdapter.getView(position - specialActivitiesCursorAdapter.getCount(), convertView, parent);
            }
        }else{
            return activitiesCursorAdapter.getView(position, convertView, parent);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so the wrapped adapters
        // decide which rows can be clicked.
        return false;
    }


    @Override
    public boolean isEnabled(int position) {
        if(specialActivitiesCursorAdapter.getCount()>0) {
            if(specialActivitiesCursorAdapter.getCount() > position) {
                return specialActivitiesCursorAdapter.isEnabled(position);
            }else{
                return activitiesCursorAdapter.isEnabled(position - specialActivitiesCursorAdapter.getCount());
            }
        }else{
            return activitiesCursorAdapter.isEnabled(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(specialActivitiesCursorAdapter.getCount()>0) {
            if(specialActivitiesCursorAdapter.getCount() > position) {
                    return specialActivitiesCursorAdapter.getItemViewType(position);
                }
            else{
                    // View type numbers pass through unchanged, so both wrapped adapters must use
                    // the same numbering.
                    return activitiesCursorAdapter.getItemViewType(position - specialActivitiesCursorAdapter.getCount());
            }
        }else{
            return activitiesCursorAdapter.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Only the special adapter's count is reported, so every type the regular adapter returns
        // must still be below this number.
        return specialActivitiesCursorAdapter.getViewTypeCount();
    }

    @Override
    public Object getItem(int position) {
        if(specialActivitiesCursorAdapter.getCount()>0) {
            if(specialActivitiesCursorAdapter.getCount() > position) {
                return specialActivitiesCursorAdapter.getItem(position);
            }else{
                return activitiesCursorAdapter.getItem(position - specialActivitiesCursorAdapter.getCount());
            }
        }else{
            return activitiesCursorAdapter.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if(specialActivitiesCursorAdapter.getCount()>0) {
            if(specialActivitiesCursorAdapter.getCount() > position) {
                return specialActivitiesCursorAdapter.getItemId(position);
            }else{
                // The id comes straight from the regular adapter, at the shifted position.
                return activitiesCursorAdapter.getItemId(position - specialActivitiesCursorAdapter.getCount());
            }
        }else{
            return activitiesCursorAdapter.getItemId(position);
        }

    }

    /*
     * Forwards the change notification to both wrapped adapters.
     */
    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapters are notified before this adapter's own observers, so the list
        // re-reads rows only after both sources have updated.
        specialActivitiesCursorAdapter.notifyDataSetChanged();
        activitiesCursorAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }


    @Override
    public int getPositionForSection(int section) {
        // Section indexes past the special sections are shifted by the number of special sections,
        // matching the order in which getSections joins them, and their positions by the special
        // row count, matching getView.
        if(specialActivitiesCursorAdapter.getSections().length>0) {
            // With 1 special section and 4 special rows, section 2 becomes section 1 of the
            // regular adapter, and its position is 4 plus that adapter's answer.
            if(specialActivitiesCursorAdapter.getSections().length>section) {
                return specialActivitiesCursorAdapter.getPositionForSection(section);
            }else{
                return specialActivitiesCursorAdapter.getCount() + activitiesCursorAdapter.getPositionForSection(section - specialActivitiesCursorAdapter.getSections().length);
            }
        }else{
            return activitiesCursorAdapter.getPositionForSection(section);
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // With 4 special rows and 1 special section, position 6 becomes position 2 of the regular
        // adapter, and the result is 1 plus that adapter's section.
        if(specialActivitiesCursorAdapter.getCount()>0) {
            if(specialActivitiesCursorAdapter.getCount() > position) {
                return specialActivitiesCursorAdapter.getSectionForPosition(position);
            }else{
                return specialActivitiesCursorAdapter.getSections().length + activitiesCursorAdapter.getSectionForPosition(position - specialActivitiesCursorAdapter.getCount());
            }
        }else{
            return activitiesCursorAdapter.getSectionForPosition(position);
        }

    }

    @Override
    public Object[] getSections() {
        // Special sections come first, so their indexes stay unchanged, and the regular ones
        // follow at the offset the two methods above assume.
        Object[] special = specialActivitiesCursorAdapter.getSections();
        Object[] others = activitiesCursorAdapter.getSections();
        List<Object> allSections = new ArrayList<Object>();
        allSections.addAll(Arrays.asList(special));
        allSections.addAll(Arrays.asList(others));
        return allSections.toArray();
    }

}
