/*
 * Represents a month by a Calendar set to its first day at midnight, in the source calendar's
 * zone. Equality and hash depend only on year and month, so two months from different zones or
 * week starts still match. displayName formats that first day with the default locale's best
 * month-and-year pattern.
 */
package ui;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One month: calendar is its first day at midnight, in the given calendar's zone.
 */
public final class CalendarMonth {

    public final Calendar calendar;

    public CalendarMonth(Calendar calendar) {
        // Cloning leaves the caller's calendar unchanged, and clearing the clock fields makes
        // getTimeInMillis the month's start.
        Calendar first = CalendarHelper.copy(calendar);
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        this.calendar = first;
    }

    /**
     * Month and year in the default locale's form (e.g. "tháng 3 năm 2024").
     */
    public final String displayName() {
        Locale locale = Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "yMMMM"), locale);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CalendarMonth)) {
            return false;
        }
        Calendar other = ((CalendarMonth) o).calendar;
        return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == other.get(Calendar.MONTH);
    }

    @Override
    public final int hashCode() {
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }
}
