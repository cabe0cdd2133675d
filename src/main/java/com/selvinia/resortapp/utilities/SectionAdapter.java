package com.selvinia.resortapp.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

//-----------------------------------------------------------------------------
//SectionAdapter.java
//
/**
* an data adapter for working with section data<BR>
* should be subclassed and specific ViewHolder method overwritten 
* to represent the diffrent Data elements (not section headers)<BR>
* see also: Sectionizer<BR>
* see also: SectionAdapterItem
*/
public class SectionAdapter<T> extends ArrayAdapter<SectionAdapterItem> implements SectionIndexer
{
    private int sectionRowResourceId;
    private int textViewResourceId;
    private ArrayList<SectionAdapterItem> sections;
    private Sectionizer<T> sectionizer;

    protected Context context;
    protected LayoutInflater layoutInflater;


    /**
        constructor<br>
        @param context
            Android context
        @param sectionRowResourceId
            XML resource for the Section headers (gap containing no data)
        @param textViewResourceId
            ID of the <I>TextView<I> used in the XML resource for the <I>SectionAdapterItemType</I>.<I>SECTION_ADAPTER_ITEM_TYPE_SECTION</I>
        @param sectionizer
            Sectionizer to define the grouping of the different item 
        @param objects
            Array of items represented by this adapter
     */
    public SectionAdapter(
        Context                 context, 
        int                     sectionRowResourceId,
        int                     textViewResourceId,
        Sectionizer<T>          sectionizer,
        ArrayList<T>            objects)
    {
        // No layout resource is passed. getView is overridden, so ArrayAdapter never inflates rows
        // itself.
        super(context, 0);

        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.sectionRowResourceId = sectionRowResourceId;
        this.textViewResourceId = textViewResourceId;
        this.sectionizer = sectionizer;
        sections = new ArrayList<SectionAdapterItem>();

        createItems(objects);
    }

    /**
     * Flattens objects into one list of header and data rows, with a header before the first
     * object of each new title. Example: titles A, A, B give header A at 0, data at 1 and 2,
     * header B at 3, data at 4.
     */
    private void createItems(ArrayList<T> objects)
    {
        int objectCount, currentPosition;
        String currentSectionTitle;
        T object;
        SectionAdapterItem currentSectionAdapterItem;
        ArrayList<SectionAdapterItem> currentSectionItems, items;
        ArrayList<String> existingSections;

        // Both lists are rebuilt from scratch, so calling this again replaces all earlier content.
        clear();
        sections.clear();

        objectCount = objects.size();
        currentPosition = 0;
        items = new ArrayList<SectionAdapterItem>();
        currentSectionItems = new ArrayList<SectionAdapterItem>();
        existingSections = new ArrayList<String>();

        // build list
        for (int positionIndex = 0; positionIndex < objectCount; positionIndex++)
        {
            object = objects.get(positionIndex);

            currentSectionTitle = sectionizer.getSectionTitleForItem(object);
            // A title seen earlier gets no second header, so objects with the same title should be
            // adjacent in the input.
            if (!existingSections.contains(currentSectionTitle))
            {
                // add new section
                currentSectionAdapterItem = new SectionAdapterItem(SectionAdapterItem.SectionAdapterItemType.SECTION_ADAPTER_ITEM_TYPE_SECTION, null, 
                    currentSectionTitle, existingSections.size(), currentPosition);
                    
                items.add(currentSectionAdapterItem);
                existingSections.add(currentSectionTitle);
                currentSectionItems.add(currentSectionAdapterItem);
                currentPosition++;
            }

            items.add(new SectionAdapterItem(SectionAdapterItem.SectionAdapterItemType.SECTION_ADAPTER_ITEM_TYPE_DATA, object, 
                null, existingSections.size() - 1, currentPosition));

            currentPosition++;
        }

        addAll(items);
        // Holds only header items. getSections returns them, and an index overlay shows their
        // toString, which is the title.
        sections = currentSectionItems;
    }

    @Override
    public int getItemViewType(int position) 
    {
        // DATA is ordinal 0 and SECTION ordinal 1, which matches getViewTypeCount of 2. A new enum
        // constant needs that count raised.
        return getItem(position).itemType.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        SectionAdapterItem currentItem;
        SectionHolder holder;
        
        currentItem = getItem(position);

        // there is a section header in the Array  
        if (SectionAdapterItem.SectionAdapterItemType.values()[getItemViewType(position)] == SectionAdapterItem.SectionAdapterItemType.SECTION_ADAPTER_ITEM_TYPE_SECTION)
        {
            holder = null;
            if (convertView == null)
            {
                view = View.inflate(context, sectionRowResourceId, null);

                holder = new SectionHolder();
                holder.titleTextView = (TextView)view.findViewById(textViewResourceId);

                view.setTag(holder);
            }
            else
            {
                // ListView only hands back a convertView of the same view type, so a reused view
                // here came from this branch.
                view = convertView;
                holder = (SectionHolder)view.getTag();
            }

            // Covers a recycled view that carries no SectionHolder tag.
            if (holder != null)
            {
                holder.titleTextView.setText(currentItem.sectionTitle);
            }
        }
        else
        {
            // this is a simple row -> let the client to create the proper row
            view = convertView;
        }

        // For data rows this is the unchanged convertView. Building those rows is left to a
        // subclass override.
        return view;
    }

    // get the array of section names
    @Override
    public Object[] getSections()
    {
        return sections.toArray();
    }

    // get the beginning remapped position of the section
	@Override
    public int getPositionForSection(int sectionIndex)
	{  
        // Clamps indexes past the end to the last section, since an index overlay can ask for the
        // section count itself.
        if (sectionIndex >= sections.size())
        {
            // maybe it is an index out of ListView range (= partitation.size)
            sectionIndex = sections.size() - 1;
        }
        return sections.get(sectionIndex).listPosition;
	}  

    // get the associated section number of the given position
    @Override
    public int getSectionForPosition(int position) 
    {
        // Same clamp for positions at or past getCount.
        if (position >= getCount())
        {
            // maybe it is an index out of ListView range (= .count)
            position = getCount()-1;
        }
        return getItem(position).sectionPosition;
    }

    // the gap in the list must be handled as a additional item type
    @Override
    public int getViewTypeCount() 
    {
        return 2;
    }


    static class SectionHolder 
    {
        public TextView titleTextView;
    }
}
