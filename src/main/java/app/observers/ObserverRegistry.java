/*
 * Keeps one process-wide list of no-argument callbacks behind a single instance; notifyObservers
 * runs every registered callback in the order it was added.
 */
package app.observers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ObserverRegistry {
    public static final ObserverRegistry INSTANCE = new ObserverRegistry();

    /**
     * Static, so all callers share it; a callback added twice is run twice, and removeObserver
     * drops only its first entry.
     */
    private static final List observers = new ArrayList();

    private ObserverRegistry() {}

    public final void removeObserver(Function0 observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        observers.remove(observer);
    }

    public final void notifyObservers() {
        for (Function0 observer : (Iterable<Function0>) observers) {
            observer.invoke();
        }
    }

    public final void addObserver(Function0 observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        observers.add(observer);
    }
}
