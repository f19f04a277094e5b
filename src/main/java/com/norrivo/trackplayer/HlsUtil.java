/*
 * Decides from the path suffix alone whether a URI string names an HLS playlist.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.Locale;

public abstract class HlsUtil {

    /**
     * Strips the fragment, then the query, lowercases the rest and checks for .m3u8 or .m3u. For
     * example, "a/B.M3U8?t=1#x" becomes "a/b.m3u8" and is true. A string with no '#' or '?' is
     * kept whole.
     */
    public static final boolean isHlsUri(String uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        String withoutFragment = StringsKt.substringBefore(uri, '#', uri);
        String cleaned = StringsKt.substringBefore(withoutFragment, '?', withoutFragment);

        String lower = cleaned.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");

        return StringsKt.endsWith(lower, ".m3u8", false) || StringsKt.endsWith(lower, ".m3u", false);
    }

}
