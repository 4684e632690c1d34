// Stand-in for androidx.lifecycle.b, the observable value the app's code names. The library's
// MutableLiveData holds a value posted from another thread back until the main thread runs, while
// the app reads such values back at once (its auth fails on it here). Only the members the app
// calls are here.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An observable value. Observers bound to an owner hear of changes while it is started and are
 * dropped when it is destroyed; forever observers always hear of them.
 */
public class b<T> {
    private volatile T value;
    private int version;
    private final Map<Observer<? super T>, Binding> observers = new LinkedHashMap<>();

    private final class Binding implements LifecycleEventObserver {
        final Observer<? super T> observer;
        final LifecycleOwner owner;
        int seenVersion = -1;

        Binding(Observer<? super T> observer, LifecycleOwner owner) {
            this.observer = observer;
            this.owner = owner;
        }

        boolean active() {
            return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        void tell(T newValue, int newVersion) {
            if (!active() || seenVersion >= newVersion) return;
            seenVersion = newVersion;
            observer.onChanged(newValue);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeObserver(observer);
            } else if (event == Lifecycle.Event.ON_START) {
                tell(value, version);
            }
        }
    }

    public b(T initial) {
        value = initial;
    }

    public T getValue() {
        return value;
    }

    /** Sets the value now, from any thread; observers are told on the main thread. */
    public void g(T newValue) {
        int newVersion;
        synchronized (this) {
            value = newValue;
            newVersion = ++version;
        }
        new Handler(Looper.getMainLooper()).post(() -> dispatch(newValue, newVersion));
    }

    /** Sets the value and tells the observers at once; for the main thread. */
    public void i(T newValue) {
        int newVersion;
        synchronized (this) {
            value = newValue;
            newVersion = ++version;
        }
        dispatch(newValue, newVersion);
    }

    private void dispatch(T newValue, int newVersion) {
        for (Binding binding : observers.values().toArray(new b.Binding[0])) {
            binding.tell(newValue, newVersion);
        }
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        Binding binding = new Binding(observer, owner);
        observers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
        binding.tell(value, version);
    }

    public void observeForever(Observer<? super T> observer) {
        Binding binding = new Binding(observer, null);
        observers.put(observer, binding);
        binding.tell(value, version);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = observers.remove(observer);
        if (binding != null && binding.owner != null) binding.owner.getLifecycle().removeObserver(binding);
    }
}
