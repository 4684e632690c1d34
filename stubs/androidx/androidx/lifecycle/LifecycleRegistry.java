// Stand-in for androidx.lifecycle.LifecycleRegistry, whose library is served only as an AAR.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** A lifecycle whose state is moved by its owner; each move is told to its observers. */
public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        // Unlike the library, which sends a new observer the events up to the current state, this
        // stub only records the observer.
        observers.add(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                state = State.CREATED;
                break;
            case ON_START:
            case ON_PAUSE:
                state = State.STARTED;
                break;
            case ON_RESUME:
                state = State.RESUMED;
                break;
            case ON_DESTROY:
                state = State.DESTROYED;
                break;
            default:
                return;
        }
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            // The library also delivers events to other observer kinds, such as
            // DefaultLifecycleObserver; this stub notifies only LifecycleEventObserver.
            if (observer instanceof LifecycleEventObserver) {
                ((LifecycleEventObserver) observer).onStateChanged(owner, event);
            }
        }
    }
}
