package com.caverock.androidsvg;

/**
 * The project's tint helper for AndroidSVG documents. It sits in AndroidSVG's package to add a
 * style rule to the document itself, so that every later rendering of it shows the tint.
 */
public final class SVGTint {
  private SVGTint() {
  }

  /**
   * Paints every filled or stroked element in {@code color} (ARGB); "none" stays unpainted.
   */
  public static void tint(SVG svg, int color) {
    String paint = String.format(java.util.Locale.ROOT, "rgba(%d,%d,%d,%.4f)",
        (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, ((color >>> 24) / 255f));
    svg.addCSSRules(new CSSParser(CSSParser.Source.Document).parse(
        "*:not([fill=none]) { fill: " + paint + " } *[stroke]:not([stroke=none]) { stroke: " + paint + " }"));
  }
}
