/*
 * Abstract RoomDatabase subclass with no members; BikeDatabase_Impl makes it concrete.
 */
package com.du.dtc.helobike.db;

import app.ui.RoomDatabase;

public abstract class BikeDatabase extends RoomDatabase {
}
