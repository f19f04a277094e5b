/*
 * Holds a fixed list of the control categories that routes are matched against.
 */
package routing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes the media routes a caller can use: a route matches when it offers one of the control
 * categories.
 */
public final class RouteSelector {

    private final List<String> controlCategories;

    public RouteSelector(List<String> controlCategories) {
        // Copied and then wrapped read-only, so later changes to the caller's list are not seen
        // and callers cannot change this one; order and duplicates are kept, and a null list
        // throws.
        this.controlCategories = Collections.unmodifiableList(new ArrayList<>(controlCategories));
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }
}
