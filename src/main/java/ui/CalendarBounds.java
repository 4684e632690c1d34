package ui;

import java.util.Calendar;

/**
 * The months a calendar pages through, from firstPage to lastPage, opening on currentPage; limit
 * is what its day clicks are checked against.
 */
public final class CalendarBounds {

    public final CalendarMonth firstPage;

    public final CalendarMonth currentPage;

    public final CalendarMonth lastPage;

    public final Object limit;

    /**
     * Months from firstPage to lastPage, both included.
     */
    public final int pageCount;

    public CalendarBounds(CalendarMonth firstPage, CalendarMonth currentPage, CalendarMonth lastPage, Object limit) {
        this.firstPage = firstPage;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.limit = limit;
        Calendar first = firstPage.calendar;
        Calendar last = lastPage.calendar;
        this.pageCount = (last.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + last.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
    }
}
