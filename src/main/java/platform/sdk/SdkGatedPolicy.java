/*
 * Chooses Kotlin's default Random from the running Android API level, which is read by reflection
 * inside a lazily initialized holder class. defaultPlatformRandom returns a
 * PlatformThreadLocalRandom when the level is high enough or unknown, and otherwise defers to the
 * JDK 7 implementation it extends.
 */
package platform.sdk;

import android.os.Build;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class SdkGatedPolicy extends JDK7PlatformImplementations {
    /**
     * The holder class is initialized on the first read of sdkInt, so the reflective lookup runs
     * once, on the first isSdkAtLeast call.
     */
    private static final class SdkIntHolder {
        public static final SdkIntHolder instance = new SdkIntHolder();
        public static final Integer sdkInt;

        // Reads SDK_INT by reflection; stays null when it is missing or not positive.
        static {
            Integer version;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                } else {
                    version = null;
                }
            } catch (Throwable e) {
                version = null;
            }
            sdkInt = version != null && version.intValue() > 0 ? version : null;
        }
    }

    private final boolean isSdkAtLeast(int i) {
        Integer sdkInt = SdkIntHolder.sdkInt;
        // An unknown level counts as new enough: when sdkInt is null every check passes, so
        // PlatformThreadLocalRandom is chosen.
        return sdkInt == null || sdkInt.intValue() >= i;
    }

    @Override
    public Random defaultPlatformRandom() {
        // API 34 and above get PlatformThreadLocalRandom. Older levels use the parent's result.
        if (isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            return new PlatformThreadLocalRandom();
        }
        return super.defaultPlatformRandom();
    }
}
