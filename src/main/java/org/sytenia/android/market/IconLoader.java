/*
 * Shows app icons in image views. A cached bitmap is set at once; otherwise an ImageLoadTask is
 * queued on a five-thread pool and the placeholder is shown meanwhile. viewUrls records the latest
 * URL requested for each view, with weak keys so discarded views can be collected. A load that
 * finishes after its view was rebound can therefore be detected through isViewReused.
 */
package org.sytenia.android.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytenia.android.widget.ScaleHelper;

final class IconLoader {

    final BitmapCache memoryCache = new BitmapCache();
    final FileCache diskCache;

    final Handler handler = new Handler();

    private final Map viewUrls = Collections.synchronizedMap(new WeakHashMap());

    private final ExecutorService executor;

    final int imageSize;
    final int placeholderResId;

    IconLoader(Context context, int placeholder) {

        this.diskCache = new FileCache(context, 0);
        this.executor = Executors.newFixedThreadPool(5);
        this.placeholderResId = placeholder;
        this.imageSize = ScaleHelper.toPixels(64.0f);
    }

    void display(String url, ImageView view) {

        if (url == null || view == null) {
            return;
        }

        try {
            // Recorded before the cache check, so a pending load for an older URL on this view
            // finds a mismatch.
            this.viewUrls.put(view, url);
            Bitmap bitmap = this.memoryCache.get(url);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                try {
                    this.executor.submit(new ImageLoadTask(this, url, view));
                } catch (Exception ex) {}
                // A placeholder id of zero leaves the view's current image in place while loading.
                if (this.placeholderResId != 0) {
                    view.setImageResource(this.placeholderResId);
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * True when the view is unknown or now mapped to another URL; a view mapped to b and asked
     * about a gives true.
     */
    boolean isViewReused(ImageView view, String url) {

        String value = (String) this.viewUrls.get(view);
        if (value == null) {
            return true;
        } else if (value.equals(url)) {
            return false;
        }
        return true;
    }
}
