/*
 * Binds category rows from a cursor into grid cells. newView inflates the cell layout and sets the
 * regular typeface once for each new cell. bindView runs for every row shown: it reads the id and
 * the selected and special flags, picks a text colour and an image qualifier, asks the database
 * for the matching image, and passes that image's URL to the shared ImageLoader. The cursor must
 * carry the PROJECTION columns, because bindView looks each one up by name.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.Category;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityCategoryCursorAdapter extends CursorAdapter implements Commons {
    private Typeface typeface;

    /**
     * These are the columns bindView reads by name, so any query that feeds this adapter must
     * select all four; a missing column makes getColumnIndex return -1 and the read cannot
     * succeed.
     */
    public static final String[] PROJECTION=new String[] {
            BaseColumns._ID,
            "selected_activity",
            "name",
            "special"
            };

    private DatabaseHelper databaseHelper;

    public ActivityCategoryCursorAdapter(Context context,
                                         Cursor c,
                                         DatabaseHelper databaseHelper) {
        // Flags 0 means the adapter neither requeries nor registers a content observer on its own,
        // so new data only arrives through changeCursor or swapCursor.
        super(context, c, 0);
        this.databaseHelper = databaseHelper;
        typeface = Helper.latoRegularTypeface(context);
    }


    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Setup the imageview
        ImageView imageview=(ImageView)v.findViewById(R.id.category_imageview);

        // Setup the textview
        TextView textview=(TextView)v.findViewById(R.id.category_textview);

        // Figure out which image to prep
        Integer categoryId=cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        int selected=cursor.getInt(cursor.getColumnIndex("selected_activity"));
        int special=cursor.getInt(cursor.getColumnIndex("special"));
        // A row counts as selected for any nonzero value, but as special only for exactly 1; a
        // special value of 2, for example, gets the plain blue text.
        Boolean isSelected=(selected != 0) ? true:false;
        Boolean isSpecial=(special == 1) ? true:false;

        // Configure the textview
        String imageQualifier=null;
        // Selected wins over special: a row with selected=1 and special=1 gets the sandal colour
        // and the selected image, and its red colour is never applied.
        if(isSelected) {
            textview.setTextColor(context.getResources().getColor(R.color.SelviniaSandal));
            imageQualifier="category_selected_image";
        }
        else {
            if(isSpecial) {
                textview.setTextColor(context.getResources().getColor(R.color.SelviniaSpecialRed));
            }
            else {
                textview.setTextColor(context.getResources().getColor(R.color.SelviniaCuriousBlue));
            }
            imageQualifier="category_image";
        }

        // Figure out if we have an image in the db
        SelviniaImage categoryImage=Category.queryForImage(databaseHelper,
                                                          categoryId,
                                                          imageQualifier);
        // The old drawable is cleared before loading so a recycled cell does not keep showing the
        // previous category's picture while the loader fetches the new one, or when there is none.
        imageview.setImageDrawable(null);
        if(categoryImage != null) {
            // Load the image
            ImageLoader.getInstance().displayImage(categoryImage.getUrl(), imageview);
        }

        // Finish setting up the textview
        textview.setText(cursor.getString(cursor.getColumnIndex("name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.category_gridview_row, null);
        TextView textView=(TextView)v.findViewById(R.id.category_textview);
        // The typeface is the same for every row, so it is set once when the cell is created and
        // stays on the view when the cell is recycled.
        textView.setTypeface(typeface);
        return v;
    }
}
