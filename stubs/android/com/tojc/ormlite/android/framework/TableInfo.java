// Stand-in for the TableInfo of ormlite-content-provider-library: 1.0.2, the only version served, takes only a
// generatedId "_id" column as a table's id, while the app's models carry their server ids as "id = true" columns.
// This one takes either; the build leaves the jar's own TableInfo out.
package com.tojc.ormlite.android.framework;

import com.j256.ormlite.field.DatabaseField;
import com.tojc.ormlite.android.annotation.OrmLiteAnnotationAccessor;
import com.tojc.ormlite.android.annotation.info.ContentMimeTypeVndInfo;
import com.tojc.ormlite.android.annotation.info.ContentUriInfo;
import com.tojc.ormlite.android.annotation.info.SortOrderInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TableInfo implements Validity {
    private final Class<?> classType;
    private final String name;
    private ContentUriInfo defaultContentUriInfo;
    private ContentMimeTypeVndInfo defaultContentMimeTypeVndInfo;
    private final Map<String, ColumnInfo> columns = new HashMap<String, ColumnInfo>();
    private final Map<String, String> projectionMap = new HashMap<String, String>();
    private ColumnInfo idColumnInfo;
    private final String defaultSortOrder;

    public TableInfo(Class<?> tableClassType) {
        classType = tableClassType;
        name = OrmLiteAnnotationAccessor.getAnnotationTableName(tableClassType);
        defaultContentUriInfo = new ContentUriInfo(tableClassType);
        defaultContentMimeTypeVndInfo = new ContentMimeTypeVndInfo(tableClassType);

        TreeMap<Integer, String> sortOrders = new TreeMap<Integer, String>();
        for (Field field : tableClassType.getDeclaredFields()) {
            DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
            if (databaseField == null) {
                continue;
            }
            field.setAccessible(true);
            ColumnInfo column = new ColumnInfo(field);
            columns.put(column.getColumnName(), column);
            // A field whose column is named "_id" now qualifies with id = true as well as
            // generatedId; an id = true field under any other column name still does not, and with
            // no qualifying field the constructor throws.
            if (column.getColumnName().equals("_id") && (databaseField.id() || databaseField.generatedId())) {
                idColumnInfo = column;
            }
            SortOrderInfo sortOrder = column.getDefaultSortOrderInfo();
            if (sortOrder.isValid()) {
                sortOrders.put(sortOrder.getWeight(), sortOrder.makeSqlOrderString(column.getColumnName()));
            }
            projectionMap.put(column.getProjectionColumnName(), column.getColumnName());
        }
        if (idColumnInfo == null) {
            throw new IllegalArgumentException("Proper ID is not defined for field.");
        }
        defaultSortOrder = String.join(",", sortOrders.values());
    }

    @Override
    public boolean isValid() {
        return isValid(false);
    }

    @Override
    public boolean isValid(boolean throwException) {
        String problem = classType == null ? "classType is null."
                : name == null || name.isEmpty() ? "name is zero string."
                : columns.isEmpty() ? "columns is zero size."
                : columns.size() != projectionMap.size() ? "Number of columns and projectionMap do not match." : null;
        if (problem != null && throwException) {
            throw new IllegalStateException(problem);
        }
        return problem == null;
    }

    public Class<?> getClassType() {
        return classType;
    }

    public String getName() {
        return name;
    }

    public ContentUriInfo getDefaultContentUriInfo() {
        return defaultContentUriInfo;
    }

    public void setDefaultContentUriInfo(ContentUriInfo defaultContentUriInfo) {
        this.defaultContentUriInfo = defaultContentUriInfo;
    }

    public ContentMimeTypeVndInfo getDefaultContentMimeTypeVndInfo() {
        return defaultContentMimeTypeVndInfo;
    }

    public void setDefaultContentMimeTypeVndInfo(ContentMimeTypeVndInfo defaultContentMimeTypeVndInfo) {
        this.defaultContentMimeTypeVndInfo = defaultContentMimeTypeVndInfo;
    }

    public String getDefaultSortOrderString() {
        return defaultSortOrder;
    }

    public ColumnInfo getIdColumnInfo() {
        return idColumnInfo;
    }

    public Map<String, String> getProjectionMap() {
        return projectionMap;
    }
}
