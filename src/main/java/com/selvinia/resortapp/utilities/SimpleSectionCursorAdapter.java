/*
 * Interleaves section header rows into the rows of a cursor-backed list adapter, placing one
 * header just before the first row that carries each distinct title from the sectionizer.
 * findSections scans the delegate once and records each header's position in the combined list.
 * The counting, view, enabled, item and id methods map combined positions back to delegate rows
 * through getIndexForPosition. The title-to-position map and the two parallel lists are rebuilt
 * together at construction and on each notifyDataSetChanged call, and they also serve the
 * SectionIndexer methods.
 */
package com.selvinia.resortapp.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleSectionCursorAdapter extends BaseAdapter implements SectionIndexer {
    static final String TAG = "SimpleSectionAdapter";

    static final boolean DEBUG = false;

    private Context mContext;
    private CursorAdapter mListAdapter;
    /**
     * Maps each section title to its header's position in the combined list; insertion order
     * follows first appearance, so iteration runs in ascending position.
     */
    private LinkedHashMap<String, Integer> mSections;
    private int mSectionHeaderLayoutId;
    private int mSectionTitleTextViewId;
    private CursorSectionizer mSectionizer;

    /**
     * Holds the same entries as mSections, matched by index: section i has title
     * sectionTitles.get(i) and header position sectionPositions.get(i).
     */
    private ArrayList<String> sectionTitles;
    private ArrayList<Integer> sectionPositions;
    private Typeface sectionHeaderTypeface;

    /**
     * Headers take type 0, so getItemViewType shifts every delegate type up by one.
     */
    private final static int VIEW_TYPE_SECTION_HEADER = 0;

    public SimpleSectionCursorAdapter(
            Context context,
            CursorAdapter listAdapter,
            int sectionHeaderLayoutId,
            int sectionTitleTextViewId,
            CursorSectionizer sectionizer) {

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (listAdapter == null) {
            throw new IllegalArgumentException("listAdapter cannot be null.");
        }
        if (sectionizer == null) {
            throw new IllegalArgumentException("sectionizer cannot be null.");
        }

        // Inflates the header layout once up front, so a wrong title view id fails here rather
        // than at the TextView cast in getView.
        if (!isTextView(context, sectionHeaderLayoutId, sectionTitleTextViewId)) {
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
        sectionHeaderTypeface = Helper.latoRegularTypeface(mContext);
        // Runs last because it reads mListAdapter and mSectionizer and fills the collections
        // created just above.
        findSections();
    }

    private boolean isTextView(Context context, int viewId,
                               int textViewId) {
        View view = View.inflate(context, viewId, null);
        return view.findViewById(textViewId) instanceof TextView;
    }

    @Override
    public int getCount() {
        // For example, 50 delegate rows in 5 sections give 55 rows.
        return mListAdapter.getCount() + getSectionCount();
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        int typeView = getItemViewType(position);
        SectionHolder holder = null;
        // A recycled header view is read through the SectionHolder tag set when it was first
        // inflated, which relies on the list passing back only views of the same type.
        if (typeView == VIEW_TYPE_SECTION_HEADER) {
            if (convertView == null) {
                convertView = View.inflate(mContext, mSectionHeaderLayoutId, null);
                holder = new SectionHolder();
                holder.titleTextView = (TextView) convertView.findViewById(mSectionTitleTextViewId);

                // set header typeface
                holder.titleTextView.setTypeface(sectionHeaderTypeface);

                convertView.setTag(holder);
            } else {
                holder = (SectionHolder) convertView.getTag();
            }
        } else {
            // On this path holder stays null, so the title step below is skipped.
            convertView = mListAdapter.getView(getIndexForPosition(position), convertView, parent);
        }

        if (holder != null) {
            // Set section title
            String sectionTitle = sectionTitleForPosition(position);
            holder.titleTextView.setText(sectionTitle);
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Any header makes this false, because isEnabled reports header rows as disabled.
        return mListAdapter.areAllItemsEnabled() && mSections.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        int index = getIndexForPosition(position);

        int viewType = 0;
        // Header positions are checked by a linear scan of the map values, once per call.
        if (mSections.values().contains(position)) {
            viewType = VIEW_TYPE_SECTION_HEADER;
        } else {
            // shift delegate view types by one to make room for the section header type
            viewType = mListAdapter.getItemViewType(index) + 1;
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return mListAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {

        boolean enabled = false;

        if (mSections.values().contains(position)) {
            enabled = false;
        } else {
            enabled = mListAdapter.isEnabled(getIndexForPosition(position));
        }

        return enabled;
    }

    @Override
    public Object getItem(int position) {
        return mListAdapter.getItem(getIndexForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return mListAdapter.getItemId(getIndexForPosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged();
        findSections();
        // The delegate is refreshed first so findSections sees its current rows, and only then are
        // observers of this adapter told to re-read.
        super.notifyDataSetChanged();
    }

    /**
     * Convert the given "cached" position, which includes space for section headers,
     * to the position in the delegate adapter. For example the underlying delegate
     * adapter might contain 50 entries grouped into 5 sections, then the
     * getCount method above will return 55 and the cached position might range from
     * 0 to 54.
     * <p>
     * This method calculates which position in the delegate
     * adapter corresponds to the given cached position.
     *
     * @param cachedPosition cached position of the underlying item in the delegate list adapter
     * @return position of the item in delegate adapter
     */
    public int getIndexForPosition(int cachedPosition) {
        // Counts the headers that sit strictly before the position. With headers at 0 and 4,
        // position 5 gives offset 2 and delegate index 3. Header position 4 itself gives offset 1
        // and index 3, the first row of its own section.
        int offset = 0;
        for (Map.Entry<String, Integer> entry : mSections.entrySet()) {
            if (entry.getValue() < cachedPosition) {
                offset++;
            }
        }

        return cachedPosition - offset;
    }

    private void findSections() {

        int count = mListAdapter.getCount();
        // Counts the headers placed so far, so a header added before row i lands at i + offset.
        // For titles A, A, B: header A at 0, rows at 1 and 2, header B at 3, row 2 at 4.
        int offset = 0;

        mSections.clear();
        sectionTitles.clear();
        sectionPositions.clear();

        for (int i = 0; i < count; i++) {

            // CursorAdapter.getItem returns its cursor moved to row i, which the sectionizer
            // reads.
            Cursor cursorItem = (Cursor) mListAdapter.getItem(i);
            String sectionTitle = mSectionizer.getSectionTitleForCursor(cursorItem);

            // A title that reappears after a different one gets no second header, so its later
            // rows fall under whatever header precedes them.
            if (!mSections.containsKey(sectionTitle)) {
                Integer cachedPosition = i + offset;
                mSections.put(sectionTitle, cachedPosition);
                sectionTitles.add(sectionTitle);
                sectionPositions.add(cachedPosition);
                offset++;
            }
        }
    }

    private int getSectionCount() {
        return mSections.size();
    }

    private String sectionTitleForPosition(int position) {

        String sectionTitle = null;

        for (Map.Entry<String, Integer> entry : mSections.entrySet()) {
            // The Integer value unboxes, so the comparison is by value. The result stays null for
            // positions that are not headers.
            if (entry.getValue() == position) {
                sectionTitle = entry.getKey();
                break;
            }
        }

        return sectionTitle;
    }

    @Override
    public int getPositionForSection(int section) {

        // Section indexes past the end are clamped to the last section.
        if (section >= sectionPositions.size()) {
            section = sectionPositions.size() - 1;
        }

        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Walks the header positions in ascending order. With headers at 0 and 3, position 2 gives
        // section 0 and any position from 3 on gives section 1. With no sections, the result is 0.
        for (int i = 0; i < sectionPositions.size(); i++) {
            int startPosition = sectionPositions.get(i);

            int endPosition;

            if (i >= sectionPositions.size() - 1) {
                // last section covers all remaining positions
                return i;
            } else {
                endPosition = sectionPositions.get(i + 1);
            }

            if (position >= startPosition && position < endPosition) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    /**
     * Cached in the header view's tag, so the title TextView is found only once per inflated
     * header.
     */
    static class SectionHolder {
        public TextView titleTextView;
    }

}
