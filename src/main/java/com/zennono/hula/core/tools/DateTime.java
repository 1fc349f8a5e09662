/*
 * Formats timestamps, durations, dates, and month or weekday names for display. It uses the
 * default locale through java.text.DateFormat, Android DateUtils, or string resources read via
 * App.getContext(). Every method is a stateless static helper, and every long argument is epoch
 * milliseconds.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.text.format.DateUtils;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.TimeUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    /**
     * Splits seconds into minutes and seconds, so 125 gives "02:05"; minutes above 99 simply print
     * more digits.
     */
    public static String getClockTime(int second) {
        int minutes = (second / 60);
        int seconds = second % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Time of day only, in MEDIUM style.
     */
    public static String getShortTime(long time) {
        return DateFormat
                .getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())
                .format(new Date(time));
    }

    /**
     * Date and time both use MEDIUM style, while getShortDateTime below uses SHORT for both.
     */
    public static String getDateTime(long time) {
        return DateFormat
                .getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                .format(new Date(time));
    }

    public static String getShortDate(long time) {
        return DateFormat
                .getDateInstance(DateFormat.SHORT, Locale.getDefault())
                .format(new Date(time));
    }

    public static String getShortDateTime(long time) {
        return DateFormat
                .getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
                .format(new Date(time));
    }

    /**
     * Delegates to DateUtils, which phrases the time relative to now, for example as minutes or
     * days ago.
     */
    public static CharSequence getRelativeTime(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(context, time);
    }

    /**
     * Numeric date form, laid out by DateUtils according to the device settings.
     */
    public static String getAlbumDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_NUMERIC_DATE);
    }

    /**
     * Turns a day/month/year string into year-month-day form by parsing it with dd/MM/yyyy and
     * formatting it with yyyy-MM-dd through TimeUtils.
     */
    public static String getFacebookBirthday(String day) {
        Date date = TimeUtils.toDate(day, "dd/MM/yyyy");
        return TimeUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * True when time falls on the current local day.
     */
    public static boolean isToday(long time) {
        return DateUtils.isToday(time);
    }

    // month is 1-based (1 = January)
    public static String getMonth(int month) {
        // Values outside 1 to 12 match no case and return this empty string. Each case loads a
        // localized name from the string resources.
        String result = "";
        switch (month) {
            case 1:
                result = App.getContext().getString(R.string.january);
                break;
            case 2:
                result = App.getContext().getString(R.string.february);
                break;
            case 3:
                result = App.getContext().getString(R.string.marzo);
                break;
            case 4:
                result = App.getContext().getString(R.string.abril);
                break;
            case 5:
                result = App.getContext().getString(R.string.maggio);
                break;
            case 6:
                result = App.getContext().getString(R.string.june);
                break;
            case 7:
                result = App.getContext().getString(R.string.july);
                break;
            case 8:
                result = App.getContext().getString(R.string.agosto);
                break;
            case 9:
                result = App.getContext().getString(R.string.september);
                break;
            case 10:
                result = App.getContext().getString(R.string.ottobre);
                break;
            case 11:
                result = App.getContext().getString(R.string.novembre);
                break;
            case 12:
                result = App.getContext().getString(R.string.dicembre);
                break;
        }
        return result;
    }

    /**
     * week uses Calendar's day constants, where SUNDAY is 1 and SATURDAY is 7, so a Calendar
     * DAY_OF_WEEK value can be passed in directly. Any other value returns an empty string.
     */
    public static String getWeek(int week) {
        String result = "";
        switch (week) {
            case Calendar.SUNDAY:
                result = App.getContext().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                result = App.getContext().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                result = App.getContext().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                result = App.getContext().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                result = App.getContext().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                result = App.getContext().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                result = App.getContext().getString(R.string.saturday);
                break;
        }
        return result;
    }
}
