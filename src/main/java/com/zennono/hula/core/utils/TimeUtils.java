/*
 * Formats, parses and compares times using Calendar and SimpleDateFormat in the default time zone
 * and locale. It also converts millisecond spans into clock text or coarse units. Most methods
 * read the current time themselves and keep no state between calls. A new SimpleDateFormat is
 * created on every call, so no formatter is shared between threads.
 */
package com.zennono.hula.core.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {

    /**
     * These products are computed in int arithmetic and then widened; even ONE_WEEK, 604,800,000
     * ms, fits in an int.
     */
    public static final long ONE_MINUTE = 1000 * 60;
    public static final long ONE_HOUR = 1000 * 60 * 60;
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;
    public static final long HALF_DAY = ONE_DAY / 2;
    public static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;

    /**
     * Non-leap month lengths, indexed by month minus one; February is handled before this table is
     * read.
     */
    private static final int[] MONTH = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static String getCurrent(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    public static String format(long time) {
        // Splits a duration into hours, minutes and seconds, each padded to two digits. For
        // example, 3,725,000 ms gives "01:02:05", and 65,000 ms stays under an hour and gives
        // "01:05".
        long minPart = time % ONE_HOUR;
        long minute = minPart / ONE_MINUTE;
        long millis = minPart % ONE_MINUTE;
        long second = millis / 1000;
        long hour = time / ONE_HOUR;
        String result = "";
        if (time < ONE_HOUR) {
            result = (minute < 10 ? "0" + minute : minute) + ":";
            result += (second < 10 ? "0" + second : second);
        } else {
            result = (hour < 10 ? "0" + hour : hour) + ":";
            result += (minute < 10 ? "0" + minute : minute) + ":";
            result += (second < 10 ? "0" + second : second);
        }
        return result;
    }

    public static String format(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    public static String format(Date date, String format) {
        String result = null;
        try {
            if (date != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
                result = simpleDateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH starts at 0, so the +1 gives 1 to 12, the numbering that isThisMonth and
        // getMonthDays expect.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static boolean isThisMonth(int year, int month) {
        return year == getYear() && month == getMonth();
    }

    public static int getFirstDayWeekOfMonth(int dayOfWeek, int dayOfMonth) {
        // Returns the Calendar weekday of the month's 1st, given the weekday of a known day. For
        // example, if the 10th is a Wednesday (4), then (10 − 4) % 7 = 6 and (7 − 6) % 7 + 1 = 2,
        // which is Monday. A negative difference still works: the 1st with weekday 5 gives −4,
        // then 11 % 7 + 1 = 5.
        return (7 - (dayOfMonth - dayOfWeek) % 7) % 7 + 1;
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isYesterday(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Moves one calendar day back from now and compares year and day-of-year, so on the first
        // day of a year the last day of the previous year still counts as yesterday.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == day;
    }

    public static long getTodayHour(int hour) {
        return getDayHour(0, hour);
    }

    public static long getDayHour(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // add() rolls over month and year boundaries, so a day offset of 1 on the last day of a
        // month lands on the 1st of the next month.
        calendar.add(Calendar.DAY_OF_YEAR, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int getDays(long from, long to) {
        // Counts whole 24-hour spans, truncating the remainder, so 1.9 days gives 1. A negative
        // span is clamped to 0.
        long result = (to - from) / ONE_DAY;
        return result > 0 ? (int) result : 0;
    }

    public static int getMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Returns a value from 0 to 1439; for example, 13:30 gives 810.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static int getTodayWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // month is passed straight to Calendar.MONTH, which counts January as 0.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result runs from 0 for Sunday
        // to 6 for Saturday.
        int result = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return result >= 0 ? result : 0;
    }

    public static int getMonthDays(int year, int month) {
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        }
        try {
            // month runs from 1 to 12; any other month fails the array lookup and the method
            // returns 0.
            return MONTH[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return 0;
    }

    private static boolean isLeapYear(int year) {
        // Years divisible by 4 are leap years unless they are centuries; centuries are leap years
        // only when divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    public static long parse(String time, String format) {
        // Parsing uses the default locale; a text that fails to parse returns 0, the same value as
        // the epoch instant.
        DateFormat dateFormat = new SimpleDateFormat(format);
        try {
            Date dateTime = dateFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Date toDate(String source, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date target = null;
        try {
            // A parse failure leaves target null, and nothing is printed.
            target = dateFormat.parse(source);
        } catch (ParseException e) {
        }
        return target;
    }

    public static int getAge(Date birthday) {
        Calendar calendar = Calendar.getInstance();
        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH);
        int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(birthday);
        int yearBirth = calendar.get(Calendar.YEAR);
        int monthBirth = calendar.get(Calendar.MONTH);
        int dayBirth = calendar.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        // The year difference is reduced by one while this year's birthday is still ahead; for
        // example, a birthday on the 15th of this month, checked on the 10th, gives one year less.
        if (monthNow == monthBirth && dayNow < dayBirth) {
            --age;
        } else if (monthNow < monthBirth) {
            --age;
        }
        // A birthday in the future would give a negative age, so it is clamped to 0.
        return age < 0 ? 0 : age;
    }

    public static boolean isInTimeSlot(int beginTime, int endTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // 开始时间大于结束时间时表示跨天
        if (beginTime > endTime) {
            // Both bounds are in minutes of the day and are exclusive. For example, begin 1320 and
            // end 360 span the night, so 23:00 (1380) is inside while exactly 22:00 (1320) is not.
            return minuteOfDay > beginTime || minuteOfDay < endTime;
        }
        return minuteOfDay > beginTime && minuteOfDay < endTime;
    }

    public static long toSeconds(long time) {
        // Each step truncates; months are taken as 30 days and years as 12 such months, so 400
        // days of milliseconds gives 13 months and 1 year.
        return time / 1000;
    }

    public static long toMinutes(long time) {
        return toSeconds(time) / 60;
    }

    public static long toHours(long time) {
        return toMinutes(time) / 60;
    }

    public static long toDays(long time) {
        return toHours(time) / 24;
    }

    public static long toMonths(long time) {
        return toDays(time) / 30;
    }

    public static long toYears(long time) {
        return toMonths(time) / 12;
    }
}
