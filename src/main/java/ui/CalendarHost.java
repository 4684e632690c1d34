package ui;

/**
 * The calendar that owns the month pages: its bounds and the limit its day clicks are checked
 * against.
 */
public final class CalendarHost {

    public final CalendarBounds config;

    /**
     * The day last picked (its millis), null until one is.
     */
    public Long selection;

    public CalendarHost(CalendarBounds config) {
        this.config = config;
    }
}
