/*
 * Shows each resort from a cursor as a list row with a 16:9 image, upper-cased name and country, a
 * claim line and a favorite button, and lets the list fast-scroll by the first letter of the name.
 * newView inflates a row and sets its fonts once, and bindView fills it for the current cursor
 * row, loading the list image through the database helper and the image loader. A tap on the
 * favorite button logs an analytics screen view and then flips the stored flag through the content
 * resolver. The alphabet indexer reads the same cursor as the adapter, so swapCursor hands each
 * new cursor to both.
 */
package com.selvinia.resortapp.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Language;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.ResortContract;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.SelviniaApplication;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.SettingsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResortCursorAdapter extends CursorAdapter implements Commons, SectionIndexer {

    private Context adapterContext;
    private DatabaseHelper databaseHelper;

    private Typeface typeface;
    private Typeface boldTypeface;

    /**
     * Column order the supplied cursor must have: the constructor takes the indexer's column from
     * this array, so "name" at position 1 makes the indexer read column 1, while bindView looks
     * every column up by name.
     */
    public static final String[] PROJECTION = {
            "_id",
            "name",
            "country_name",
            "claim",
            "favorite",
            "selected"
    };

    public ResortCursorAdapter(Context context, Cursor c, DatabaseHelper databaseHelper) {
        super(context, c, 0);
        this.databaseHelper = databaseHelper;
        this.adapterContext = context;

        typeface = Helper.latoRegularTypeface(context);
        boldTypeface = Helper.latoBoldTypeface(context);

        List<String> projectionList = new ArrayList<>();
        for (String projection : PROJECTION) {
            projectionList.add(projection);
        }
        // Yields 1, which is only right for a cursor queried with PROJECTION in this order.
        int resortNameColumnIndex = projectionList.indexOf("name");

        // The alphabet string supplies the section letters; AlphabetIndexer binary-searches the
        // column, so the cursor must be sorted by name for jumps to land on the right rows.
        String alphabet = context.getString(R.string.cursoradapter_alphabetIndexer_alphabet);
        alphabetIndexer = new AlphabetIndexer(c, resortNameColumnIndex, alphabet);
    }

    AlphabetIndexer alphabetIndexer;

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        final ImageView imageView = (ImageView) view.findViewById(R.id.resort_imageview);
        final ImageButton favoriteBtn = (ImageButton) view.findViewById(R.id.resort_row_favorite_image_button);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_textview);
        TextView countryTextView = (TextView) view.findViewById(R.id.country_textview);
        TextView claimTextView = (TextView) view.findViewById(R.id.claim_textview);
        // The image's minimum height below follows the row's current width: 320 px gives 320 / 16
        // * 9 = 180, while a row not yet laid out has width 0, so its first bind sets 0.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.resort_row_linear_layout_text);

        // 16:9 aspect ratio
        imageView.setMinimumHeight((int) Math.round((view.getWidth() / 16d) * 9));
        // The id keys both the list-image lookup, a database query run on every bind, and the
        // favorite update made on click.
        Integer resortId = cursor.getInt(cursor.getColumnIndex("_id"));
        SelviniaImage listImage = Resort.queryForListImageWithResortId(databaseHelper, resortId);

        // Clearing first stops a recycled row from showing the previous resort's image while the
        // new one loads. If there is no list image, the view stays empty.
        imageView.setImageDrawable(null);
        if (listImage != null) {
            ImageLoader.getInstance().displayImage(listImage.getUrl(), imageView);
        }

        // Load preferred Language and do uppercase based on the locale
        Locale appLocale = SettingsManager.getAppLanguage(context).getLocale();
        String resortName = cursor.getString(cursor.getColumnIndex("name"));
        String countryName = cursor.getString(cursor.getColumnIndex("country_name"));
        // Upper-casing with the app language's locale applies that language's rules, for example
        // Turkish maps "i" to "İ"; both columns must be non-null here.
        titleTextView.setText(resortName.toUpperCase(appLocale));
        countryTextView.setText(countryName.toUpperCase(appLocale));
        claimTextView.setText(cursor.getString(cursor.getColumnIndex("claim")));

        Boolean isFavorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
        if (isFavorite) {
            favoriteBtn.setImageResource(R.drawable.tableview_favorite_active);
        } else {
            favoriteBtn.setImageResource(R.drawable.tableview_favorite_inactive);
        }

        // The listener reads this captured object, not the view's current tag, so a click writes
        // the negation of the flag as it was at bind time; the button icon changes only when
        // bindView runs again with a cursor holding the new value.
        final TagObject tagObject = new TagObject(resortId, isFavorite);
        favoriteBtn.setTag(tagObject);

        favoriteBtn.setOnClickListener(v -> {
            if (((TagObject) v.getTag()) != null) {

                ContentValues values = new ContentValues();
                values.put("favorite", !tagObject.favorite);

                // Loaded only for the analytics event, which reports its stored flag negated as
                // the new state.
                Resort resort = databaseHelper.getResortRuntimeDao().queryForId(tagObject.resortId);

                FirebaseAnalytics firebaseAnalytics = SelviniaApplication.tracker();
                Bundle params = new Bundle();

                Language language = SettingsManager.getAppLanguage(context);
                String screenClassValue = SelviniaApplication.getScreenClassValueForLanguage(language) + "resort/favorite/" + resort.getName() + "?isFavorite=" + !resort.isFavorite();
                // Lower-casing, prefix included, and dropping spaces turns a resort "Grand Tree"
                // becoming a favorite into "...resort/favorite/grandtree?isfavorite=true".
                screenClassValue = screenClassValue.toLowerCase().replace(" ", "");
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassValue);
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, SelviniaApplication.getScreenClassValueForLanguage(language) + "favorite");
                // Logged before the update runs, so the event is sent whether or not the update
                // changes a row.
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

                String[] selectionArgs = new String[]{
                        tagObject.resortId.toString()
                };
                adapterContext.getContentResolver().update(
                        ResortContract.CONTENT_URI,
                        values,
                        "_id=?",
                        selectionArgs
                );
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflated without a parent; only fonts are set here and all content is left to bindView,
        // which runs for every new or recycled row.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cellView = inflater.inflate(R.layout.resort_row, null);
        TextView titleTextView = (TextView) cellView.findViewById(R.id.title_textview);
        TextView countryTextView = (TextView) cellView.findViewById(R.id.country_textview);
        TextView claimTextView = (TextView) cellView.findViewById(R.id.claim_textview);

        titleTextView.setTypeface(boldTypeface);
        countryTextView.setTypeface(typeface);
        claimTextView.setTypeface(typeface);

        return cellView;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Repointed before the superclass swap notifies observers, so section lookups during that
        // refresh already use the new cursor; changeCursor also passes through here, and
        // swapCursor returns the old cursor without closing it.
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
        // Sections come from the alphabet string, not from the cursor, so this needs no null
        // check.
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

    // ListView setTag for button "add resort to favorites"
    static class TagObject {
        public Integer resortId;
        public Boolean favorite;

        public TagObject(Integer resortId, Boolean favorite) {
            this.resortId = resortId;
            this.favorite = favorite;
        }
    }
}
