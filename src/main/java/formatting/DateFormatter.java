/*
 * Picks a day label by comparing the date's calendar fields with the current moment, then appends
 * the time in the form that matches the device clock setting. Month names are always in English,
 * whatever language the app uses.
 */
package formatting;

import android.content.Context;

import com.veltarel.VeltaRelApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppHelper;

/**
 * Short date-time text for list rows: "Today, 15:05", "Yesterday, 15:05", otherwise
 * "12-Dec-24, 15:05". The time is in 12-hour form ("03:05 PM") when the 24-hour setting is off.
 */
public class DateFormatter {

    public String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        Context context = VeltaRelApplication.getAppContext();
        // With no application context, the 24-hour form is used.
        boolean twentyFourHour = context == null || AppHelper.is24HourFormat(context);
        String time = new SimpleDateFormat(twentyFourHour ? "HH:mm" : "hh:mm a", Locale.ENGLISH).format(date);

        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Days are compared by year and day-of-year in the default time zone, so 23:59 yesterday
        // and 00:01 today get different labels.
        if (isSameDay(day, today)) {
            return "Today, " + time;
        }
        // Stepping back one day-of-year from 1 January rolls into 31 December of the previous
        // year, so a date on that day still reads as Yesterday.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, today)) {
            return "Yesterday, " + time;
        }
        return new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(date) + ", " + time;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
