/*
 * Adapts a cursor of daily weather forecast rows into a list with two row kinds. Position 0 is a
 * title row showing the string given to the constructor. Every later position shows one forecast
 * day: weekday, minimum and maximum temperature, precipitation and an icon. The constructor sets
 * the shared typeface and a high-density flag once. newView inflates the layout for the row kind
 * and applies the typeface, and bindView fills that layout from the cursor's current row. Both
 * call getItemViewType with the cursor position, so they always agree on the row kind.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.DateFormatter;
import com.selvinia.resortapp.utilities.Helper;

public class WeatherDayForecastCursorAdapter extends CursorAdapter {

    /**
     * Columns this adapter expects. bindView reads date, temperature_min, temperature_max,
     * precipitation_amount and pictogram_code by name, so a cursor handed to this adapter needs
     * them. CursorAdapter itself needs the "_id" column.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "resort_id",
            "date",
            "temperature_min",
            "temperature_max",
            "precipitation_amount",
            "pictogram_code"
    };

    /**
     * Text for the row at position 0; the cursor's own values for that position are never shown.
     */
    private String firstRowTitle;
    /**
     * Applied to every text view in newView only, so recycled rows keep it without bindView
     * setting it again.
     */
    private Typeface typeface;
    /**
     * Passed with every pictogram code to Helper.weatherIconDrawable to choose the icon drawable.
     */
    private Boolean retinaDisplay;

    public WeatherDayForecastCursorAdapter(AppCompatActivity context, Cursor c, String title) {
        super(context, c, 0);

        firstRowTitle = title;

        typeface = Helper.latoRegularTypeface(context);

        // This density check is overwritten: the switch below reassigns retinaDisplay in every
        // case, so the final value depends on densityDpi alone.
        float density = context.getResources().getDisplayMetrics().density;

        if (density > 1) {
            retinaDisplay = true;
        } else {
            retinaDisplay = false;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);


        // DENSITY_LOW (120) and DENSITY_MEDIUM (160) give false; any other value, such as 240 or
        // 320, falls to default and gives true.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                retinaDisplay = false;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                retinaDisplay = false;
                break;

            default:
                retinaDisplay = true;
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the title row. Each ordinal returned here is below
        // getViewTypeCount, which the list needs in order to keep separate recycling pools.
        if (position == 0) {
            return Commons.WeatherRowType.WEATHER_ROW_TYPE_FIRST.ordinal();
        } else {
            return Commons.WeatherRowType.WEATHER_ROW_TYPE_REGULAR.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Equals the number of enum constants, so every ordinal that getItemViewType can return is
        // in range.
        return Commons.WeatherRowType.values().length;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Turns the ordinal back into the enum. The cursor has already been moved to the row being
        // bound, so getPosition gives the list position.
        Commons.WeatherRowType currentRowType = Commons.WeatherRowType.values()[getItemViewType(cursor.getPosition())];

        switch (currentRowType) {
            case WEATHER_ROW_TYPE_FIRST: {
                TextView titleRow         = (TextView) view.findViewById(R.id.weather_first_row_title_textview);
                titleRow.setText(firstRowTitle);
            } break;
            default: {
                TextView day           = (TextView) view.findViewById(R.id.weather_row_day_textview);
                TextView minTemp       = (TextView) view.findViewById(R.id.weather_row_tempmin_textview);
                TextView maxTemp       = (TextView) view.findViewById(R.id.weather_row_tempmax_textview);
                TextView precipitation = (TextView) view.findViewById(R.id.weather_row_precipitation_textview);
                ImageView icon         = (ImageView) view.findViewById(R.id.weather_row_icon_imageview);

                // Columns are looked up by name on each bind, so their order in the cursor does
                // not matter.
                int pictogramCode = cursor.getInt(cursor.getColumnIndex("pictogram_code"));
                int minTemperature = cursor.getInt(cursor.getColumnIndex("temperature_min"));
                int maxTemperature = cursor.getInt(cursor.getColumnIndex("temperature_max"));
                int precipitationAmount = cursor.getInt(cursor.getColumnIndex("precipitation_amount"));
                Drawable drawable = Helper.weatherIconDrawable(context, pictogramCode, retinaDisplay);
                icon.setImageDrawable(drawable);

                // The stored date string is parsed from the database format and then reduced to a
                // weekday abbreviation.
                day.setText(DateFormatter.dayAbbreviation(DateFormatter.parseDatabaseDateString(cursor.getString(cursor.getColumnIndex("date")))));
                // Integer degrees with no unit letter; a stored -3 shows as "-3°".
                minTemp.setText(String.format("%d°", minTemperature));
                maxTemp.setText(String.format("%d°", maxTemperature));
                // Amount, a space, then the localized suffix resource; for example, 12 shows as
                // "12 " followed by that suffix.
                precipitation.setText(String.format("%d %s", precipitationAmount, context.getResources().getString(R.string.weather_mm_suffix)));
                } break;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Same row-kind lookup as bindView, so each inflated layout matches the views that
        // bindView later looks up in it.
        Commons.WeatherRowType currentRowType = Commons.WeatherRowType.values()[getItemViewType(cursor.getPosition())];
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView;

        switch (currentRowType) {
            case WEATHER_ROW_TYPE_FIRST: {
                rowView = inflater.inflate(R.layout.weather_first_row, null);
                TextView firstRow = (TextView) rowView.findViewById(R.id.weather_first_row_title_textview);
                // The typeface is set here once per new view rather than on every bind.
                firstRow.setTypeface(typeface);
            } break;
            default: {
                rowView = inflater.inflate(R.layout.weather_row, null);
                ((TextView)rowView.findViewById(R.id.weather_row_day_textview)).setTypeface(typeface);
                ((TextView)rowView.findViewById(R.id.weather_row_tempmin_textview)).setTypeface(typeface);
                ((TextView)rowView.findViewById(R.id.weather_row_tempmax_textview)).setTypeface(typeface);
                ((TextView)rowView.findViewById(R.id.weather_row_precipitation_textview)).setTypeface(typeface);
            } break;
        }

        return rowView;
    }

}
