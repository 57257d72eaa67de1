/*
 * Click listener that ignores every click; attaching it still makes a view clickable.
 */
package org.sytenia.android.hardware;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final HardwareAdapter adapter;

    NoOpClickListener(HardwareAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // ignore
    }
}
