/*
 * Maps each date to a single day count and back. civilDayNumber counts Gregorian days,
 * persianYearStart counts Solar Hijri days from its year 1, and PERSIAN_EPOCH links the two
 * counts. civilToPersian subtracts the epoch and finds the year and month by stepping forward;
 * persianToCivil adds the epoch back and inverts civilDayNumber arithmetically.
 */
package com.evberex.evberex.lib.calendar;

/**
 * Converts between the Gregorian and the Solar Hijri calendars through a day count.
 */
public class DateConverter {
    /**
     * Day number of 1/1/1 Solar Hijri in civilDayNumber's count, fixed by 1300/1/1 = 1921-03-21.
     */
    private static final long PERSIAN_EPOCH = civilDayNumber(1921, 3, 21) - persianYearStart(1300);

    public static PersianDate civilToPersian(CivilDate civil) {
        long days = civilDayNumber(civil.getYear(), civil.getMonth(), civil.getDayOfMonth()) - PERSIAN_EPOCH;
        if (days < 0) throw new YearOutOfRangeException("Date is before the Solar Hijri calendar");
        // Each year has at most 366 days, so this first guess is never past the true year and the
        // loop below only has to step forward.
        int year = (int) (days / 366) + 1;
        while (persianYearStart(year + 1) <= days) year++;
        int dayOfYear = (int) (days - persianYearStart(year));
        int month = 1;
        // Subtracts whole months, e.g. day-of-year 200 passes six months of 31 (186), leaves 14,
        // and becomes day 15 of month 7.
        while (dayOfYear >= PersianDate.getMonthLength(year, month)) {
            dayOfYear -= PersianDate.getMonthLength(year, month);
            month++;
        }
        return new PersianDate(year, month, dayOfYear + 1);
    }

    public static CivilDate persianToCivil(PersianDate persian) {
        int month = persian.getMonth();
        // Six months of 31 come before month 7, so month 8 starts after 186 + 30 = 216 days.
        long dayOfYear = (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + persian.getDayOfMonth() - 1;
        long day = PERSIAN_EPOCH + persianYearStart(persian.getYear()) + dayOfYear;
        // Inverse of civilDayNumber.
        long era = Math.floorDiv(day, 146097);
        long dayOfEra = day - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfShiftedYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long shiftedMonth = (5 * dayOfShiftedYear + 2) / 153;
        int civilDay = (int) (dayOfShiftedYear - (153 * shiftedMonth + 2) / 5 + 1);
        int civilMonth = (int) (shiftedMonth < 10 ? shiftedMonth + 3 : shiftedMonth - 9);
        // January and February belong to the shifted year that began the previous March, hence the
        // extra 1.
        long civilYear = yearOfEra + era * 400 + (civilMonth <= 2 ? 1 : 0);
        return new CivilDate((int) civilYear, civilMonth, civilDay);
    }

    private static long persianYearStart(int year) {
        return 365L * (year - 1) + PersianDate.leapYearsBefore(year);
    }

    /**
     * Days from March 1 of year 0 of the proleptic Gregorian calendar.
     */
    private static long civilDayNumber(int year, int month, int day) {
        long shiftedYear = month <= 2 ? year - 1 : year;
        long era = Math.floorDiv(shiftedYear, 400);
        long yearOfEra = shiftedYear - era * 400;
        long dayOfShiftedYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfShiftedYear;
        return era * 146097 + dayOfEra;
    }
}
