/*
 * Immutable value holding a spinner's enabled flag, its int color and its SpinnerSize. It
 * compares, hashes and prints by all three fields, and copy or copyDefault build new instances
 * with chosen fields replaced.
 */
package reloadscreen.config;

import kotlin.jvm.internal.Intrinsics;

import expo.modules.updates.reloadscreen.SpinnerSize;

public final class SpinnerConfiguration {
    private final int color;
    private final boolean enabled;
    private final SpinnerSize size;

    public SpinnerConfiguration(boolean enabled, int color, SpinnerSize size) {
        // size must be non-null; the check throws at once otherwise.
        Intrinsics.checkNotNullParameter(size, "size");
        this.enabled = enabled;
        this.color = color;
        this.size = size;
    }

    // Each bit set in mask takes that argument from the given configuration instead.
    public static SpinnerConfiguration copyDefault(SpinnerConfiguration spinnerConfiguration, boolean enabled, int color, SpinnerSize size, int mask, Object marker) {
        // Example: mask 5 (bits 1 and 4) keeps the passed color but takes enabled and size from
        // spinnerConfiguration; marker is never read.
        if ((mask & 1) != 0) {
            enabled = spinnerConfiguration.enabled;
        }
        if ((mask & 2) != 0) {
            color = spinnerConfiguration.color;
        }
        if ((mask & 4) != 0) {
            size = spinnerConfiguration.size;
        }
        // The result is always a new instance, even when mask is 7 and every field comes from the
        // original.
        return spinnerConfiguration.copy(enabled, color, size);
    }

    public final SpinnerConfiguration copy(boolean enabled, int color, SpinnerSize size) {
        Intrinsics.checkNotNullParameter(size, "size");
        return new SpinnerConfiguration(enabled, color, size);
    }

    public final int getColor() {
        return this.color;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final SpinnerSize getSize() {
        return this.size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpinnerConfiguration)) {
            return false;
        }
        SpinnerConfiguration spinnerConfiguration = (SpinnerConfiguration) other;
        if (this.enabled != spinnerConfiguration.enabled) {
            return false;
        }
        if (this.color != spinnerConfiguration.color) {
            return false;
        }
        // Size is compared with ==, so two configurations are equal only when they hold the same
        // SpinnerSize reference.
        return this.size == spinnerConfiguration.size;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31: for example enabled true (1231) and color 0 give
        // 1231 * 31 = 38161, then 38161 * 31 = 1182991 plus the size hash, so equal configurations
        // hash alike.
        return (((Boolean.hashCode(this.enabled) * 31) + Integer.hashCode(this.color)) * 31) + this.size.hashCode();
    }

    @Override
    public String toString() {
        return "SpinnerConfiguration(enabled=" + this.enabled + ", color=" + this.color + ", size=" + this.size + ")";
    }
}
