/*
 * Holds a Gregorian year, 1-based month and day; the Calendar constructor adds 1 because
 * Calendar.MONTH counts from 0, and year 0 throws, while month and day are stored unchecked.
 */
package com.evberex.evberex.lib.calendar;

import java.util.Calendar;

/**
 * A Gregorian date; month is 1-based.
 */
public class CivilDate {
    private int year;
    private int month;
    private int day;

    public CivilDate(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public CivilDate(int year, int month, int day) {
        if (year == 0) throw new YearOutOfRangeException("Year 0 is invalid!");
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return day;
    }
}
