/*
 * Maps a URL to a file in the icon directory (type 0) or the preview directory (type 1), named by
 * the URL-encoded URL.
 */
package org.sytenia.android.market;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;

import org.sytenia.android.compat.StorageDirs;

final class FileCache {

    private File dir;

    FileCache(Context context, int type) {

        // Any other type leaves dir null, so fileFor returns null.
        switch (type) {
        case 0:
            this.dir = StorageDirs.getIconDir(context);
            break;
        case 1:
            this.dir = StorageDirs.getPreviewDir(context);
            break;
        }
    }

    File fileFor(String url) {

        if (url == null || this.dir == null) {
            return null;
        }
        File file = null;
        try {
            String fileName = URLEncoder.encode(url, "UTF-8");
            file = new File(this.dir, fileName);
        } catch (Exception ex) {
            file = new File(this.dir, url);
        }
        return file;
    }
}
