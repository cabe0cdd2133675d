/*
 * Converts between Date values and display or stored strings. Null input gives an empty string, or
 * null when parsing. Display formats follow the device's default locale, while the stored form is
 * parsed with a fixed US locale.
 */
package com.selvinia.resortapp.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String dateToString(Date date) {

        String dateString = "";

        if (date != null) {

            // Two-digit day and month and a four-digit year, separated by dots.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            dateString = dateFormat.format(date);
        }

        return dateString;
    }

    public static Date parseDatabaseDateString(String dateString) {

        Date date = null;

        if (dateString != null) {

            // A fixed US locale keeps parsing independent of the device language. A failed parse
            // is only logged, and null is returned.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

            try {
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static String dayAbbreviation(Date date) {

        String dayAbbreviation = "";

        if (date != null) {
            // EE yields the locale's short weekday name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EE", Locale.getDefault());
            dayAbbreviation = dateFormat.format(date);
        }

        return dayAbbreviation;
    }

    public static String sectionHeaderDate(Date date) {

        String sectionHeaderDate = "";

        if (date != null) {

            SimpleDateFormat sectionDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            sectionHeaderDate = sectionDateFormat.format(date);
        }

        return sectionHeaderDate;
    }
}
