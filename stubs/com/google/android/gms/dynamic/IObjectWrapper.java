// Stand-in for Google Play services' IObjectWrapper (com.google.android.gms.dynamic): an object
// handed between the client's parts.
package com.google.android.gms.dynamic;

/**
 * No members here, unlike Play services, whose IObjectWrapper is a Binder interface that extends
 * IInterface.
 */
public interface IObjectWrapper {
}
