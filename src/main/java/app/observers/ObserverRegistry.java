package app.observers;

import Ed.a_2;
import Fd.s_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. Observers stay registered until removed.
 */
public final class ObserverRegistry {
    public static final ObserverRegistry INSTANCE = new ObserverRegistry();

    /**
     * Duplicates are kept, and each one is notified once per add.
     */
    private static final List observers = new ArrayList();

    private ObserverRegistry() {}

    public final void removeObserver(a_2 observer) {
        s_2.f(observer, "observer");
        observers.remove(observer);
    }

    /**
     * Observers must not add or remove during this loop. Changing the ArrayList mid-iteration
     * throws ConcurrentModificationException.
     */
    public final void notifyObservers() {
        for (a_2 observer : (Iterable<a_2>) observers) {
            observer.invoke();
        }
    }

    public final void addObserver(a_2 observer) {
        s_2.f(observer, "observer");
        observers.add(observer);
    }
}
