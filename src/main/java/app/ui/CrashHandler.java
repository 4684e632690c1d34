package app.ui;

import android.content.Context;
import android.util.Log;

import com.du.dtc.helobike.log.BleDebugLogger;

/**
 * Default uncaught-exception handler: writes the crash to the BLE debug log, then hands it to the
 * handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        BleDebugLogger.error("CrashHandler", "Crash trên luồng " + thread.getName() + ":\n"
                + Log.getStackTraceString(throwable));
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
