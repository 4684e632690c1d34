package app.ui;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Watches a database's tables for changes; it knows which tables it tracks. Views (viewTables)
 * are not tracked themselves.
 */
public final class InvalidationTracker {

    public final Object database;

    /**
     * Tracked table names, lower-cased as SQLite compares them; a table's shadow table is tracked
     * with it.
     */
    public final Set<String> tableNames = new HashSet<>();

    public InvalidationTracker(Object database, Map<String, String> shadowTables, Map<String, Set<String>> viewTables, String... tables) {
        this.database = database;
        for (String table : tables) {
            tableNames.add(table.toLowerCase(Locale.US));
            String shadow = shadowTables.get(table);
            if (shadow != null) {
                tableNames.add(shadow.toLowerCase(Locale.US));
            }
        }
    }

    public final boolean isTracked(String table) {
        return tableNames.contains(table.toLowerCase(Locale.US));
    }
}
