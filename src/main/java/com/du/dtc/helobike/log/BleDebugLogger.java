/*
 * Writes each debug, warning or error message twice: to logcat under its tag, and as a timestamped
 * line appended to one log file in the app's files directory. Appends are serialized by the class
 * lock, so lines from different threads do not interleave. exportLogs reads the whole file back
 * and offers it as plain text through a share chooser.
 */
package com.du.dtc.helobike.log;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.du.dtc.helobike.MyBikeApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log of the BLE work: each line goes to logcat and, with its time and level, to a file in
 * the app's files dir, which exportLogs shares.
 */
public final class BleDebugLogger {
    public static final String FILE_NAME = "ble_debug.log";

    private BleDebugLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        append("D", tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        append("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        append("E", tag, msg);
    }

    public static File logFile() {
        // Dereferences MyBikeApp.instance, so calling this before the app instance is set throws
        // NullPointerException; append checks for that first.
        return new File(MyBikeApp.instance.getFilesDir(), FILE_NAME);
    }

    private static synchronized void append(String level, String tag, String msg) {
        // Messages logged before the app instance exists reach logcat only.
        if (MyBikeApp.instance == null) return;
        // Formatted in the default time zone to the millisecond.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        // Opened in append mode, so earlier lines are kept across calls and app runs;
        // try-with-resources closes the writer even when the write fails.
        try (FileWriter writer = new FileWriter(logFile(), StandardCharsets.UTF_8, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat; the caller continues and the line is
            // missing from the file.
            Log.e("BleDebugLogger", "Không ghi được file log: " + e.getMessage());
        }
    }

    /** Shares the log file's text through the system chooser; a toast where there is none. */
    public static void exportLogs(Activity activity) {
        String text = "";
        File file = logFile();
        try {
            // The whole file is read into memory; a missing or unreadable file leaves the text
            // empty.
            if (file.exists()) text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("BleDebugLogger", "Không đọc được file log: " + e.getMessage());
        }
        // Empty text ends in a toast instead of the chooser.
        if (text.isEmpty()) {
            Toast.makeText(activity, "Không có log để gửi", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "BLE log");
        // The log goes as the message body, not as an attached file.
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, "Gửi log"));
    }
}
