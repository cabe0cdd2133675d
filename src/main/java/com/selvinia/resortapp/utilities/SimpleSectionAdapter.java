/*
 * Wraps another BaseAdapter and inserts a header row before the first item of each section, where
 * a Sectionizer names the section of every wrapped item. findSections computes each header's list
 * position, shifted by the headers placed before it, and getIndexForPosition maps a list position
 * back to a wrapped index by subtracting the headers above it. Header rows have their own view
 * type 0 and are disabled, while item rows take their views, ids and enabled state from the
 * wrapped adapter. notifyDataSetChanged recomputes the headers, so data changes must go through
 * it.
 */
package com.selvinia.resortapp.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleSectionAdapter<T> extends BaseAdapter implements SectionIndexer
{
    /**
     * Header rows use type 0, so the wrapped adapter's view types are shifted up by one.
     */
    private static final int VIEW_TYPE_SECTION_HEADER = 0;
    private BaseAdapter mListAdapter;
    private Context mContext;
    private Sectionizer<T> mSectionizer;

    private int mSectionHeaderLayoutId;
    private int mSectionTitleTextViewId;
    /**
     * Maps each title to its header's list position in first-seen order; sectionTitles and
     * sectionPositions hold the same data as parallel lists indexed by section number.
     */
    private LinkedHashMap<String, Integer> mSections;
    private ArrayList<String> sectionTitles;
    private ArrayList<Integer> sectionPositions;

    static final String TAG = "SimpleSectionAdapter";
    static final boolean DEBUG = false;


    /**
     * Rejects null arguments, inflates the header layout once to check that the title id names a
     * TextView, then builds the sections from the wrapped adapter's current data.
     */
    public SimpleSectionAdapter(Context context, BaseAdapter listAdapter, int sectionHeaderLayoutId, 
        int sectionTitleTextViewId, Sectionizer<T> sectionizer) 
    {

        if (context == null)
        {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (listAdapter == null)
        {
            throw new IllegalArgumentException("listAdapter cannot be null.");
        }
        if (sectionizer == null)
        {
            throw new IllegalArgumentException("sectionizer cannot be null.");
        }
        if (!isTextView(context, sectionHeaderLayoutId, sectionTitleTextViewId))
        {
            throw new IllegalArgumentException("sectionTitleTextViewId should be a TextView.");
        }

        mContext = context;
        mListAdapter = listAdapter;
        mSectionHeaderLayoutId = sectionHeaderLayoutId;
        mSectionTitleTextViewId = sectionTitleTextViewId;
        mSectionizer = sectionizer;
        mSections = new LinkedHashMap<String, Integer>();
        sectionTitles = new ArrayList<String>();
        sectionPositions = new ArrayList<Integer>();

        findSections();
    }

    private boolean isTextView(Context context, int sectionHeaderLayoutId, int sectionTitleTextViewId)
    {
        View view = View.inflate(context, sectionHeaderLayoutId, null);
        return view.findViewById(sectionTitleTextViewId) instanceof TextView;
    }

    @Override
    public int getCount()
    {
        // Each section adds one header row, so 3 items in 2 sections give 5 rows.
        return mListAdapter.getCount() + getSectionCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        int itemViewType = getItemViewType(position);

        if (itemViewType == VIEW_TYPE_SECTION_HEADER) 
        {
            SectionHolder holder = null;
            // A recycled header view carries the SectionHolder tag set below, so the title view is
            // looked up once per inflated header.
            if (convertView == null) 
            {
                convertView = View.inflate(mContext, mSectionHeaderLayoutId, null);

                holder = new SectionHolder();
                holder.titleTextView = (TextView)convertView.findViewById(mSectionTitleTextViewId);

                convertView.setTag(holder);
            } 
            else 
            {
                holder = (SectionHolder)convertView.getTag();
            }

            if (holder != null)
            {
                String title = sectionTitleForPosition(position);
                holder.titleTextView.setText(title);
            }
        } 
        else 
        {
            int index = getIndexForPosition(position);
            convertView = mListAdapter.getView(index, convertView, parent);
        }
        return convertView;
    }


    @Override
    public boolean areAllItemsEnabled()
    {
        // Header rows are disabled, so every row is enabled only when there are no sections and
        // the wrapped adapter reports all items enabled.
        return mListAdapter.areAllItemsEnabled() && mSections.size() == 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        int index = getIndexForPosition(position);
        return  mSections.values().contains(position) ? VIEW_TYPE_SECTION_HEADER : mListAdapter.getItemViewType(index) + 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return mListAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return !mSections.values().contains(position) && mListAdapter.isEnabled(getIndexForPosition(position));
    }

    @Override
    public Object getItem(int position)
    {
        return mListAdapter.getItem(getIndexForPosition(position));
    }

    @Override
    public long getItemId(int position)
    {
        return mListAdapter.getItemId(getIndexForPosition(position));
    }

    @Override
    public void notifyDataSetChanged()
    {
        mListAdapter.notifyDataSetChanged();
        findSections();
        // Sections are recomputed before observers are notified, so rows rebuilt in response see
        // positions that match the new data.
        super.notifyDataSetChanged();
    }

    /**
     * Subtracts the number of headers placed before position. With titles A, A, B the headers sit
     * at 0 and 3, so position 4 has two headers before it and maps to wrapped index 2, and
     * position 1 maps to 0.
     */
    public int getIndexForPosition(int position) {
        int offset = 0;
        for (Map.Entry<String, Integer> entry : mSections.entrySet()) {

            // number of sections before the position
            if (entry.getValue() < position) offset++;
        }
        return position - offset;
    }

    /**
     * A header is added only the first time a title appears, so items whose title was seen earlier
     * get no new header; headers group items only when the wrapped adapter keeps equal titles next
     * to each other.
     */
    private void findSections() 
    {
        int count = mListAdapter.getCount();
        String currentSectionTitle;
        Integer currentPosition;
        int offset = 0;

        mSections.clear();
        sectionTitles.clear();
        sectionPositions.clear();

        for (int i = 0; i < count; i++) {

            // object at the current position
            T object = (T)mListAdapter.getItem(i);

            currentSectionTitle = mSectionizer.getSectionTitleForItem(object);
            if (!mSections.containsKey(currentSectionTitle))
            {
                // The header goes at the item index plus the headers already added, for example i
                // = 2 with one earlier header gives position 3.
                currentPosition = i + offset;
                mSections.put(currentSectionTitle, currentPosition);
                sectionTitles.add(currentSectionTitle);
                sectionPositions.add(currentPosition);
                offset += 1;
            }
        }
    }

    private int getSectionCount()
    {
        return mSections.size();
    }

    /**
     * Linear search returning the title of the header at position, or null when no header sits
     * there.
     */
    private String sectionTitleForPosition(int position)
    {
        for (Map.Entry<String, Integer> entry : mSections.entrySet()) 
        {
            if (entry.getValue() == position) {
                return entry.getKey();
            }
        }
        return null;
    }

    static class SectionHolder 
    {
        public TextView titleTextView;
    }

    /**
     * Indexes past the end are clamped to the last section; with no sections this reads index -1
     * and throws.
     */
    @Override
    public int getPositionForSection(int sectionIndex)
    {
        if (sectionIndex >= sectionPositions.size())
        {
            // maybe it is an index out of ListView range (= partitation.size)
            sectionIndex = sectionPositions.size() - 1;
        }
        return sectionPositions.get(sectionIndex);
    }

    /**
     * Returns the section whose range from its header up to the next header holds position; the
     * last section takes every position not matched earlier, and 0 is returned when there are no
     * sections. With headers at 0 and 3, position 2 gives 0 and position 4 gives 1.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        int currentSectionPosition, nextSectionPosition;

        for (int sectionPositionIndex = 0; sectionPositionIndex < sectionPositions.size(); sectionPositionIndex++)
        {
            currentSectionPosition = sectionPositions.get(sectionPositionIndex);

            if (sectionPositionIndex >= sectionPositions.size()-1)
            {
                return sectionPositionIndex;
            }

            nextSectionPosition = sectionPositions.get(sectionPositionIndex+1);

            // check if position is between currentPosition and nextPosition values
            if (position >= currentSectionPosition && position < nextSectionPosition)
            {
                return sectionPositionIndex;
            }
        }

        return 0;
    }


    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }
}
