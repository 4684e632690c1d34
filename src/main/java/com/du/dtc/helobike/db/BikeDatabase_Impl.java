/*
 * Concrete BikeDatabase that builds its InvalidationTracker from empty shadow-table and view maps
 * and the single table name bike_logs, so no other table is registered.
 */
package com.du.dtc.helobike.db;

import app.ui.InvalidationTracker;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BikeDatabase_Impl extends BikeDatabase {
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        java.util.HashMap<String, String> shadowTablesMap = new java.util.HashMap<>(0);
        java.util.HashMap<String, java.util.Set<String>> viewTables = new java.util.HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "bike_logs");
    }

}
