package ui;

/**
 * Handles a click on a day; owner is the CalendarHost it reports to.
 */
public final class DayClickHandler {

    public final Object owner;

    public DayClickHandler(Object owner) {
        this.owner = owner;
    }
}
