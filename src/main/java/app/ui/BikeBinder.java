package app.ui;

import android.os.Binder;

/**
 * The binder BikeBackgroundService returns from onBind.
 */
public final class BikeBinder extends Binder {
}
