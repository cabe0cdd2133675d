/*
 * ORMLite entity and Jackson model for the maps table, holding one resort's SVG content with its
 * width and height; unknown JSON properties are ignored. getMapForResortId is the only query and
 * looks a map up by its resort id.
 */
package com.selvinia.resortapp.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/**
 * The SVG map of a resort. The SVG holds the _svg_width_ and _svg_height_ tokens that the map
 * screen fills in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "maps")
public class Map extends SelviniaBaseModel
{
    /**
     * Column names shared by the field annotations and by the query in getMapForResortId, so a
     * rename must keep both in step.
     */
    public static final String ID = "_id";
    public static final String RESORT_ID = "resort_id";
    public static final String SVG_CONTENT = "svg_content";
    public static final String SVG_WIDTH = "svg_width";
    public static final String SVG_HEIGHT = "svg_height";

    /**
     * id = true makes _id the primary key, with its value supplied by the data rather than
     * generated by the database.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;
    @DatabaseField(columnName = RESORT_ID)
    private int resortId;
    @DatabaseField(columnName = SVG_CONTENT)
    private String svgContent;
    @DatabaseField(columnName = SVG_WIDTH)
    private double svgWidth;
    @DatabaseField(columnName = SVG_HEIGHT)
    private double svgHeight;

    /**
     * lastModified is the field inherited from SelviniaBaseModel; these overrides only read and
     * write it.
     */
    @Override
    public Date getLastModified()
    {
        return lastModified;
    }

    @Override
    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getResortId()
    {
        return resortId;
    }

    public void setResortId(int resortId)
    {
        this.resortId = resortId;
    }

    public String getSvgContent()
    {
        return svgContent;
    }

    public void setSvgContent(String svgContent)
    {
        this.svgContent = svgContent;
    }

    public double getSvgWidth()
    {
        return svgWidth;
    }

    public void setSvgWidth(double svgWidth)
    {
        this.svgWidth = svgWidth;
    }

    public double getSvgHeight()
    {
        return svgHeight;
    }

    public void setSvgHeight(double svgHeight)
    {
        this.svgHeight = svgHeight;
    }

    /**
     * Returns the first map stored for the resort, or null if there is none or the query throws.
     */
    public static Map getMapForResortId(final DatabaseHelper helper, final Integer resortId)
    {
        // The runtime DAO is fetched from the helper on each call and the builder is new, so no
        // where clause carries over between calls.
        final RuntimeExceptionDao<Map, Integer> dao = helper.getMapRuntimeDao();
        final QueryBuilder<Map, Integer> builder = dao.queryBuilder();
        Map result = null;
        try
        {
            // Filters on resort_id and takes the first matching row; with several maps for one
            // resort, which one comes back depends on the database's row order.
            builder.where().eq(RESORT_ID, resortId);
            result = builder.queryForFirst();
        }
        catch (SQLException e)
        {
        }
        return result;
    }
}
