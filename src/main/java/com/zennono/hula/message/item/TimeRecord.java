package com.zennono.hula.message.item;

import java.util.Arrays;

/**
 * One month card of the chat's records by date: its year and month (1-based), the weekday its
 * first day falls on (1-based), one flag per day shown (1 for a day holding a message) and the
 * checked day's index (-1 for none).
 */
public class TimeRecord {

    private int year;
    private int month;
    /**
     * The weekday of the 1st, 1-based.
     */
    private int first;
    private int[] days;
    /**
     * It defaults to 0, not -1, until set.
     */
    private int checked;

    public int getYear() {

        return year;
    }

    public void setYear(int year) {

        this.year = year;
    }

    public int getMonth() {

        return month;
    }

    public void setMonth(int month) {

        this.month = month;
    }

    public int getFirst() {

        return first;
    }

    public void setFirst(int first) {

        this.first = first;
    }

    public int[] getDays() {

        return days;
    }

    /**
     * Shows count days, keeping the flags of the days already marked.
     */
    public void setDays(int count) {

        // copyOf keeps the flags that fit, pads new days with 0 and drops the days past count:
        // going from 31 to 30 loses day 31's flag.
        days = days == null ? new int[count] : Arrays.copyOf(days, count);
    }

    /**
     * Marks the day (1-based) as holding a message.
     */
    public void setDay(int day) {

        // setDays must run first, and day must be 1..count.
        days[day - 1] = 1;
    }

    public int getChecked() {

        return checked;
    }

    public void setChecked(int checked) {

        this.checked = checked;
    }
}
