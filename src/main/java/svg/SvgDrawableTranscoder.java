package svg;

import Ba.d_2;

import D2.e_2;

import Q2.g_2;
import Q2.l_2;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.RectF;

import p2.h_2;

import r2.v_2;

import x2.m_2;

public final class SvgDrawableTranscoder implements e_2 {
  private final Context context;

  public SvgDrawableTranscoder(Context context) {
    this.context = context;
  }

  // Renders the SVG to a picture, sized from its view box or 512 pixels per missing side.
  @Override
  public v_2 a(v_2 toTranscode, h_2 data) {
    Object transcoded = toTranscode.get();
    g_2 svg = (g_2)transcoded;
    RectF viewBox = svg.g();
    // A null view box gives 512; otherwise the cast truncates, so a width of 100.7 becomes 100.
    int widthPixels = viewBox != null ? (int)viewBox.width() : 512 ;
    viewBox = svg.g();
    int heightPixels = viewBox != null ? (int)viewBox.height() : 512 ;
    Integer colorFilter = (Integer)data.c(d_2.a.a());
    // The color filter is applied only when the option is set.
    if (colorFilter != null) {
      l_2.b(svg, colorFilter);
    }

    // Rendered after the filter, so the picture includes it.
    Picture picture = svg.o();
    SvgPictureDrawable drawable = new SvgPictureDrawable(picture, widthPixels, heightPixels);
    return new m_2(drawable);
  }
}
