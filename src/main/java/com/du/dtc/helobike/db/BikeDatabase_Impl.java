package com.du.dtc.helobike.db;

import app.ui.InvalidationTracker;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BikeDatabase_Impl extends BikeDatabase {
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        java.util.HashMap<String, String> map = new java.util.HashMap<>(0);
        java.util.HashMap<String, java.util.Set<String>> map2 = new java.util.HashMap<>(0);
        // Both maps are empty with initial capacity 0. "bike_logs" is the only table name passed.
        return new InvalidationTracker(this, map, map2, "bike_logs");
    }

}
