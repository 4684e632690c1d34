/*
 * Sets up the application at startup. It stores the running instance in a static field, reads the
 * "BikeFreqPrefs" values, copies the Dat Bike filter setting into FeatureFlags, and installs a
 * crash handler for every thread.
 */
package com.du.dtc.helobike;

import app.ui.CrashHandler;
import app.ui.FeatureFlags;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MyBikeApp extends Application {
    public static MyBikeApp instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned first, so code reached later in startup can already use MyBikeApp.instance.
        instance = this;

        SharedPreferences prefs = getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);

        prefs.getBoolean("isAllowHistoryLog", true);
        // The filter is on by default when the key has never been saved.
        FeatureFlags.bikeFilterEnabled = prefs.getBoolean("isOnlyShowDatBike", true);
        prefs.getInt("keepAliveInterval", 5000);
        prefs.getInt("scanRadarActive", 1000);
        prefs.getInt("scanRadarBg", 60000);
        prefs.getInt("pollActive", 1000);
        prefs.getInt("pollDrive", 5000);
        prefs.getInt("pollOff", 3600000); // 1 tiếng
        prefs.getInt("pollBg", 60000);
        prefs.getInt("logDrive", 30000);
        prefs.getInt("logPark", 300000); // 5 phút
        prefs.getInt("logOff", 3600000); // 1 tiếng
        prefs.getInt("logBg", 60000);

        // --- BẪY LỖI TỔNG THỂ CHO TOÀN APP ---
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
}
