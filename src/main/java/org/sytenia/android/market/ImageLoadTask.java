/*
 * Loads one image URL into an ImageView, working against the caches, handler and size setting of
 * the IconLoader it was given. run gives up early if the view has already been reassigned to
 * another URL; fetchBitmap then tries the disk cache file and, failing that, downloads into that
 * file and decodes it. A decoded bitmap goes into the memory cache and, if the view still wants
 * this URL, an ImageSetter is posted to the loader's handler to show it.
 */
package org.sytenia.android.market;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageLoadTask implements Runnable {
  final IconLoader loader;
  private final byte[] buffer;
  private final String url;
  private final ImageView view;

  ImageLoadTask(IconLoader loader, String url, ImageView view) {
    this.loader = loader;
    this.buffer = new byte[1024];
    this.url = url;
    this.view = view;
  }

  private Bitmap decodeSampled(File file) {
    Bitmap bitmap = null;
    if (file != null) {
      FileInputStream fis = null;
      FileInputStream decodeFis = null;
      try {
        fis = new FileInputStream(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The bounds pass reads only the dimensions and uses up the stream, which is why a second
        // stream is opened for the real decode.
        BitmapFactory.decodeStream(fis, null, options);

        // Example with a target size of 200 and a 1000 by 800 image: the loop halves to 500 by 400
        // (sample 2), then to 250 by 200 (sample 4), then stops because 125 is below 200, so the
        // bitmap decodes at about 250 by 200.
        int inSampleSize = 1, size = this.loader.imageSize;
        int width = options.outWidth;
        int height = options.outHeight;

        // Halve the sample while both sides stay at or above the target size
        while ((width / 2) >= size && (height / 2) >= size) {
          width /= 2;
          height /= 2;
          inSampleSize *= 2;
        }

        decodeFis = new FileInputStream(file);

        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeStream(decodeFis, null, options);
      } catch (Exception e) {
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e1) {
          }
        }
        if (decodeFis != null) {
          try {
            decodeFis.close();
          } catch (IOException e1) {
          }
        }
      }
    }
    return bitmap;
  }

  private Bitmap fetchBitmap(String url) {
    File cacheFile = this.loader.diskCache.fileFor(url);
    Bitmap bitmap = decodeSampled(cacheFile);

    if (bitmap == null) {
      InputStream in;
      OutputStream out;

      // Up to five attempts, each with 30 second connect and read timeouts and redirects followed;
      // the loop stops at the first decodable result.
      for (int attempt = 0; attempt < 5; ++attempt) {
        in = null;
        out = null;

        HttpURLConnection urlConnection = null;

        try {
          urlConnection = (HttpURLConnection) (new URL(url).openConnection());
          urlConnection.setConnectTimeout(30000);
          urlConnection.setReadTimeout(30000);
          urlConnection.setInstanceFollowRedirects(true);

          in = urlConnection.getInputStream();
          out = new FileOutputStream(cacheFile);

          copyStream(in, out);

          in.close();
          in = null;
          out.close();
          out = null;
          bitmap = decodeSampled(cacheFile);
        } catch (Exception e) {
          // A failed transfer deletes the cache file so that a partial download is not later
          // decoded as a cached image.
          if (cacheFile != null) {
            cacheFile.delete();
          }
        } finally {
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
          if (in != null) {
            try {
              in.close();
            } catch (IOException e1) {
            }
          }
          if (out != null) {
            try {
              out.close();
            } catch (IOException e1) {
            }
          }
        }
        if (bitmap != null) {
          break;
        }
      }
    }
    return bitmap;
  }

  private void copyStream(InputStream is, OutputStream os) throws IOException {
    int nRead;
    byte chars[] = this.buffer;

    // Copies until read signals end of stream by returning -1.
    while ((nRead = is.read(chars, 0, 1024)) >= 0) {
      os.write(chars, 0, nRead);
    }
  }

  @Override
  public void run() {
    String url = this.url;
    ImageView view = this.view;

    // Skips the fetch entirely when the view was already reassigned; after a fetch the bitmap is
    // still cached even if the view has changed meanwhile.
    if (this.loader.isViewReused(view, url)) {
      return;
    }

    Bitmap bitmap = fetchBitmap(url);
    if (bitmap != null) {
      this.loader.memoryCache.put(url, bitmap);
      if (!this.loader.isViewReused(view, url)) {
        this.loader.handler.post(new ImageSetter(this.loader, url, view, bitmap));
      }
    }
  }
}
