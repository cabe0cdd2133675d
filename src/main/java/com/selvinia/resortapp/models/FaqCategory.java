/*
 * Maps an FAQ category of a resort to the faq_categories table through ORMLite, and skips unknown
 * JSON properties when read through Jackson. Its content URI and MIME type come from
 * FaqCategoryContract. The column-name constants feed both the field annotations and the query and
 * update code, which keeps them in step. A static helper builds ContentQuerySettings that select
 * one resort's categories sorted by normalized name. getPreparedUpdate writes this instance's
 * values onto the stored row with the same id, and it also writes the inherited modification
 * dates.
 */
package com.selvinia.resortapp.models;

import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvinia.resortapp.R;
import com.selvinia.resortapp.adapters.FaqCategoryCursorAdapter;
import com.selvinia.resortapp.db.DatabaseHelper;
import com.selvinia.resortapp.utilities.ContentQuerySettings;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = FaqCategoryContract.TABLE_NAME)
@AdditionalAnnotation.DefaultContentUri(authority = FaqCategoryContract.AUTHORITY, path = FaqCategoryContract.CONTENT_URI_PATH)
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = FaqCategoryContract.MIMETYPE_NAME, type = FaqCategoryContract.MIMETYPE_TYPE)
public class FaqCategory extends SelviniaHtmlBaseModel {

    /**
     * The key column is BaseColumns._ID, "_id", and it holds a String rather than a number.
     */
    public static final String ID = BaseColumns._ID;
    public static final String RESORT_ID = "resort_id";
    public static final String NAME = "name";
    public static final String NORMALIZED_NAME = "normalized_name";
    public static final String FAQ_CATEGORY_ID = "faq_category_id";
    public static final String FAQ_ENTRIES_HTML = "faq_entries_html";

    /**
     * Primary key; getPreparedUpdate matches the row to update on this value.
     */
    @DatabaseField(id = true, columnName = ID)
    private String id;

    @DatabaseField(columnName = FAQ_ENTRIES_HTML)
    private String faqEntriesHtml;

    @DatabaseField(columnName = RESORT_ID)
    private int resortId;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = NORMALIZED_NAME)
    private String normalizedName;

    @DatabaseField(columnName = FAQ_CATEGORY_ID)
    private int faqCategoryId;

    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(final Date lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public Date getLastModifiedHtml() {
        return lastModifiedHtml;
    }

    @Override
    public void setLastModifiedHtml(final Date lastModifiedHtml) {
        this.lastModifiedHtml = lastModifiedHtml;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getFaqEntriesHtml() {
        return faqEntriesHtml;
    }

    public void setFaqEntriesHtml(final String faqEntriesHtml) {
        this.faqEntriesHtml = faqEntriesHtml;
    }

    public int getResortId() {
        return resortId;
    }

    public void setResortId(final int resortId) {
        this.resortId = resortId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getNormalizedName() {
        return normalizedName;
    }

    public void setNormalizedName(final String normalizedName) {
        this.normalizedName = normalizedName;
    }

    public int getFaqCategoryId() {
        return faqCategoryId;
    }

    public void setFaqCategoryId(final int faqCategoryId) {
        this.faqCategoryId = faqCategoryId;
    }

    /**
     * Returns settings with nothing filled in when context or resortId is null. Otherwise the
     * selection is RESORT_ID followed by the placeholder string from resources, with the resort id
     * bound as the only argument. For example, resortId 7 gives selectionArgs ["7"].
     */
    public static ContentQuerySettings getFaqCategoryContentQuerySettings(final Context context, final Integer resortId) {
        final ContentQuerySettings settings = new ContentQuerySettings();
        if (context != null && resortId != null) {
            settings.uri = FaqCategoryContract.CONTENT_URI;
            settings.projection = FaqCategoryCursorAdapter.PROJECTION;
            settings.sortOrder = FaqCategory.NORMALIZED_NAME;
            final ArrayList<String> selection = new ArrayList<String>();
            final ArrayList<String> selectionArgs = new ArrayList<String>();
            final StringBuilder selectionString = new StringBuilder();
            final String placeholder = context.getString(R.string.content_resolver_argument_placeholder);
            final String and = context.getString(R.string.content_resolver_and);
            selection.add(FaqCategory.RESORT_ID + placeholder);
            selectionArgs.add(resortId.toString());
            // Joins the clauses with the "and" resource string. A separator goes before each
            // clause whose first occurrence is not at index 0, so the single clause added above is
            // written without one.
            for (final String element : selection) {
                if (selection.indexOf(element) > 0) {
                    selectionString.append(and);
                }
                selectionString.append(element);
            }
            settings.selection = selectionString.toString();
            // Copies the arguments into an array sized exactly to the list.
            settings.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
        }
        return settings;
    }

    /**
     * Builds an UPDATE for the row whose _id equals getId(). It sets both modification dates,
     * faq_category_id, resort_id and name. If building throws SQLException, the exception is
     * discarded and null is returned, so callers must check for null before running the result.
     */
    public PreparedUpdate<FaqCategory> getPreparedUpdate(final DatabaseHelper helper) {
        final UpdateBuilder<FaqCategory, String> updateBuilder = helper.getFaqCategoryRuntimeDao().updateBuilder();
        PreparedUpdate<FaqCategory> update = null;
        try {
            updateBuilder.where().eq(FaqCategory.ID, getId());
            // These two columns are named by string literals rather than by constants of this
            // class.
            updateBuilder.updateColumnValue("last_modified", getLastModified());
            updateBuilder.updateColumnValue("last_modified_html", getLastModifiedHtml());
            updateBuilder.updateColumnValue(FaqCategory.FAQ_CATEGORY_ID, getFaqCategoryId());
            updateBuilder.updateColumnValue(FaqCategory.RESORT_ID, getResortId());
            // Name and HTML are passed as SelectArg, so their text is bound as a statement
            // argument and is not written into the SQL string.
            final SelectArg name = new SelectArg();
            name.setValue(getName());
            updateBuilder.updateColumnValue(FaqCategory.NAME, name);
            // TextUtils.isEmpty is true for both null and "", so either leaves the stored HTML as
            // it is instead of clearing it.
            if (!TextUtils.isEmpty(getFaqEntriesHtml())) {
                final SelectArg faqEntriesHtml = new SelectArg();
                faqEntriesHtml.setValue(getFaqEntriesHtml());
                updateBuilder.updateColumnValue(FaqCategory.FAQ_ENTRIES_HTML, faqEntriesHtml);
            }
            update = updateBuilder.prepare();
        } catch (SQLException e) {
        }
        return update;
    }
}
