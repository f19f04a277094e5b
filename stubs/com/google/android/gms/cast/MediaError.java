// Stand-in for Google Play services' MediaError (com.google.android.gms.cast): the project only
// names the type.
package com.google.android.gms.cast;

public class MediaError {
}
