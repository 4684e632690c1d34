package ui;

import java.util.Calendar;

public final class CalendarHelper {
    private CalendarHelper() {
    }

    /**
     * A copy to change without touching the original (same time, zone and week start).
     */
    public static Calendar copy(Calendar calendar) {
        return (Calendar) calendar.clone();
    }
}
