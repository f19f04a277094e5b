/*
 * Recolours a parsed AndroidSVG document in place by overwriting the fill and stroke of every
 * style it holds: the root's base style, each element's base and inline style walked depth-first,
 * and the style of every CSS rule. Because the parsed objects themselves change, the tint lasts
 * for every later render of that instance.
 */
package com.caverock.androidsvg;

/**
 * The project's tint helper for AndroidSVG documents. It sits in AndroidSVG's package to repaint
 * the document's parsed styles, so that every later rendering of it shows the tint.
 */
public final class SVGTint {
  private SVGTint() {
  }

  /**
   * Paints every fill and stroke in {@code color} (ARGB), whether an attribute, a style attribute
   * or a style sheet gives it; "none" stays unpainted, and what sets no fill inherits the root's.
   */
  public static void tint(SVG svg, int color) {
    SVG.Colour paint = new SVG.Colour(color);
    SVG.Svg root = svg.getRootElement();
    if (root.baseStyle == null) {
      root.baseStyle = new SVG.Style();
    }
    if (root.baseStyle.fill == null) {
      root.baseStyle.fill = paint;
      root.baseStyle.specifiedFlags |= SVG.SPECIFIED_FILL;
    }
    tintTree(root, paint);
    if (svg.hasCSSRules()) {
      for (CSSParser.Rule rule : svg.getCSSRules()) {
        tintStyle(rule.style, paint);
      }
    }
  }

  // A mask's content is left alone: its colours decide what shows, not what is painted.
  private static void tintTree(SVG.SvgObject object, SVG.Colour paint) {
    if (object instanceof SVG.SvgElementBase) {
      tintStyle(((SVG.SvgElementBase) object).baseStyle, paint);
      tintStyle(((SVG.SvgElementBase) object).style, paint);
    }
    if (object instanceof SVG.SvgContainer && !(object instanceof SVG.Mask)) {
      for (SVG.SvgObject child : ((SVG.SvgContainer) object).getChildren()) {
        tintTree(child, paint);
      }
    }
  }

  private static void tintStyle(SVG.Style style, SVG.Colour paint) {
    // A null fill or stroke is inherited, so it stays null and picks up the parent's tinted value.
    // TRANSPARENT keeps the shape unpainted.
    if (style != null && style.fill != null && style.fill != SVG.Colour.TRANSPARENT) {
      style.fill = paint;
    }
    if (style != null && style.stroke != null && style.stroke != SVG.Colour.TRANSPARENT) {
      style.stroke = paint;
    }
  }
}
