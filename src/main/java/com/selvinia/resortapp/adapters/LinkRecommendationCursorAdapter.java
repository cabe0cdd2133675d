/*
 * Binds link recommendation rows from a cursor into list rows that show an image, a bold title and
 * a localized type label, and supplies alphabet sections for fast scrolling. The constructor finds
 * the title column from PROJECTION, builds an AlphabetIndexer on it and decodes two placeholder
 * bitmaps once. newView inflates a row and sets its fonts, and bindView fills it per row, loading
 * a remote image through ImageLoader or falling back to a placeholder chosen by type. swapCursor
 * keeps the indexer on the same cursor as the adapter, and the SectionIndexer methods delegate to
 * it, giving 0 while no cursor is bound.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.LinkRecommendation;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomCursorAdapter for the Link Recommendations TableView.
 *
 * Displays some Information of each of the Links, reachable over a cursor
 */
public class LinkRecommendationCursorAdapter extends CursorAdapter implements Commons, SectionIndexer {

    /**
     * The cursor must deliver its columns in this order, because the constructor takes the title
     * column index from this array rather than from the cursor.
     */
    public final static String[] PROJECTION = { BaseColumns._ID, "resort_id", "title", "recommendation_type", "link_url" };

    private DatabaseHelper databaseHelper;
    private Typeface typeface;
    private Typeface boldTypeface;

    /**
     * Indexes rows by the first letter of the title; its lookups are only meaningful if the cursor
     * is sorted by title.
     */
    AlphabetIndexer alphabetIndexer;

    /**
     * Decoded once in the constructor so that binding a row reuses these bitmaps instead of
     * decoding the resource each time.
     */
    private Bitmap placeholderWeb;
    private Bitmap placeholderApp;


    /**
     * Default constructor.
     * Gets all Fonts and sets up the AlphabetIndexer to do sectioning
     * @param context the context of this adapter
     * @param cursor the cursor this adapter binds to
     * @param dbHelper the database helper
     */
    public LinkRecommendationCursorAdapter(Context context, Cursor cursor, DatabaseHelper dbHelper) {
        super(context, cursor, 0);
        databaseHelper = dbHelper;
        typeface = Helper.latoRegularTypeface(context);
        boldTypeface = Helper.latoBoldTypeface(context);


        //Build up the AlphabetIndexer
        List<String> columnNames = new ArrayList<String>();

        //Add all columnNames from the cursor to a list to calculate the position of the title
        for (String projection_column_name : PROJECTION)
            columnNames.add(projection_column_name);
        // "title" is the third entry of PROJECTION, so refIndex is 2, the cursor column the
        // indexer reads.
        int refIndex = columnNames.indexOf("title");

        String alphabet = context.getString(R.string.cursoradapter_alphabetIndexer_alphabet);
        alphabetIndexer = new AlphabetIndexer(cursor, refIndex, alphabet);

        placeholderWeb = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tips_weblink_placeholder);
        placeholderApp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tips_applink_placeholder);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = (ImageView)view.findViewById(R.id.link_row_imageview);
        TextView titleTextView = (TextView)view.findViewById(R.id.link_row_title_textview);
        TextView linkTypeTextView = (TextView)view.findViewById(R.id.link_row_type_textview);


        // Extract properties from cursor

        Integer recommendationId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        String recommendationType = cursor.getString(cursor.getColumnIndex("recommendation_type"));

        // A null result means the recommendation has no list image, and the row then falls back to
        // a placeholder picked by type.
        SelviniaImage image = LinkRecommendation.queryForListImage(databaseHelper, recommendationId);

        if (image != null) {
            // Cleared before the asynchronous load so a recycled row does not show the previous
            // row's image while the new one is fetched.
            imageView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(image.getUrl(), imageView);
        } else {
            // "web_link" gets the web placeholder, while "android_app" and "ios_app" share the app
            // placeholder.
            if (recommendationType.equals("web_link")) {
                imageView.setImageBitmap(placeholderWeb);
            } else if (recommendationType.equals("android_app") || recommendationType.equals("ios_app")) {
                imageView.setImageBitmap(placeholderApp);
            }
        }

        titleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));

        // Maps the stored type to a localized label; an unknown type gets an empty string so a
        // recycled row's old label is not left behind.
        String type;
        if (recommendationType.equals("web_link")) {
            type = context.getResources().getString(R.string.link_recommendation_type_link);
        } else if(recommendationType.equals("ios_app")) {
            type = context.getResources().getString(R.string.link_recommendation_type_ios_app);
        } else if(recommendationType.equals("android_app")) {
            type = context.getResources().getString(R.string.link_recommendation_type_android_app);
        } else {
            type = "";
        }
        linkTypeTextView.setText(type);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Fonts are set once here at inflation because they are the same for every row; bindView
        // only changes text and images.
        View view = inflater.inflate(R.layout.link_row, null);
        ((TextView)view.findViewById(R.id.link_row_title_textview)).setTypeface(boldTypeface);
        ((TextView) view.findViewById(R.id.link_row_type_textview)).setTypeface(typeface);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The indexer is moved to the new cursor before the adapter swaps, so section lookups read
        // the same rows the list shows.
        alphabetIndexer.setCursor(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public int getCount() {
        // With no cursor bound the list is reported as empty.
        if (getCursor() == null) {
            return 0;
        }
        return super.getCount();
    }

    //SECTIONINDEXER IMPLEMENTATION

    @Override
    public Object[] getSections() {
        return alphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section lookups return 0 while no cursor is bound, which puts the fast-scroll thumb at
        // the top.
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getSectionForPosition(position);
    }
}
