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

/**
 * CursorAdapter for the Recommendation Categories (Grid overiew)
 * Displays the title and the image for a selected or a normal Category
 */
public class RecommendationCategoryCursorAdapter extends CursorAdapter implements Commons {

    /**
     * bindView looks up _id, selected_recommendation and name by name, so the cursor must contain
     * them.
     */
    public final static String[] PROJECTION = { BaseColumns._ID, "selected_recommendation", "name", "resort_enabled" };

    private DatabaseHelper databaseHelper;
    private Typeface typeface;


    /**
     * Default constructor Get the DB and Font for this adapter
     *
     * @param context  the context for this adapter
     * @param cursor   the cursor to bind this adapter to
     * @param dbHelper the database helper
     */
    public RecommendationCategoryCursorAdapter(Context context, Cursor cursor, DatabaseHelper dbHelper) {
        super(context, cursor, 0);
        databaseHelper = dbHelper;
        typeface = Helper.latoRegularTypeface(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView categoryImageView = (ImageView)view.findViewById(R.id.category_imageview);
        TextView categoryTextView = (TextView)view.findViewById(R.id.category_textview);

        // Extract properties from cursor
        Integer categoryId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        // Any nonzero integer counts as selected; SQLite stores booleans as integers.
        Boolean selectedRecommendation = (cursor.getInt(cursor.getColumnIndex("selected_recommendation")) != 0);
        String imagePositionType;
        // The selected state decides both the text colour and which image position type is
        // queried.
        if (selectedRecommendation == true) {
            categoryTextView.setTextColor(context.getResources().getColor(R.color.SelviniaSandal));
            imagePositionType = "category_selected_image";
        } else {
            categoryTextView.setTextColor(context.getResources().getColor(R.color.SelviniaCuriousBlue));
            imagePositionType = "category_image";
        }

        SelviniaImage image = Category.queryForImage(databaseHelper, categoryId, imagePositionType);
        // Cleared before the asynchronous load so a recycled cell does not keep the previous
        // category's image, also when this category has none.
        categoryImageView.setImageDrawable(null);
        if (image != null) {
            ImageLoader.getInstance().displayImage(image.getUrl(), categoryImageView);
        }
        categoryTextView.setText(cursor.getString(cursor.getColumnIndex("name")));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The font is set once when the cell is inflated; bindView only fills in content.
        View view = inflater.inflate(R.layout.category_gridview_row, null);
        ((TextView)view.findViewById(R.id.category_textview)).setTypeface(typeface);
        return view;
    }
}
