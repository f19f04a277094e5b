// Stand-in for Google Play services' SafeParcelWriter
// (com.google.android.gms.common.internal.safeparcel): Google's repository is not reachable here.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes each field as a header int (0xFFFF in the upper half, the field id in the lower), its
 * size in bytes, then its value. An object is a field with id 20293 around its own fields.
 */
public final class SafeParcelWriter {

    static final int OBJECT_HEADER = 20293;

    private SafeParcelWriter() {
    }

    private static int beginField(Parcel parcel, int id) {
        // Every field takes the long header here; Play services packs a small fixed size, as of an
        // int or double, into the header's upper half instead.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** A null value is left out, or written empty (read back as null) when writeNull is set. */
    private static void writeNullable(Parcel parcel, int id, Object value, boolean writeNull, Runnable write) {
        if (value != null || writeNull) {
            int start = beginField(parcel, id);
            if (value != null) {
                write.run();
            }
            finishField(parcel, start);
        }
    }

    public static int beginObjectHeader(Parcel parcel) {
        return beginField(parcel, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeInt(parcel, id, value ? 1 : 0);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        finishField(parcel, start);
    }

    public static void writeDouble(Parcel parcel, int id, double value) {
        int start = beginField(parcel, id);
        parcel.writeDouble(value);
        finishField(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        writeNullable(parcel, id, value, writeNull, () -> parcel.writeString(value));
    }

    public static void writeStringList(Parcel parcel, int id, List<String> value, boolean writeNull) {
        writeNullable(parcel, id, value, writeNull, () -> parcel.writeStringList(value));
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        writeNullable(parcel, id, value, writeNull, () -> value.writeToParcel(parcel, flags));
    }
}
