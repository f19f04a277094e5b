/*
 * Holds cast framework settings and writes them into a Parcel in safe-parcel form. Builder
 * collects a few values with defaults, and build() fills in the rest from static defaults: media
 * options fall back to DEFAULT_MEDIA_OPTIONS when absent, and launch and show options are always
 * the shared defaults. The package-private constructor normalizes its inputs before writeToParcel
 * writes each field under a fixed numeric id. Only showOptions can be replaced after construction,
 * through setShowOptions.
 */
package cast.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cast.ChannelInfo;

import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastOptions extends AbstractSafeParcelable {

    /**
     * Shared by every instance made through Builder, so all of them carry a launch flag of false.
     */
    static final LaunchOptions DEFAULT_LAUNCH_OPTIONS = new LaunchOptions(false);

    static final ShowOptions DEFAULT_SHOW_OPTIONS = new ShowOptions(0);

    /**
     * Assigned once in the static block below, after CREATOR has been initialized.
     */
    static final CastMediaOptions DEFAULT_MEDIA_OPTIONS;

    public static final Parcelable.Creator<CastOptions> CREATOR = new CastOptionsCreator();

    /**
     * Not null after construction, because the constructor stores "" for a null or empty id.
     */
    private String receiverApplicationId;

    /**
     * A copy owned by this instance, exposed by the getter only as an unmodifiable view.
     */
    private final List supportedCategories;

    private final boolean discoveryEnabled;

    private final boolean autoShowMiniController;

    private ChannelInfo connectionOptions;

    private final boolean reconnectEnabled;

    private final CastMediaOptions mediaOptions;

    private final boolean screenMirroringEnabled;

    private final double volumeDelta;

    private final boolean extraFlag;

    private final boolean castStatusEnabled;

    private final boolean analyticsEnabled;

    /**
     * Stored as passed and not copied, so later changes to the caller's list show through
     * getAdditionalCategories and in the parcel; from Builder it is the builder's own list.
     */
    private final List additionalCategories;
    private final boolean mediaStatusEnabled;

    private final boolean auxiliaryFlag;

    private final LaunchOptions launchOptions;

    /**
     * Not final: setShowOptions can replace it, and writeToParcel writes whatever value is current
     * at that moment.
     */
    private ShowOptions showOptions;

    private final boolean featureFlag;

    /**
     * Collects the settings a caller may change, and each setter returns this for chaining; the
     * fields without setters keep the defaults below.
     */
    public static final class Builder {

        private String receiverApplicationId;

        private boolean discoveryEnabled;

        private List supportedCategories = new ArrayList();

        private ChannelInfo connectionOptions = new ChannelInfo();

        private boolean reconnectEnabled = true;

        /**
         * Stays absent unless set, and build() then substitutes DEFAULT_MEDIA_OPTIONS.
         */
        private Optional mediaOptions = Optional.absent();

        private boolean screenMirroringEnabled = true;

        /**
         * A float literal widened to double, so the stored delta is the float nearest 0.05 (about
         * 0.0500000007), not exactly 0.05.
         */
        private double volumeDelta = 0.05f;

        private boolean castStatusEnabled = false;

        private boolean analyticsEnabled = false;

        private final List additionalCategories = new ArrayList();

        private boolean mediaStatusEnabled = true;
        private boolean featureFlag = false;

        public CastOptions build() {
            // Optional.or returns the held value if one is present and otherwise the default; the
            // cast is needed because the Optional is raw.
            CastMediaOptions mediaOptions = (CastMediaOptions) this.mediaOptions.or(CastOptions.DEFAULT_MEDIA_OPTIONS);
            LaunchOptions launchOptions = CastOptions.DEFAULT_LAUNCH_OPTIONS;
            // checkNotNull throws NullPointerException with this message if the default is null,
            // which the static initializers rule out.
            Preconditions.checkNotNull(launchOptions, "use Optional.orNull() instead of Optional.or(null)");
            ShowOptions showOptions = CastOptions.DEFAULT_SHOW_OPTIONS;
            Preconditions.checkNotNull(showOptions, "use Optional.orNull() instead of Optional.or(null)");
            // Arguments are positional: the literal false, 0, false and false fill extraFlag, the
            // unused int, auxiliaryFlag and autoShowMiniController, so options made by the builder
            // always have these off.
            return new CastOptions(this.receiverApplicationId, this.supportedCategories, this.discoveryEnabled, this.connectionOptions, this.reconnectEnabled, mediaOptions, this.screenMirroringEnabled, this.volumeDelta, false, this.castStatusEnabled, this.analyticsEnabled, this.additionalCategories, this.mediaStatusEnabled, 0, false, launchOptions, showOptions, false, this.featureFlag);
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            this.analyticsEnabled = enabled;
            return this;
        }

        public Builder setReconnectEnabled(boolean enabled) {
            this.reconnectEnabled = enabled;
            return this;
        }

        public Builder setCastDiscoveryEnabled(boolean enabled) {
            this.discoveryEnabled = enabled;
            return this;
        }

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setScreenMirroringEnabled(boolean enabled) {
            this.screenMirroringEnabled = enabled;
            return this;
        }
    }

    static {
        // Runs once at class initialization and builds the default media options with the media
        // session turned off and no expanded controller activity class.
        CastMediaOptions.Builder defaultConfigurationBuilder = new CastMediaOptions.Builder();
        defaultConfigurationBuilder.setMediaSessionEnabled(false);
        defaultConfigurationBuilder.setExpandedControllerActivityClassName(null);
        DEFAULT_MEDIA_OPTIONS = defaultConfigurationBuilder.build();
    }

    CastOptions(String receiverApplicationId, List supportedCategories, boolean discoveryEnabled, ChannelInfo channelInfo, boolean reconnectEnabled, CastMediaOptions mediaOptions, boolean screenMirroringEnabled, double volumeDelta, boolean extraFlag, boolean castStatusEnabled, boolean analyticsEnabled, List additionalCategories, boolean mediaStatusEnabled, int unused, boolean auxiliaryFlag, LaunchOptions launchOptions, ShowOptions showOptions, boolean autoShowMiniController, boolean featureFlag) {
        // TextUtils.isEmpty is true for both null and "", so either input is stored as "".
        this.receiverApplicationId = true == TextUtils.isEmpty(receiverApplicationId) ? "" : receiverApplicationId;
        // The list is sized to the input (0 for null) and filled with a copy, so later changes to
        // the caller's list do not reach this instance.
        List categories = new ArrayList(supportedCategories == null ? 0 : supportedCategories.size());
        this.supportedCategories = categories;
        if (supportedCategories != null && supportedCategories.size() > 0) {
            categories.addAll(supportedCategories);
        }
        this.discoveryEnabled = discoveryEnabled;
        // A null channel info is replaced by a fresh ChannelInfo, so getConnectionOptions does not
        // hand back null.
        this.connectionOptions = channelInfo == null ? new ChannelInfo() : channelInfo;
        this.reconnectEnabled = reconnectEnabled;
        this.mediaOptions = mediaOptions;
        this.screenMirroringEnabled = screenMirroringEnabled;
        this.volumeDelta = volumeDelta;
        this.extraFlag = extraFlag;
        this.castStatusEnabled = castStatusEnabled;
        this.analyticsEnabled = analyticsEnabled;
        this.additionalCategories = additionalCategories;
        this.mediaStatusEnabled = mediaStatusEnabled;
        this.auxiliaryFlag = auxiliaryFlag;
        this.launchOptions = launchOptions;
        this.showOptions = showOptions;
        this.autoShowMiniController = autoShowMiniController;
        this.featureFlag = featureFlag;
    }

    public final boolean getAutoShowMiniController() {
        return this.autoShowMiniController;
    }

    public final boolean getFeatureFlag() {
        return this.featureFlag;
    }

    public final void setShowOptions(ShowOptions showOptions) {
        this.showOptions = showOptions;
    }

    public final List<String> getAdditionalCategories() {
        return Collections.unmodifiableList(this.additionalCategories);
    }

    public CastMediaOptions getMediaOptions() {
        return this.mediaOptions;
    }

    public double getVolumeDelta() {
        return this.volumeDelta;
    }

    public List<String> getSupportedCategories() {
        return Collections.unmodifiableList(this.supportedCategories);
    }

    public ChannelInfo getConnectionOptions() {
        return this.connectionOptions;
    }

    public String getReceiverApplicationId() {
        return this.receiverApplicationId;
    }

    public final boolean isAnalyticsEnabled() {
        return this.analyticsEnabled;
    }

    public boolean isCastStatusEnabled() {
        return this.castStatusEnabled;
    }

    public boolean isDiscoveryEnabled() {
        return this.discoveryEnabled;
    }

    public final boolean isMediaStatusEnabled() {
        return this.mediaStatusEnabled;
    }

    public boolean isReconnectEnabled() {
        return this.reconnectEnabled;
    }

    public boolean isScreenMirroringEnabled() {
        return this.screenMirroringEnabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader writes a header and returns its position; finishObjectHeader uses that
        // position to fill in the total length once every field is written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids run from 2 to 20 with no gaps, and each id is tied to one field.
        SafeParcelWriter.writeString(parcel, 2, getReceiverApplicationId(), false);
        SafeParcelWriter.writeStringList(parcel, 3, getSupportedCategories(), false);
        SafeParcelWriter.writeBoolean(parcel, 4, isDiscoveryEnabled());
        SafeParcelWriter.writeParcelable(parcel, 5, getConnectionOptions(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 6, isReconnectEnabled());
        SafeParcelWriter.writeParcelable(parcel, 7, getMediaOptions(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 8, isScreenMirroringEnabled());
        SafeParcelWriter.writeDouble(parcel, 9, getVolumeDelta());
        SafeParcelWriter.writeBoolean(parcel, 10, this.extraFlag);
        SafeParcelWriter.writeBoolean(parcel, 11, isCastStatusEnabled());
        SafeParcelWriter.writeBoolean(parcel, 12, this.analyticsEnabled);
        // Goes through the same unmodifiable view that getAdditionalCategories returns.
        SafeParcelWriter.writeStringList(parcel, 13, Collections.unmodifiableList(this.additionalCategories), false);
        SafeParcelWriter.writeBoolean(parcel, 14, this.mediaStatusEnabled);
        // Id 15 is always written as 0, no matter which int value was passed to the constructor.
        SafeParcelWriter.writeInt(parcel, 15, 0);
        SafeParcelWriter.writeBoolean(parcel, 16, this.auxiliaryFlag);
        SafeParcelWriter.writeParcelable(parcel, 17, this.launchOptions, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 18, this.showOptions, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 19, this.autoShowMiniController);
        SafeParcelWriter.writeBoolean(parcel, 20, this.featureFlag);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
