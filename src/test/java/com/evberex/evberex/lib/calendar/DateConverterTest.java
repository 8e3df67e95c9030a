/*
 * Checks DateConverter's Persian–Gregorian conversion: a known date each way, the leap-year end of
 * Esfand, and a round trip over every day of about a century.
 */
package com.evberex.evberex.lib.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateConverterTest {
    /**
     * Converts each way and compares as y/m/d strings, so a failure shows the whole date rather
     * than one field.
     */
    private static void assertSameDay(int persianYear, int persianMonth, int persianDay, int year, int month, int day) {
        CivilDate civil = DateConverter.persianToCivil(new PersianDate(persianYear, persianMonth, persianDay));
        assertEquals(year + "/" + month + "/" + day, civil.getYear() + "/" + civil.getMonth() + "/" + civil.getDayOfMonth());
        PersianDate persian = DateConverter.civilToPersian(new CivilDate(year, month, day));
        assertEquals(persianYear + "/" + persianMonth + "/" + persianDay,
                persian.getYear() + "/" + persian.getMonth() + "/" + persian.getDayOfMonth());
    }

    @Test
    public void convertsBothWays() {
        assertSameDay(1370, 5, 12, 1991, 8, 3);
    }

    @Test
    public void leapYearsEndEsfandOnThe30th() {
        // 1403 is a leap year, so Esfand 30 exists and falls on 20 March 2025; 1402 is not, so its
        // Esfand has 29 days.
        assertSameDay(1403, 12, 30, 2025, 3, 20);
        assertEquals(29, PersianDate.getMonthLength(1402, 12));
    }

    @Test
    public void everyDayOfACenturyComesBack() {
        java.util.Calendar calendar = new java.util.GregorianCalendar(1921, java.util.Calendar.MARCH, 21);
        // 100 × 366 days from 21 March 1921 cover a little over a century; each date is packed as
        // yyyymmdd, e.g. 1921/3/21 as 19210321, so a single comparison checks it.
        for (int i = 0; i < 100 * 366; i++) {
            CivilDate civil = new CivilDate(calendar);
            CivilDate back = DateConverter.persianToCivil(DateConverter.civilToPersian(civil));
            assertEquals(civil.getYear() * 10000 + civil.getMonth() * 100 + civil.getDayOfMonth(),
                    back.getYear() * 10000 + back.getMonth() * 100 + back.getDayOfMonth());
            calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }
}
