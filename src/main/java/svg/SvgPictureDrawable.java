/*
 * A PictureDrawable that also keeps a width and height given at construction and returns them
 * through getSvgWidth and getSvgHeight. Intrinsic size is not overridden, so it still comes from
 * the picture.
 */
package svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public final class SvgPictureDrawable extends PictureDrawable {
  private final int width;
  private final int height;

  public SvgPictureDrawable(Picture picture, int width, int height) {
    super(picture);
    this.width = width;
    this.height = height;
  }

  public final int getSvgWidth() {
    return this.width;
  }

  public final int getSvgHeight() {
    return this.height;
  }
}
