/*
 * Lists current messages, each with an image looked up in the database and a bold title. It also
 * backs fast scrolling with an AlphabetIndexer over the title column. The constructor builds the
 * indexer on the first cursor, and swapCursor points the indexer at each new cursor before the
 * base class takes it over. The count and the position and section lookups return 0 while no
 * cursor is attached.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.CurrentMessage;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CurrentMessageCursorAdapter extends CursorAdapter implements Commons,
                                                                          SectionIndexer {
    /**
     * The position of "title" in this array is used as the indexer's column index, so the cursor's
     * columns must come in this order.
     */
    public static final String[] PROJECTION=new String[] {
            BaseColumns._ID,
            "resort_id",
            "title" };

    private Typeface typeface;
    AlphabetIndexer alphabetIndexer;
    private DatabaseHelper databaseHelper;

    public CurrentMessageCursorAdapter(Context context, Cursor c, DatabaseHelper databaseHelper) {
        super(context, c, 0);
        this.databaseHelper=databaseHelper;
        typeface = Helper.latoBoldTypeface(context);

        List<String> projectionList=new ArrayList<String>();
        for(String item:PROJECTION) {
            projectionList.add(item);
        }

        // With the current array, indexOf gives 2 for "title"; if the column were dropped from
        // PROJECTION it would give -1.
        int titleColumnIndex=projectionList.indexOf("title");
        // The letters of this resource string become the sections. AlphabetIndexer searches the
        // column by binary search, so the titles must be sorted in an order that agrees with these
        // letters.
        String alphabet=context.getString(R.string.cursoradapter_alphabetIndexer_alphabet);
        this.alphabetIndexer=new AlphabetIndexer(c, titleColumnIndex, alphabet);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Setup the ImageView
        ImageView imageView=(ImageView)v.findViewById(R.id.current_message_row_imageview);

        // Setup the TextView
        TextView titleTextView=(TextView)v.findViewById(R.id.current_message_row_title_textview);
        // Query for a message image
        Integer resortId=cursor.getInt(cursor.getColumnIndex("resort_id"));
        Integer messageId=cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        SelviniaImage currentMessageListImage=
                CurrentMessage.queryForImage(databaseHelper,
                                             resortId,
                                             messageId,
                                             "current_message_list_image");
        // Cleared first so a recycled row does not keep showing another message's image while the
        // new one loads, or when there is none.
        imageView.setImageDrawable(null);
        if(currentMessageListImage != null) {
            ImageLoader.getInstance().displayImage(currentMessageListImage.getUrl(), imageView);
        }
        // Finish setting up the TextView
        titleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.current_message_row, null);
        TextView titleTextView=(TextView)v.findViewById(R.id.current_message_row_title_textview);
        titleTextView.setTypeface(typeface);
        return v;
    }

    /*
     * This method will be called when someone updated adapter's cursor.
     * @see android.widget.CursorAdapter#swapCursor(android.database.Cursor)
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        // CursorAdapter.changeCursor also goes through swapCursor, so both paths reach this line.
        // The indexer is switched before the base swap notifies observers, so by that point both
        // the indexer and the adapter use the new cursor.
        alphabetIndexer.setCursor(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public int getCount() {
        // Report an empty list while there is no cursor
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    public Object[] getSections() {
        // The sections come from the alphabet string alone, so this call needs no cursor check.
        return alphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        // Without a cursor there is nothing to search, so every section maps to position 0.
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getSectionForPosition(position);
    }

}
