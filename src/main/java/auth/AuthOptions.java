/*
 * Holds the settings for an NTLM exchange: a Windows version, a name, Unicode and session-security
 * flags, and a challenge byte array. AuthOptions can only be created through AuthOptionsBuilder,
 * whose constructor fills in the defaults and draws the challenge from the caller's Random.
 * build() then copies those values into a new AuthOptions.
 */
package auth;

import java.util.Random;

import com.hierynomus.ntlm.messages.WindowsVersion;

public class AuthOptions {
    public static AuthOptionsBuilder newBuilder(Random random) {
        return new AuthOptionsBuilder(random);
    }

    private WindowsVersion version;
    private String name;
    private boolean useUnicode;
    private boolean useSessionSecurity;
    private byte[] challenge;

    public WindowsVersion getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public boolean isUseUnicode() {
        return useUnicode;
    }

    public boolean isUseSessionSecurity() {
        return useSessionSecurity;
    }

    private AuthOptions() {
    }

    private AuthOptions(AuthOptions options) {
        this.version = options.version;
        this.name = options.name;
        this.useUnicode = options.useUnicode;
        this.useSessionSecurity = options.useSessionSecurity;
        // Only the array reference is copied, so every AuthOptions built from one builder shares
        // the same challenge bytes.
        this.challenge = options.challenge;
    }

    public static class AuthOptionsBuilder {
        private AuthOptions options = new AuthOptions();

        public AuthOptionsBuilder(Random random) {
            // The default version uses fixed major, minor and revision enums plus a fixed build
            // number.
            this.options.version = new WindowsVersion(
                    WindowsVersion.ProductMajorVersion.WINDOWS_MAJOR_VERSION_6,
                    WindowsVersion.ProductMinorVersion.WINDOWS_MINOR_VERSION_1,
                    7600, WindowsVersion.NtlmRevisionCurrent.NTLMSSP_REVISION_W2K3);
            this.options.useUnicode = true;
            this.options.useSessionSecurity = false;
            // Thirty-two bytes are allocated and then filled from the supplied Random, so the
            // challenge is only as unpredictable as that generator.
            this.options.challenge = new byte[32];
            
            random.nextBytes(this.options.challenge);
        }

        public AuthOptions build() {
            return new AuthOptions(options);
        }
    }
}
