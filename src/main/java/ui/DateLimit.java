package ui;

/**
 * A point in time (epoch millis) that day clicks are compared with.
 */
public final class DateLimit {

    public final long millis;

    public DateLimit(long millis) {
        this.millis = millis;
    }
}
