/*
 * Binds recommendation rows into list rows that show an image, a bold title and a favorite toggle
 * button, and supplies alphabet sections for fast scrolling like the link adapter. Tapping the
 * button logs an analytics screen-view event and writes the negated favorite flag for that row
 * through the content resolver. The click handler itself does not change the button image; the row
 * shows the new state once it is bound again from updated data. swapCursor keeps the
 * AlphabetIndexer on the adapter's cursor, and the section methods return 0 while no cursor is
 * bound.
 */
package com.selvinia.resortapp.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Recommendation;
import com.selvinia.resortapp.models.RecommendationContract;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * CursorAdapter to show the Recommendations in the TableView 
 * Shows a AlphabetIndexer-Sections at the right side
 * 
 */
public class RecommendationCursorAdapter extends CursorAdapter implements Commons, SectionIndexer {

    private DatabaseHelper databaseHelper;
    private Typeface boldTypeface;
    /**
     * Kept so the click handler, which runs later outside bindView, can reach the content
     * resolver.
     */
    private Context adapterContext;
    AlphabetIndexer alphabetIndexer;
    /**
     * Column order matters: the constructor looks up "title" in this array, index 2, as the
     * indexer's column.
     */
    public final static String[] PROJECTION = { BaseColumns._ID, "resort_id", "title", "favorite" };

    /**
     * Travels on the favorite button as its tag, holding the row id and favorite state as they
     * were when the row was bound.
     */
    static class TagObject {
        public Integer recommendationId;
        public Boolean favorite;
        public TagObject(Integer recommendationId, Boolean favorite) {
          this.recommendationId = recommendationId;
          this.favorite = favorite;
        }
    }

    /**
     * Default Constructor
     * Gets the context, database and bold font for this adapter
     * Builds up an AlphabetIndexer to allow sectioning
     *
     * @param context  the context of this adapter
     * @param cursor   the cursor to bind this adapter to
     * @param dbHelper the database helper
     */
    public RecommendationCursorAdapter(Context context, Cursor cursor, DatabaseHelper dbHelper) {
        super(context, cursor, 0);
        databaseHelper = dbHelper;
        adapterContext = context;

        //Build up the AlphabetIndexer
        List<String> columnNames = new ArrayList<String>();

        //Add all columnNames from the cursor to a list to calculate the position of the title
        for ( String projection_column_name : PROJECTION )
            columnNames.add(projection_column_name);
        // "title" sits at index 2 here, so the indexer reads cursor column 2; the cursor must use
        // this projection's order and be sorted by title.
        int refIndex = columnNames.indexOf("title");

        String alphabet = context.getString(R.string.cursoradapter_alphabetIndexer_alphabet);
        alphabetIndexer = new AlphabetIndexer(cursor, refIndex, alphabet);

        boldTypeface = Helper.latoBoldTypeface(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = (ImageView) view.findViewById(R.id.recommendation_row_imageview);
        TextView titleTextView = (TextView) view.findViewById(R.id.recommendation_row_title_textview);
        final ImageButton favoriteButton = (ImageButton) view.findViewById(R.id.recommendation_row_favorite_image_button);

        Integer resortId = cursor.getInt(cursor.getColumnIndex("resort_id"));
        Integer recommendationId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        // The favorite column is stored as an integer, and any nonzero value counts as a favorite.
        Boolean isFavorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;

        // Query the recommendation's image
        SelviniaImage image = Recommendation.queryForImage(databaseHelper, resortId, recommendationId, "recommendation_list_image");
        // Cleared first so a recycled row does not keep the previous image, also when this
        // recommendation has none.
        imageView.setImageDrawable(null);
        if (image != null) {
            ImageLoader.getInstance().displayImage(image.getUrl(), imageView);
        }
        titleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));


        // The button image reflects the stored flag at bind time only.
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.tableview_activities_favorite_active);
        } else {
            favoriteButton.setImageResource(R.drawable.tableview_favorite_inactive);
        }

        // A fresh tag is built on each bind because rows are recycled and the button must carry
        // the id of the row it now shows.
        final TagObject tag = new TagObject(recommendationId, isFavorite);
        favoriteButton.setTag(tag);

        // The listener is replaced on every bind so it captures this row's tag and not one from an
        // earlier row.
        favoriteButton.setOnClickListener(v -> {
            TagObject tagObject = (TagObject) v.getTag();
            if (tagObject != null) {
                ContentValues updateValues = new ContentValues();
                // Writes the opposite of the flag seen at bind time: a row bound as favorite
                // (true) is stored as false.
                updateValues.put("favorite", !tag.favorite);
                // Loads the full recommendation only for its title and stored favorite state,
                // which go into the analytics event.
                Recommendation recommendation = databaseHelper.getRecommendationRuntimeDao().queryForId(tag.recommendationId);

                //// FIREBASE Analytics
                FirebaseAnalytics tracker = SelviniaApplication.tracker();
                Bundle bundle = new Bundle();
                // For a title "Beach Bar" that is not yet a favorite, the suffix after the
                // language prefix becomes "empfehlungenliste/favorite/beachbar?isfavorite=true"
                // once the next line lowercases it and removes spaces.
                String screenName = SelviniaApplication.getScreenClassValueForLanguage(SettingsManager.getAppLanguage(context)) + "empfehlungenliste/favorite/" + recommendation.getTitle() + "?isFavorite=" + !recommendation.isFavorite();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName.toLowerCase().replace(" ", ""));
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Link Empfehlungen Liste");
                tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
                ////

                String selection = BaseColumns._ID + "=?";
                String[] selectionArgs = { tag.recommendationId.toString() };
                // Updates only the row whose _id equals this recommendation's id, passed as a
                // string selection argument.
                adapterContext.getContentResolver().update(RecommendationContract.CONTENT_URI, updateValues, selection, selectionArgs);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recommendation_row, null);
        ((TextView) view.findViewById(R.id.recommendation_row_title_textview)).setTypeface(boldTypeface);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Repoints the indexer before the swap so section lookups follow the rows the list now
        // shows.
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

    /** Calculate the cursor position for a given section index (click at the scrollbar) */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns 0 while no cursor is bound, so a fast-scroll touch goes to the top.
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getPositionForSection(sectionIndex);
    }

    /** Calculate the section index for a given cursor position (scrolling in list) */
    @Override
    public int getSectionForPosition(int position) {
        // Returns 0 while no cursor is bound, so every position maps to the first section.
        if (getCursor() == null) {
            return 0;
        }
        return alphabetIndexer.getSectionForPosition(position);
    }

}
