/*
 * Glide decoder that turns an input stream into an SVG resource whose document size fits the
 * requested bounds. The Object-typed overrides cast the source to InputStream and delegate to the
 * typed overloads, so a source of another type fails with ClassCastException. handles accepts
 * every stream, so which streams reach this decoder is decided where it is registered.
 */
package svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

public final class SvgDecoder implements ResourceDecoder {

  @Override
  public boolean handles(Object source, Options options) {
    return handles((InputStream) source, options);
  }

  @Override
  public Resource decode(Object source, int width, int height, Options options) throws IOException {
    return decode((InputStream) source, width, height, options);
  }

  public boolean handles(InputStream source, Options options) {
    return true;
  }

  // Parses the SVG and scales its document size to fit the requested width and height.
  public Resource decode(InputStream source, int width, int height, Options options) throws IOException {
    try {
      SVG svg = SVG.getFromInputStream(source);
      // With no bounds, derive them from the document size unless either equals -1.
      if (svg.getDocumentViewBox() == null) {
        float svgWidth = svg.getDocumentWidth();
        float svgHeight = svg.getDocumentHeight();
        // A -1 on either side leaves the view box unset, so the scaling branch below is skipped
        // for that document.
        if (svgWidth != -1.0f && svgHeight != -1.0f) {
          svg.setDocumentViewBox(0.0f, 0.0f, svgWidth, svgHeight);
        }
      }
      RectF bounds = svg.getDocumentViewBox();
      if (bounds != null && bounds.width() > 0.0f && bounds.height() > 0.0f) {
        float scale;
        // A side of zero or less leaves that axis unconstrained as infinity. For a 100x50 view box
        // and a 200x400 request, scaleX is 2 and scaleY is 8; the smaller, 2, keeps the whole
        // image inside the request and gives 200x100.
        float scaleX = width > 0 ? (float) width / bounds.width() : Float.POSITIVE_INFINITY;
        float scaleY = height > 0 ? (float) height / bounds.height() : Float.POSITIVE_INFINITY;
        // If both sides are infinite, no size was requested, and a scale of 1 keeps the document
        // size equal to the view box.
        if (Math.abs(scaleX) <= Float.MAX_VALUE || Math.abs(scaleY) <= Float.MAX_VALUE) {
          scale = Math.min(scaleX, scaleY);
        } else {
          scale = 1.0f;
        }
        // Resizes only with a finite, positive scale.
        if (Math.abs(scale) <= Float.MAX_VALUE && scale > 0.0f) {
          svg.setDocumentWidth(bounds.width() * scale);
          svg.setDocumentHeight(bounds.height() * scale);
        }
      } else if (width > 0 && height > 0) {
        // With no usable view box the requested size is applied as is, but only when both sides
        // are positive; otherwise the document keeps its own size.
        svg.setDocumentWidth((float)width);
        svg.setDocumentHeight((float)height);
      }
      return new SimpleResource(svg);
    } catch (SVGParseException e) {
      // Parse errors become IOException, the only checked exception decode declares, with the
      // parse error kept as the cause.
      throw new IOException("Cannot load SVG from stream", e);
    }
  }
}
