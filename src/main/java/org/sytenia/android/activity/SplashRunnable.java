/*
 * Opens the home screen only if the splash activity's appFlow holds 2 when run, and otherwise does
 * nothing.
 */
package org.sytenia.android.activity;

class SplashRunnable implements Runnable {
    final SplashActivity activity;

    SplashRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void run() {
        if (this.activity.appFlow.get() == 2) {
            this.activity.showHome();
        }
    }
}
