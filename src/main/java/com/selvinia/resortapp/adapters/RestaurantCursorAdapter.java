/*
 * Shows each restaurant from a cursor as a row with a 16:9 list image and its name, and offers
 * fast scrolling by the name's first letter. Rows are inflated and given the bold font in newView
 * and filled in bindView, where the image is looked up by resort id, restaurant id and the
 * "restaurant_list_image" key. As in the resort list, the alphabet indexer shares the adapter's
 * cursor and swapCursor keeps the two in step.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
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
import com.selvinia.resortapp.models.Restaurant;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RestaurantCursorAdapter extends CursorAdapter implements Commons, SectionIndexer {
    
    private DatabaseHelper databaseHelper;
    private Typeface typeface;

    /**
     * The cursor must carry these columns in this order, because the constructor gives the indexer
     * the position of "name", here 2.
     */
    public static final String[] PROJECTION = {
            "_id",
            "resort_id",
            "name"
    };
    
    public RestaurantCursorAdapter(Context context, Cursor c, DatabaseHelper databaseHelper) {
        super(context, c, 0);
        this.databaseHelper = databaseHelper;
        typeface = Helper.latoBoldTypeface(context);

        List<String> projectionList = new ArrayList<>();
        for (String projection : PROJECTION) {
            projectionList.add(projection);
        }
        int restaurantNameColumnIndex = projectionList.indexOf("name");

        String alphabet = context.getString(R.string.cursoradapter_alphabetIndexer_alphabet);
        // AlphabetIndexer binary-searches the name column, so the cursor must be sorted by name
        // for sections to map to the right rows.
        alphabetIndexer = new AlphabetIndexer(c, restaurantNameColumnIndex, alphabet);
    }

    AlphabetIndexer alphabetIndexer;

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        final ImageView imageView = (ImageView) view.findViewById(R.id.restaurant_row_imageview);
        // Image minimum height below: a 360 px row gives 360 / 16 * 9 = 202.5, rounded to 203; it
        // is 0 while the row has no width yet.
        TextView titleTextView = (TextView) view.findViewById(R.id.restaurant_row_title_textview);

        // 16:9 aspect ratio
        imageView.setMinimumHeight((int) Math.round((view.getWidth() / 16d) * 9));

        // Both ids are needed because images are looked up per resort and restaurant; the query
        // runs on every bind.
        Integer resortId = cursor.getInt(cursor.getColumnIndex("resort_id"));
        Integer restaurantId = cursor.getInt(cursor.getColumnIndex("_id"));
        SelviniaImage listImage = Restaurant.queryForImage(databaseHelper, resortId, restaurantId, "restaurant_list_image");

        // Cleared first, so a recycled row does not show the previous restaurant's picture, also
        // when this restaurant has none.
        imageView.setImageDrawable(null);
        if (listImage != null) {
            ImageLoader.getInstance().displayImage(listImage.getUrl(), imageView);
        }

        String restaurantName = cursor.getString(cursor.getColumnIndex("name"));
        // The name is shown as stored, unlike the resort list, which upper-cases it.
        titleTextView.setText(restaurantName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; only the font is set, and content is bound in bindView.
        View cellView = inflater.inflate(R.layout.restaurant_row, null);
        TextView titleTextView = (TextView) cellView.findViewById(R.id.restaurant_row_title_textview);

        titleTextView.setTypeface(typeface);

        return cellView;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Repointed before the superclass swap notifies observers, so the refresh sees the new
        // cursor; the old cursor is returned unclosed.
        alphabetIndexer.setCursor(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public int getCount() {
        // must handle because we are a sectionindexer and we have no stored position when the cursor is changing. just return 0
        if (getCursor() == null) {
            return 0;
        } else {
            return super.getCount();
        }
    }

    @Override
    public Object[] getSections() {
        return this.alphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        // must handle because we are a sectionindexer and we have no stored position when the cursor is changing. just return 0
        if (getCursor() == null) {
            return 0;
        } else {
            return this.alphabetIndexer.getPositionForSection(section);
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // must handle because we are a sectionindexer and we have no stored position when the cursor is changing. just return 0
        if (getCursor() == null) {
            return 0;
        } else {
            return this.alphabetIndexer.getSectionForPosition(position);
        }
    }
}
