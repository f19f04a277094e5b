/*
 * Glide transcoder that turns a decoded SVG resource into an SvgPictureDrawable, applying an
 * optional tint first. The drawable carries pixel sizes from the view box, which SvgDecoder may
 * have set from the document size, or 512 for a missing view box.
 */
package svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGTint;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.RectF;

public final class SvgDrawableTranscoder implements ResourceTranscoder {
  private final Context context;

  public SvgDrawableTranscoder(Context context) {
    this.context = context;
  }

  // Renders the SVG to a picture, sized from its view box or 512 pixels per missing side.
  @Override
  public Resource transcode(Resource toTranscode, Options data) {
    SVG svg = (SVG)toTranscode.get();
    RectF viewBox = svg.getDocumentViewBox();
    // The int cast truncates, so a view box 99.7 wide gives 99 pixels.
    int widthPixels = viewBox != null ? (int)viewBox.width() : 512 ;
    viewBox = svg.getDocumentViewBox();
    int heightPixels = viewBox != null ? (int)viewBox.height() : 512 ;
    // The tint has to be applied before renderToPicture, because the picture records the SVG as it
    // is when rendered.
    Integer colorFilter = data.get(SvgOptions.TINT_COLOR);
    if (colorFilter != null) {
      SVGTint.tint(svg, colorFilter);
    }

    Picture picture = svg.renderToPicture();
    SvgPictureDrawable drawable = new SvgPictureDrawable(picture, widthPixels, heightPixels);
    return new SimpleResource(drawable);
  }
}
