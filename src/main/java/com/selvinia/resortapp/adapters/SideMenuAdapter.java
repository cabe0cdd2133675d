/*
 * Builds the side menu rows from a list of menu items, each drawn with the layout its cell type
 * selects in getView. A layout is inflated only when no recycled view is given, with its views
 * cached in a ViewHolder kept in the tag; each call then fills texts and icons from the item.
 * Header and weather rows also read the selected resort from the database: the header loads its
 * list image, and the weather row shows the current forecast's minimum and maximum temperatures.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.Resort;
import com.selvinia.resortapp.models.SidemenuItem;
import com.selvinia.resortapp.models.WeatherDayForecast;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SideMenuAdapter extends ArrayAdapter<SidemenuItem> {

    private Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Same list object given to ArrayAdapter; positions index into it directly.
     */
    private ArrayList<SidemenuItem> sidemenuItems;

    private LayoutInflater layoutInflater;

    private Typeface typeface;
    private Typeface boldTypeface;
    private Typeface semiBoldTypeface;

    public SideMenuAdapter(Context context, DatabaseHelper databaseHelper, ArrayList<SidemenuItem> sidemenuItems) {
        super(context, 0, sidemenuItems);

        this.context = context;
        this.sidemenuItems = sidemenuItems;
        this.layoutInflater = LayoutInflater.from(context);
        this.databaseHelper = databaseHelper;

        // Three weights loaded once: semi-bold for most row titles, bold for the header resort
        // name, regular for country, temperatures and the settings title.
        typeface = Helper.latoRegularTypeface(this.context);
        semiBoldTypeface = Helper.latoSemiBoldTypeface(this.context);
        boldTypeface = Helper.latoBoldTypeface(this.context);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per SidemenuCellType constant, matching getItemViewType's ordinals, so a
        // recycled view always comes from a row of the same cell type and its holder has the
        // fields that type needs.
        return Commons.SidemenuCellType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return sidemenuItems.get(position).getSidemenuCellType().ordinal();
    }

    /**
     * Holds views for every cell type; each layout fills only the fields its case sets, and the
     * rest stay null.
     */
    static class ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;

        // header
        ImageView resortImageView;
        TextView headerTitleTextView;
        TextView headerResortNameTextView;
        TextView headerResortCountryTextView;
        TextView headerResortClaimTextView;

        // weather
        TextView weatherTempMinTextView;
        ImageView weatherTempDividerImageView;
        TextView weatherTempMaxTextView;
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {

        ViewHolder viewHolder;
        SidemenuItem sidemenuItem = sidemenuItems.get(position);
        // Converts the ordinal back to the enum for both switches below.
        Commons.SidemenuCellType sidemenuCellType = Commons.SidemenuCellType.values()[getItemViewType(position)];

        if (cellView == null) {

            viewHolder = new ViewHolder();

            switch (sidemenuCellType) {
                case SIDEMENU_CELL_TYPE_CHANGE_RESORT:
                    // Inflated without a parent; fonts are set here once, so rebinding a recycled
                    // view only changes text and images.
                    cellView = layoutInflater.inflate(R.layout.sidemenu_change_resort_row, null);
                    viewHolder.iconImageView = (ImageView) cellView.findViewById(R.id.sidemenu_change_resort_row_icon_imageview);
                    viewHolder.titleTextView = (TextView) cellView.findViewById(R.id.sidemenu_change_resort_row_title_textview);
                    viewHolder.titleTextView.setTypeface(semiBoldTypeface);
                    break;

                case SIDEMENU_CELL_TYPE_HEADER:
                    cellView = layoutInflater.inflate(R.layout.sidemenu_header_row, null);
                    viewHolder.resortImageView = (ImageView) cellView.findViewById(R.id.sidemenu_header_row_resort_imageview);
                    viewHolder.headerResortNameTextView = (TextView) cellView.findViewById(R.id.sidemenu_header_row_resort_name_textview);
                    viewHolder.headerResortNameTextView.setTypeface(boldTypeface);
                    viewHolder.headerResortCountryTextView = (TextView) cellView.findViewById(R.id.sidemenu_header_row_resort_country_textview);
                    viewHolder.headerResortCountryTextView.setTypeface(typeface);
                    viewHolder.headerResortClaimTextView = (TextView) cellView.findViewById(R.id.sidemenu_header_row_resort_claim_textview);
                    viewHolder.headerResortClaimTextView.setTypeface(semiBoldTypeface);

                    // The header row also carries an icon and title like the other menu rows.
                    viewHolder.iconImageView = (ImageView) cellView.findViewById(R.id.sidemenu_header_row_icon_imageview);
                    viewHolder.headerTitleTextView = (TextView) cellView.findViewById(R.id.sidemenu_header_row_title_textview);
                    viewHolder.headerTitleTextView.setTypeface(semiBoldTypeface);
                    break;

                case SIDEMENU_CELL_TYPE_RESORT:
                    cellView = layoutInflater.inflate(R.layout.sidemenu_resort_row, null);
                    viewHolder.iconImageView = (ImageView) cellView.findViewById(R.id.sidemenu_resort_row_icon_imageview);
                    viewHolder.titleTextView = (TextView) cellView.findViewById(R.id.sidemenu_resort_row_title_textview);
                    viewHolder.titleTextView.setTypeface(semiBoldTypeface);
                    break;

                case SIDEMENU_CELL_TYPE_WEATHER:
                    cellView = layoutInflater.inflate(R.layout.sidemenu_weather_row, null);
                    viewHolder.iconImageView = (ImageView) cellView.findViewById(R.id.sidemenu_weather_row_icon_imageview);
                    viewHolder.titleTextView = (TextView) cellView.findViewById(R.id.sidemenu_weather_row_title_textview);
                    viewHolder.titleTextView.setTypeface(semiBoldTypeface);
                    viewHolder.weatherTempMinTextView = (TextView) cellView.findViewById(R.id.sidemenu_weather_row_tempmin_textview);
                    viewHolder.weatherTempMinTextView.setTypeface(typeface);
                    viewHolder.weatherTempDividerImageView = (ImageView) cellView.findViewById(R.id.sidemenu_weather_temperature_divider_imageview);
                    viewHolder.weatherTempMaxTextView = (TextView) cellView.findViewById(R.id.sidemenu_weather_row_tempmax_textview);
                    viewHolder.weatherTempMaxTextView.setTypeface(typeface);
                    break;

                case SIDEMENU_CELL_TYPE_SETTINGS:
                    cellView = layoutInflater.inflate(R.layout.sidemenu_settings_row, null);
                    viewHolder.iconImageView = (ImageView) cellView.findViewById(R.id.sidemenu_settings_row_icon_imageview);
                    viewHolder.titleTextView = (TextView) cellView.findViewById(R.id.sidemenu_settings_row_title_textview);
                    viewHolder.titleTextView.setTypeface(typeface);
                    break;
            }

            // The tag is set only on freshly inflated views, and the else branch relies on it.
            cellView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) cellView.getTag();
        }

        // Queried on every getView call for any row type, though only header and weather rows use
        // it, and both check it for null.
        Resort resort = Resort.getSelectedResort(databaseHelper);

        switch (sidemenuCellType) {
            case SIDEMENU_CELL_TYPE_CHANGE_RESORT:
                viewHolder.iconImageView.setImageDrawable(this.context.getResources().getDrawable(sidemenuItem.getImageStatelistId()));
                viewHolder.titleTextView.setText(sidemenuItem.getTitle());
                break;

            case SIDEMENU_CELL_TYPE_HEADER:
                // Cleared first so a recycled header does not keep an earlier image while the new
                // one loads, or when there is none.
                viewHolder.resortImageView.setImageDrawable(null);

                if (resort != null) {
                    SelviniaImage listImage = resort.queryForListImage(databaseHelper);

                    if (listImage != null) {
                        ImageLoader.getInstance().displayImage(listImage.getUrl(), viewHolder.resortImageView);
                    }
                }

                // The three subtitles fill name, country and claim in that order; the item
                // supplies them, not the resort queried above.
                viewHolder.headerResortNameTextView.setText(sidemenuItem.getSubtitle1());
                viewHolder.headerResortCountryTextView.setText(sidemenuItem.getSubtitle2());
                viewHolder.headerResortClaimTextView.setText(sidemenuItem.getSubtitle3());

                viewHolder.iconImageView.setImageDrawable(this.context.getResources().getDrawable(sidemenuItem.getImageStatelistId()));
                viewHolder.headerTitleTextView.setText(sidemenuItem.getTitle());
                break;

            case SIDEMENU_CELL_TYPE_RESORT:
                viewHolder.iconImageView.setImageDrawable(this.context.getResources().getDrawable(sidemenuItem.getImageStatelistId()));
                viewHolder.titleTextView.setText(sidemenuItem.getTitle());
                break;

            case SIDEMENU_CELL_TYPE_WEATHER:
                viewHolder.iconImageView.setImageDrawable(this.context.getResources().getDrawable(sidemenuItem.getImageStatelistId()));
                viewHolder.titleTextView.setText(sidemenuItem.getTitle());

                if (resort != null) {
                    // Forecast is looked up by the selected resort's id on every bind of this row.
                    WeatherDayForecast weatherDayForecast = QueryHelper.getCurrentWeatherDayForecastForResortId(databaseHelper, resort.getId());

                    // Without a forecast the temperatures are blanked and the divider is set to
                    // GONE, so it takes no space.
                    if (weatherDayForecast == null) {
                        viewHolder.weatherTempMinTextView.setText("");
                        viewHolder.weatherTempDividerImageView.setVisibility(View.GONE);
                        viewHolder.weatherTempMaxTextView.setText("");
                    } else {
                        // A forecast of 3 and 12 shows "3°" and "12°C", with only the maximum
                        // carrying the unit; %d needs integer temperatures and formats with the
                        // default locale.
                        viewHolder.weatherTempMinTextView.setText(String.format("%d°", weatherDayForecast.getTemperatureMin()));
                        // Made visible again, since a recycled row may have hidden it.
                        viewHolder.weatherTempDividerImageView.setVisibility(View.VISIBLE);
                        viewHolder.weatherTempMaxTextView.setText(String.format("%d°C", weatherDayForecast.getTemperatureMax()));
                    }
                }
                break;

            case SIDEMENU_CELL_TYPE_SETTINGS:
                viewHolder.iconImageView.setImageDrawable(this.context.getResources().getDrawable(sidemenuItem.getImageStatelistId()));
                viewHolder.titleTextView.setText(sidemenuItem.getTitle());
                break;
        }

        return cellView;
    }
}
