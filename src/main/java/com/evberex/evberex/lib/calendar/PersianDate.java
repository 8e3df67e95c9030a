package com.evberex.evberex.lib.calendar;

/**
 * A Solar Hijri date; month is 1-based. Months 1-6 have 31 days, 7-11 have 30, and the twelfth 29,
 * or 30 in a leap year.
 */
public class PersianDate {
    /**
     * Positions of the leap years in each 33-year cycle.
     */
    private static final int[] LEAP_YEARS_IN_CYCLE = {1, 5, 9, 13, 17, 22, 26, 30};

    private int year;
    private int month;
    private int day;

    public PersianDate(int year, int month, int day) {
        if (year < 1) throw new YearOutOfRangeException("Year " + year + " is out of range!");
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

    public static boolean isLeapYear(int year) {
        return leapYearsBefore(year + 1) > leapYearsBefore(year);
    }

    public static int getMonthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isLeapYear(year) ? 30 : 29;
    }

    /**
     * Leap years among the years 1 to year - 1.
     */
    static int leapYearsBefore(int year) {
        int count = (year - 1) / 33 * 8;
        for (int position : LEAP_YEARS_IN_CYCLE) {
            if (position <= (year - 1) % 33) count++;
        }
        return count;
    }
}
