// Stand-in for Google Play services' Api (com.google.android.gms.common.api): only the client key.
package com.google.android.gms.common.api;

public final class Api {

    private Api() {
    }

    /** Tells one API's client apart from the others by identity. */
    public static final class ClientKey {
    }
}
