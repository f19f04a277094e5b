// Stand-in for Google Play services' CastMediaOptions (com.google.android.gms.cast.framework.media):
// Google's repository is not reachable here.
package com.google.android.gms.cast.framework.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** The media options of Cast options: the expanded controller and the media session. */
public class CastMediaOptions extends AbstractSafeParcelable {

    public static final Parcelable.Creator<CastMediaOptions> CREATOR = new Parcelable.Creator<CastMediaOptions>() {
        @Override
        public CastMediaOptions createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String className = null;
            boolean mediaSessionEnabled = false;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        className = SafeParcelReader.createString(parcel, header);
                        break;
                    case 3:
                        mediaSessionEnabled = SafeParcelReader.readBoolean(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new CastMediaOptions(className, mediaSessionEnabled);
        }

        @Override
        public CastMediaOptions[] newArray(int size) {
            return new CastMediaOptions[size];
        }
    };

    /**
     * Only the expanded controller class and the media-session flag are kept here; Play services'
     * CastMediaOptions also carries the notification options, the image picker and the media
     * intent receiver.
     */
    private final String expandedControllerActivityClassName;

    private final boolean mediaSessionEnabled;

    CastMediaOptions(String expandedControllerActivityClassName, boolean mediaSessionEnabled) {
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
        this.mediaSessionEnabled = mediaSessionEnabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, expandedControllerActivityClassName, false);
        SafeParcelWriter.writeBoolean(parcel, 3, mediaSessionEnabled);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static final class Builder {

        private String expandedControllerActivityClassName;

        private boolean mediaSessionEnabled = true;

        public Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public Builder setMediaSessionEnabled(boolean enabled) {
            this.mediaSessionEnabled = enabled;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(expandedControllerActivityClassName, mediaSessionEnabled);
        }
    }
}
