/*
 * Fills square grid cells with impressions. An impression is either a plain image shown by its
 * preview URL, or multimedia content whose picture is looked up in the database and which also
 * shows a flight icon or a "360" label. Cells are reused through a ViewHolder. Each cell's width
 * and height come from columnWidth, which the caller must set before the grid lays out its cells.
 */
package com.selvinia.resortapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvinia.resortapp.R;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.models.ImpressionAdapterObject;
import com.selvinia.resortapp.models.MultimediaContent;
import com.selvinia.resortapp.utilities.Commons;
import com.selvinia.resortapp.utilities.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImpressionsAdapter extends ArrayAdapter<ImpressionAdapterObject> implements Commons {
    private LayoutInflater layoutInflater;
    public ArrayList<ImpressionAdapterObject> impressionAdapterObjects;
    private DatabaseHelper databaseHelper;
    private Typeface typeface;
    private Typeface semiBoldTypeface;
    private Typeface boldTypeface;
    /**
     * Defaults to 0, which would make every cell 0 by 0 until setColumnWidth is called.
     */
    private int columnWidth;
    private int imageOffset;

    /**
     * Kept in the cell's tag so a recycled cell reaches its three views without looking them up
     * again.
     */
    static class ViewHolder {
        ImageView impressionImageView;
        ImageView flightImageView;
        TextView tourTextView;
    }

    public ImpressionsAdapter(Context context,
                              DatabaseHelper databaseHelper,
                              ArrayList<ImpressionAdapterObject> impressionAdapterObjects) {
        super(context, 0, impressionAdapterObjects);
        layoutInflater=LayoutInflater.from(context);
        this.impressionAdapterObjects=impressionAdapterObjects;
        this.databaseHelper=databaseHelper;
        this.typeface=Helper.latoRegularTypeface(context);
        this.semiBoldTypeface=Helper.latoSemiBoldTypeface(context);
        this.boldTypeface=Helper.latoBoldTypeface(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.impressions_gridview_row, null);
            holder.impressionImageView=(ImageView)convertView.findViewById(R.id.impressions_gridview_row_image_view);
            holder.flightImageView=(ImageView)convertView.findViewById(R.id.impressions_gridview_row_flight_imageview);
            holder.tourTextView=(TextView)convertView.findViewById(R.id.impressions_gridview_row_360_textview);
            // Set once at inflation; a recycled cell keeps the semibold face.
            holder.tourTextView.setTypeface(semiBoldTypeface);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }

        String imageUrl=null;
        ImpressionAdapterObject impressionAdapterObject=impressionAdapterObjects.get(position);
        MultimediaContent multimediaContent=impressionAdapterObject.getMultimediaContent();

        if(multimediaContent == null) {
            // Make sure we hide things if this is a regular image
            imageUrl=impressionAdapterObject.getImage().getPreviewUrl();
            // Both overlays are hidden on every bind, because a recycled cell may have shown one
            // for a multimedia item.
            holder.flightImageView.setVisibility(View.GONE);
            holder.tourTextView.setVisibility(View.GONE);
        }
        else {
            // Multimedia content takes its preview image from the db
            SelviniaImage selviniaImage=multimediaContent.queryForImage(databaseHelper);
            // If the database has no image, imageUrl stays null and the cell is left blank after
            // the clear below.
            if(selviniaImage != null) {
                imageUrl=selviniaImage.getUrl();
            }
            // Show either the flight icon or the "360" text
            if(multimediaContent.getType().equals("multimedia_flight")) {
                // Make sure we hide the "360" text
                holder.flightImageView.setVisibility(View.VISIBLE);
                holder.tourTextView.setVisibility(View.GONE);
            }
            else {
                // Make sure we hide the flight imageview
                holder.flightImageView.setVisibility(View.GONE);
                holder.tourTextView.setVisibility(View.VISIBLE);
            }
        }

        // Cleared so a recycled cell does not show the previous impression.
        holder.impressionImageView.setImageDrawable(null);
        if(imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, holder.impressionImageView);
        }

        // The layout params are set on every call, so a changed columnWidth reaches recycled cells
        // too; for example, 240 gives a 240 by 240 cell.
        convertView.setLayoutParams(new AbsListView.LayoutParams(getColumnWidth(), getColumnWidth()));

        return convertView;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * This setter does not trigger a relayout; the width takes effect the next time getView runs
     * for a cell.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth=columnWidth;
    }

    public int getImageOffset() {
        return imageOffset;
    }

    public void setImageOffset(int imageOffset) {
        this.imageOffset=imageOffset;
    }
}
