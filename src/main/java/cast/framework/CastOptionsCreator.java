/*
 * Rebuilds a CastOptions from a safe-parcel stream. It reads the object header to find the end
 * position, then loops over the field headers, hands each one by id to the matching typed read,
 * and finally passes all nineteen values by position to the CastOptions constructor.
 */
package cast.framework;

import android.os.Parcel;
import android.os.Parcelable;

import cast.ChannelInfo;

import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Reads CastOptions back by the field ids that its writeToParcel writes; unknown ids are skipped
 * and absent fields keep their defaults.
 */
public final class CastOptionsCreator implements Parcelable.Creator<CastOptions> {

    @Override
    public CastOptions createFromParcel(Parcel parcel) {
        // The header gives the position where this object's data ends; the loop stops there,
        // leaving any later parcel data for the next reader.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These starting values stand for any field id that never appears: null for objects, and
        // false, 0 or 0.0 for primitives.
        String receiverApplicationId = null;
        List<String> supportedCategories = null;
        boolean discoveryEnabled = false;
        ChannelInfo connectionOptions = null;
        boolean reconnectEnabled = false;
        CastMediaOptions mediaOptions = null;
        boolean screenMirroringEnabled = false;
        double volumeDelta = 0.0;
        boolean extraFlag = false;
        boolean castStatusEnabled = false;
        boolean analyticsEnabled = false;
        List<String> additionalCategories = null;
        boolean mediaStatusEnabled = false;
        int unused = 0;
        boolean auxiliaryFlag = false;
        LaunchOptions launchOptions = null;
        ShowOptions showOptions = null;
        boolean autoShowMiniController = false;
        boolean featureFlag = false;
        // Fields may arrive in any order and more than once; a repeated id overwrites the earlier
        // value, so the last one wins.
        while (parcel.dataPosition() < end) {
            // There is one int header per field: getFieldId extracts the id, and the typed reads
            // take the whole header to learn the field's size.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    receiverApplicationId = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    supportedCategories = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 4:
                    discoveryEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    // Nested parcelables are decoded by their own creators; ChannelInfo's creator,
                    // for example, skips its body entirely.
                    connectionOptions = SafeParcelReader.createParcelable(parcel, header, ChannelInfo.CREATOR);
                    break;
                case 6:
                    reconnectEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    mediaOptions = SafeParcelReader.createParcelable(parcel, header, CastMediaOptions.CREATOR);
                    break;
                case 8:
                    screenMirroringEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    volumeDelta = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 10:
                    extraFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    castStatusEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 12:
                    analyticsEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 13:
                    additionalCategories = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 14:
                    mediaStatusEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 15:
                    // The int with id 15 is kept and passed through to the constructor.
                    unused = SafeParcelReader.readInt(parcel, header);
                    break;
                case 16:
                    auxiliaryFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 17:
                    launchOptions = SafeParcelReader.createParcelable(parcel, header, LaunchOptions.CREATOR);
                    break;
                case 18:
                    showOptions = SafeParcelReader.createParcelable(parcel, header, ShowOptions.CREATOR);
                    break;
                case 19:
                    autoShowMiniController = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 20:
                    featureFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their recorded size, so a parcel written with
                    // extra fields can still be read.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the end position and throws otherwise, which
        // catches a field whose declared size disagreed with what was read.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments must follow the constructor's parameter order exactly; swapping two
        // booleans would still compile but would swap the flags.
        return new CastOptions(receiverApplicationId, supportedCategories, discoveryEnabled, connectionOptions, reconnectEnabled, mediaOptions, screenMirroringEnabled, volumeDelta, extraFlag, castStatusEnabled, analyticsEnabled, additionalCategories, mediaStatusEnabled, unused, auxiliaryFlag, launchOptions, showOptions, autoShowMiniController, featureFlag);
    }

    @Override
    public CastOptions[] newArray(int size) {
        return new CastOptions[size];
    }
}
