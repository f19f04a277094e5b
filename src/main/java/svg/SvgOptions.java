/*
 * Holds Glide option keys for SVG loads; TINT_COLOR is a memory option, so it defaults to null and
 * does not enter disk-cache keys.
 */
package svg;

import com.bumptech.glide.load.Option;

/**
 * Load options read by {@link SvgDrawableTranscoder}.
 */
public final class SvgOptions {
  /**
   * The colour, as an ARGB int, that the whole image is painted in; unset leaves its own colours.
   */
  public static final Option<Integer> TINT_COLOR = Option.memory("svg.SvgOptions.TintColor");

  private SvgOptions() {
  }
}
