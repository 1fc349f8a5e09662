package com.zennono.hula.core.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * The weekday a month starts on (Sunday 1), found from any day of it and that day's weekday; the
 * chat records' calendar puts that many cells less one before the month's first day.
 */
public class TimeUtilsTest {

    @Test
    public void firstWeekdayOfAMonthFromAnyOfItsDays() {
        // December 2026 starts on a Tuesday: from its first day, a day a week on and a later Sunday
        assertEquals(Calendar.TUESDAY, TimeUtils.getFirstDayWeekOfMonth(Calendar.TUESDAY, 1));
        // Day 8 is a week after day 1, so it has the same weekday.
        assertEquals(Calendar.TUESDAY, TimeUtils.getFirstDayWeekOfMonth(Calendar.TUESDAY, 8));
        // Day 13 is 12 days on, 1 week and 5 days. Sunday (1) back 5 wraps to Tuesday (3).
        assertEquals(Calendar.TUESDAY, TimeUtils.getFirstDayWeekOfMonth(Calendar.SUNDAY, 13));
        // November 2026 starts on a Sunday: no cell before its first day
        assertEquals(Calendar.SUNDAY, TimeUtils.getFirstDayWeekOfMonth(Calendar.SUNDAY, 1));
        // Day 10 is Tuesday (3): back 9 days gives 3 - 9 = -6, which wraps to Sunday (1). Day 3
        // Monday (2) back 2 wraps from 0 to Saturday (7).
        assertEquals(Calendar.SUNDAY, TimeUtils.getFirstDayWeekOfMonth(Calendar.TUESDAY, 10));
        // August 2026 starts on a Saturday, later in the week than the day it is found from
        assertEquals(Calendar.SATURDAY, TimeUtils.getFirstDayWeekOfMonth(Calendar.MONDAY, 3));
    }
}
