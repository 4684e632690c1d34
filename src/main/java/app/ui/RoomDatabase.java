package app.ui;

/**
 * Base of the app's database: a subclass names the tables its invalidation tracker watches.
 */
public abstract class RoomDatabase {
    public abstract InvalidationTracker createInvalidationTracker();
}
