/*
 * Groups uri, projection, selection, selectionArgs and sortOrder, the arguments of
 * ContentResolver.query, with a nullable filterIsActive flag.
 */
package com.selvinia.resortapp.utilities;

import android.net.Uri;

public class ContentQuerySettings {
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
    public Boolean filterIsActive;


}
