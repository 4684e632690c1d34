package ui;

/**
 * The calendar that owns the month pages: its bounds and the limit its day clicks are checked
 * against.
 */
public final class CalendarHost {

    /**
     * How calendars are laid out: 0, the default, shows the day grid.
     */
    public static int layoutMode;

    public final CalendarBounds config;

    public CalendarHost(CalendarBounds config) {
        this.config = config;
    }
}
