/*
 * Renders activity rows with a database-backed image, a title, either a date or a recurring label,
 * and a favorite button. Tapping the button writes the flipped favorite value through the content
 * resolver. The adapter does not redraw the row itself; the new state shows only once the list
 * receives a cursor that reflects the update.
 */
package com.selvinia.resortapp.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaActivity;
import com.selvinia.resortapp.models.SelviniaActivityContract;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SelviniaActivityCursorAdapter extends CursorAdapter implements Commons {
    private Typeface typeface;
    private Typeface boldTypeface;

    /**
     * These are the columns bindView reads by name; a query feeding this adapter must select all
     * of them.
     */
    public static final String[] PROJECTION=new String[] {
            BaseColumns._ID,
            "resort_id",
            "title",
            "event_date",
            "display_date",
            "recurring",
            "favorite",
            "special" };

    private DatabaseHelper databaseHelper;
    private Context adapterContext;

    public SelviniaActivityCursorAdapter(Context context, Cursor c, DatabaseHelper databaseHelper) {
        // Flags 0 means no content observer is registered here, so after a favorite is toggled the
        // refresh depends on whoever supplies the next cursor.
        super(context, c, 0);
        this.databaseHelper=databaseHelper;
        typeface = Helper.latoRegularTypeface(context);
        boldTypeface = Helper.latoBoldTypeface(context);
        adapterContext=context;
    }

    /**
     * Holds the row's id and favorite state on the button. The click handler reads it from the
     * view rather than from the cursor, because the cursor has moved on to other rows by the time
     * a click arrives.
     */
    static class TagObject {
        public Integer activityId;
        public Boolean favorite;
        public TagObject(Integer activityId, Boolean favorite) {
            this.activityId=activityId;
            this.favorite=favorite;
        }
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Setup the ImageView
        ImageView imageView=(ImageView)v.findViewById(R.id.activity_row_imageview);

        // Setup the first TextView
        TextView titleTextView=(TextView)v.findViewById(R.id.activity_row_title_textview);

        // Setup the second TextView
        TextView dateTextView=(TextView)v.findViewById(R.id.activity_row_date_textview);

        // Setup the activity icon
        ImageView dateIcon=(ImageView)v.findViewById(R.id.activity_row_date_imageview);

        // Setup the favorite button
        ImageButton favoriteButton=(ImageButton)v.findViewById(R.id.activity_row_favorite_image_button);

        // Query for an event image
        Integer resortId=cursor.getInt(cursor.getColumnIndex("resort_id"));
        Integer activityId=cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        int tmpRecurring=cursor.getInt(cursor.getColumnIndex("recurring"));
        // Any nonzero value counts as true, both here and for favorite.
        Boolean recurring=(tmpRecurring != 0) ? true:false;
        int tmpFavorite=cursor.getInt(cursor.getColumnIndex("favorite"));
        Boolean favorite=(tmpFavorite != 0) ? true:false;

        SelviniaImage activityListImage=SelviniaActivity.queryForImage(databaseHelper,
                                                                     resortId,
                                                                     activityId,
                                                                     "activity_list_image");
        imageView.setImageDrawable(null);
        if(activityListImage != null) {
            ImageLoader.getInstance().displayImage(activityListImage.getUrl(), imageView);
        }

        // Finish setting up the second TextView
        // Check whether we are recurring and set the date accordingly
        if(recurring) {
            dateIcon.setVisibility(View.VISIBLE);
            dateTextView.setText(context.getResources()
                                        .getString(R.string.recurring_activity_datelabel_text));
        }
        else {
            // The icon is hidden explicitly, because a recycled row may have shown it for a
            // recurring activity.
            dateIcon.setVisibility(View.GONE);
            dateTextView.setText(cursor.getString(cursor.getColumnIndex("display_date")));
        }

        // Activate the favorite button if the current activity is a favorite
        if(favorite) {
            favoriteButton.setImageResource(R.drawable.tableview_activities_favorite_active);
        }
        else {
            favoriteButton.setImageResource(R.drawable.tableview_favorite_inactive);
        }

        // Finish setting up the first TextView
        titleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));

        // Finish setting up the favorite button
        favoriteButton.setTag(new TagObject(activityId, favorite));
        // A new listener replaces the previous one on each bind; it holds no row data and reads
        // everything from the tag.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagObject tagObject=(TagObject)v.getTag();

                if(tagObject != null) {
                    ContentValues values=new ContentValues();
                    // The stored value is the negation of the state at bind time: a favorite row
                    // writes false, and any other row writes true.
                    values.put("favorite", !tagObject.favorite);
                    String argId=tagObject.activityId.toString();
                    String[] selectionArgs=new String[] { argId };
                    // The update matches the row whose _id equals the tagged id, passed as a
                    // selection argument.
                    adapterContext.getContentResolver().update(SelviniaActivityContract.CONTENT_URI, values, BaseColumns._ID + "=?", selectionArgs);
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.activity_row, null);
        TextView titleTextView=(TextView)v.findViewById(R.id.activity_row_title_textview);
        // The bold title and regular date faces are fixed for the layout, so they are set once
        // when the row is created.
        titleTextView.setTypeface(boldTypeface);
        TextView dateTextView=(TextView)v.findViewById(R.id.activity_row_date_textview);
        dateTextView.setTypeface(typeface);
        return v;
    }
}
