/*
 * Drives a LifecycleRegistry from the plain Activity callbacks so lifecycle-aware observers can be
 * attached to this activity.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * An Activity that is a LifecycleOwner: its lifecycle follows the activity's callbacks.
 */
public abstract class BaseActivity extends Activity implements LifecycleOwner {
    /**
     * Created with this activity as its owner; subclasses and observers reach it through
     * getLifecycle.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Upward events are sent after super, so observers run once the activity has entered the
        // new state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        // Downward events are sent before super, so observers see ON_PAUSE, ON_STOP and ON_DESTROY
        // while the activity is still in the earlier state; this mirrors the order used for the
        // upward events.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
