/*
 * Static, stateless helpers: reading a host out of a URL string, checking connectivity, loading
 * bundled fonts, weather icons and text from assets, stripping the time from dates, and turning a
 * DateFilterType into a display title and a matching SQL filter. The title and SQL methods branch
 * over the same enum cases, so a case added to one needs the same case in the other to keep label
 * and filter in step. The asset loaders log or swallow IOException and return null instead of
 * throwing.
 */
package com.selvinia.resortapp.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import com.selvinia.resortapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Helper implements Commons {

    /**
     * Skips past the first "//" if there is one, then stops at the next '/' or ':' after that
     * point. For "ab//cd:9/e" the start is 4, the slash is at 8 and the colon at 6 comes first,
     * giving "cd". Without "//" the scan starts at 0.
     */
    public static String getHost(String url) {
        if (url == null || url.length() == 0) return "";

        int doubleslash = url.indexOf("//");

        if (doubleslash == -1) {
            doubleslash = 0;
        } else {
            doubleslash += 2;
        }

        int end = url.indexOf('/', doubleslash);
        end = end >= 0 ? end : url.length();

        int port = url.indexOf(':', doubleslash);
        end = (port > 0 && port < end) ? port : end;

        return url.substring(doubleslash, end);
    }

    /**
     * True only when there is an active network that is connected or connecting. No active network
     * gives false.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Each call builds a new Typeface from the asset file. The *TypefaceName methods below return
     * the same file names without the fonts/ folder.
     */
    public static Typeface latoRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
    }

    public static Typeface latoSemiBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Semibold.ttf");
    }

    public static Typeface latoBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
    }

    public static String latoRegularTypefaceName() {
        return "Lato-Regular.ttf";
    }

    public static String latoSemiBoldTypefaceName() {
        return "Lato-Semibold.ttf";
    }

    public static String latoBoldTypefaceName() {
        return "Lato-Bold.ttf";
    }

    public static String dateFilterTitleForType(Context context, DateFilterType type) {

        String dateFilterTitle = "";

        Calendar cal = Calendar.getInstance();
        // The month cases show the full month name and year in the device locale. Calendar.add
        // rolls the year over, so adding 2 to the last month of a year gives the second month of
        // the next year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        // A null type throws NullPointerException here, as with any switch on an enum.
        switch (type) {
            case DATE_FILTER_TYPE_TODAY:
                dateFilterTitle = context.getString(R.string.date_filter_title_today);
                break;
            case DATE_FILTER_TYPE_TOMORROW:
                dateFilterTitle = context.getString(R.string.date_filter_title_tomorrow);
                break;
            case DATE_FILTER_TYPE_NEXT_10DAYS:
                dateFilterTitle = context.getString(R.string.date_filter_title_next10days);
                break;
            // MONTH1 is the current month, and each following MONTHn adds n minus 1 months.
            case DATE_FILTER_TYPE_MONTH1:
                dateFilterTitle = sdf.format(cal.getTime());
                break;
            case DATE_FILTER_TYPE_MONTH2:
                cal.add(Calendar.MONTH, 1);
                dateFilterTitle = sdf.format(cal.getTime());
                break;
            case DATE_FILTER_TYPE_MONTH3:
                cal.add(Calendar.MONTH, 2);
                dateFilterTitle = sdf.format(cal.getTime());
                break;
            case DATE_FILTER_TYPE_MONTH4:
                cal.add(Calendar.MONTH, 3);
                dateFilterTitle = sdf.format(cal.getTime());
                break;
            case DATE_FILTER_TYPE_MONTH5:
                cal.add(Calendar.MONTH, 4);
                dateFilterTitle = sdf.format(cal.getTime());
                break;
            case DATE_FILTER_TYPE_MONTH6:
                cal.add(Calendar.MONTH, 5);
                dateFilterTitle = sdf.format(cal.getTime());
                break;
            default:
                dateFilterTitle = context.getString(R.string.date_filter_title_no_timeperiod);
                break;
        }

        return dateFilterTitle;
    }

    /**
     * Builds a raw SQL condition on the event_date column from SQLite date() expressions based on
     * 'now', which SQLite evaluates in UTC.
     */
    public static String sqlDateArgumentForDateFilterType(Context context, DateFilterType type) {
        String filterString = null;

        switch (type) {
            case DATE_FILTER_TYPE_TODAY:
                filterString = String.format("(%s = %s)", "date(event_date)", "date('now')");
                break;
            case DATE_FILTER_TYPE_TOMORROW:
                // Both bounds are strict: after the start of tomorrow and before the start of the
                // day after.
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of day','+1 day')", "event_date", "date('now','start of day','+2 day')");
                break;
            case DATE_FILTER_TYPE_NEXT_10DAYS:
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of day')", "event_date", "date('now','start of day','+10 day')");
                break;
            case DATE_FILTER_TYPE_MONTH1:
                // Month windows run from the start of the current month plus n minus 1 months to
                // plus n months, so MONTH3 spans +2 to +3 months.
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of month')", "event_date", "date('now','start of month','+1 month')");
                break;
            case DATE_FILTER_TYPE_MONTH2:
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of month','+1 month')", "event_date", "date('now','start of month','+2 month')");
                break;
            case DATE_FILTER_TYPE_MONTH3:
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of month','+2 month')", "event_date", "date('now','start of month','+3 month')");
                break;
            case DATE_FILTER_TYPE_MONTH4:
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of month','+3 month')", "event_date", "date('now','start of month','+4 month')");
                break;
            case DATE_FILTER_TYPE_MONTH5:
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of month','+4 month')", "event_date", "date('now','start of month','+5 month')");
                break;
            case DATE_FILTER_TYPE_MONTH6:
                filterString = String.format("((%s > %s) AND (%s < %s))", "event_date", "date('now','start of month','+5 month')", "event_date", "date('now','start of month','+6 month')");
                break;
            // Other types leave the result null, so the caller gets null instead of a condition.
            default:
                break;
        }

        return filterString;
    }

    public static Drawable weatherIconDrawable(Context context, Integer iconNumber, boolean retina) {

        String path = null;
        if (retina) {
            path = String.format(Locale.US, "images/weather/%02d_iday_small@2x.png", iconNumber);
        } else {
            path = String.format(Locale.US, "images/weather/%02d_iday_small.png", iconNumber);
        }

        InputStream ims = null;
        try {
            // A missing asset is only logged, which leaves ims null, so the method returns a null
            // Drawable.
            ims = context.getAssets().open(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // load image as Drawable
        Drawable drawable = null;
        if (ims != null) {
            drawable = Drawable.createFromStream(ims, null);
            try {
                ims.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return drawable;
    }

    /**
     * Midnight is computed in UTC, not the device zone, so 14:35 UTC becomes 00:00 UTC of that
     * day. A local evening time can therefore land on a different local calendar day. Null input
     * returns null.
     */
    public static Date removeTimeFromDate(Date inputDate) {
        Date date = null;

        if (inputDate != null) {

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(inputDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            date = cal.getTime();
        }

        return date;
    }


    /**
     * Reads the whole asset into a buffer sized by available() and decodes it with the platform
     * default charset. Any IOException is swallowed, and null is returned.
     */
    public static String loadAssetData(Context context, String filename) {

        String content = null;
        try {

            InputStream is = context.getAssets().open(filename);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            is.close();

            content = new String(buffer);

        } catch (IOException ex) {

        }

        return content;
    }

}
