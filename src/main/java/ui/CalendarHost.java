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

    /**
     * The day last picked (its millis), null until one is.
     */
    public Long selection;

    public CalendarHost(CalendarBounds config) {
        this.config = config;
    }
}
