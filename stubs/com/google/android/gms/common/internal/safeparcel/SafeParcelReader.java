// Stand-in for Google Play services' SafeParcelReader
// (com.google.android.gms.common.internal.safeparcel): Google's repository is not reachable here.
package com.google.android.gms.common.internal.safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.function.Function;

/** Reads what SafeParcelWriter wrote; each read leaves the parcel after the field's size. */
public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    /** An empty field reads as null. */
    private static <T> T readField(Parcel parcel, int header, Function<Parcel, T> read) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        T value = size == 0 ? null : read.apply(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads an object's header and returns the position where its fields end. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int end = parcel.dataPosition() + size;
        if (getFieldId(header) != SafeParcelWriter.OBJECT_HEADER || size < 0 || end > parcel.dataSize()) {
            // Play services throws its own SafeParcelReader.ParseException for a bad header or an
            // overread; this stub throws BadParcelableException.
            throw new BadParcelableException("Bad object header " + Integer.toHexString(header) + ", size " + size);
        }
        return end;
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Read to " + parcel.dataPosition() + ", object ends at " + end);
        }
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        readField(parcel, header, p -> null);
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    public static int readInt(Parcel parcel, int header) {
        // The field's size is not checked here; Play services' reader throws a ParseException
        // unless an int field is 4 bytes.
        return readField(parcel, header, Parcel::readInt);
    }

    public static double readDouble(Parcel parcel, int header) {
        return readField(parcel, header, Parcel::readDouble);
    }

    public static String createString(Parcel parcel, int header) {
        return readField(parcel, header, Parcel::readString);
    }

    public static ArrayList<String> createStringList(Parcel parcel, int header) {
        return readField(parcel, header, Parcel::createStringArrayList);
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readField(parcel, header, creator::createFromParcel);
    }
}
