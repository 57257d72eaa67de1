/*
 * Posted to the IconLoader's handler to apply a fetched bitmap, it first checks again that the
 * view still belongs to this URL, since the view may have been reused after the post; a null
 * bitmap shows the loader's placeholder.
 */
package org.sytenia.android.market;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageSetter implements Runnable {
  final IconLoader loader;
  private final String url;
  private final ImageView view;
  private final Bitmap bitmap;

  ImageSetter(IconLoader loader, String url, ImageView view, Bitmap bitmap) {
    this.loader = loader;
    this.url = url;
    this.view = view;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    ImageView view = this.view;
    Bitmap bitmap = this.bitmap;
    if (loader.isViewReused(view, url)) {
      return;
    }
    if (bitmap != null) {
      view.setImageBitmap(bitmap);
    } else {
      view.setImageResource(this.loader.placeholderResId);
    }
  }
}
