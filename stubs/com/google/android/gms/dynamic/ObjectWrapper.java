// Stand-in for Google Play services' ObjectWrapper (com.google.android.gms.dynamic): Google's
// repository is not reachable here.
package com.google.android.gms.dynamic;

/**
 * Holds the object in a plain field, while Play services' ObjectWrapper is also a Binder stub of
 * IObjectWrapper.
 */
public final class ObjectWrapper implements IObjectWrapper {

    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static IObjectWrapper wrap(Object object) {
        return new ObjectWrapper(object);
    }

    /** The wrapped object; null for null or for a wrapper of another kind. */
    public static Object unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof ObjectWrapper ? ((ObjectWrapper) wrapper).wrapped : null;
    }
}
