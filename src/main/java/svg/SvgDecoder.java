package svg;

import Q2.g_2;

import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

import p2.h_2;
import p2.j_2;

import r2.v_2;

import x2.m_2;

public final class SvgDecoder implements j_2 {

  @Override
  public boolean a(Object source, h_2 options) {
    // Casts without a check; a source that is not an InputStream throws ClassCastException.
    return handles((InputStream) source, options);
  }

  @Override
  public v_2 b(Object source, int width, int height, h_2 options) throws IOException {
    return decode((InputStream) source, width, height, options);
  }

  public boolean handles(InputStream source, h_2 options) {
    // Accepts every stream; a parse failure surfaces later, as IOException from decode.
    return true;
  }

  // Parses the SVG and scales its document size to fit the requested width and height.
  public v_2 decode(InputStream source, int width, int height, h_2 options) throws IOException {
    try {
      g_2 svg = g_2.l(source);
      // With no bounds, derive them from h and f unless either equals -1.
      if (svg.g() == null) {
        float svgWidth = svg.h();
        float svgHeight = svg.f();
        if (svgWidth != -1.0f && svgHeight != -1.0f) {
          svg.u(0.0f, 0.0f, svgWidth, svgHeight);
        }
      }
      RectF bounds = svg.g();
      if (bounds != null && bounds.width() > 0.0f && bounds.height() > 0.0f) {
        float vb;
        // A non-positive request gives infinity on that axis, so min picks the other. Bounds
        // 100x50, request 200x0: scale 2, size 200x100.
        float scaleX = width > 0 ? (float) width / bounds.width() : Float.POSITIVE_INFINITY;
        float scaleY = height > 0 ? (float) height / bounds.height() : Float.POSITIVE_INFINITY;
        if (Math.abs(scaleX) <= Float.MAX_VALUE || Math.abs(scaleY) <= Float.MAX_VALUE) {
          vb = Math.min(scaleX, scaleY);
        } else {
          // Both requests non-positive: the document keeps its own size.
          vb = 1.0f;
        }
        if (Math.abs(vb) <= Float.MAX_VALUE && vb > 0.0f) {
          svg.v(bounds.width() * vb);
          svg.t(bounds.height() * vb);
        }
      } else if (width > 0 && height > 0) {
        svg.v((float)width);
        svg.t((float)height);
      }
      return new m_2(svg);
    } catch (Q2.j_2 e) {
      // Parse failures leave as IOException, with the parse exception as the cause.
      throw new IOException("Cannot load SVG from stream", e);
    }
  }
}
