/*
 * Acts on the splash dialog's answer. Result 0 opens the store page for this app's package, result
 * 1 hands the given uri to the package installer, and any other result does nothing.
 */
package org.sytenia.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.sytenia.android.dialog.UriResultListener;
import org.smartrobot.sytenia.launcher.R;

class SplashDialogListener implements UriResultListener {
    final SplashActivity activity;

    SplashDialogListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onResult(int result, Uri uri) {
        switch (result) {
            case 0:
                // Upgrade through the store.
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // The store's details page is found by package name, so no uri is needed for this
                // case.
                marketIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                // If no app can handle the intent, the exception is dropped: nothing opens and the
                // slide transition is skipped.
                try {
                    activity.startActivity(marketIntent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case 1:
                // Install the downloaded package.
                final Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type routes the file to the system installer; this case
                // uses the uri that the dialog passed in.
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                try {
                    activity.startActivity(installIntent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }
}
