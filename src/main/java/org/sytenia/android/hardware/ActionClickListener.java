/*
 * Click handler that treats the clicked view's tag as a HardwareIconDrawable, redraws it, then
 * asks the adapter to refresh every row.
 */
package org.sytenia.android.hardware;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final HardwareAdapter adapter;

    ActionClickListener(HardwareAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a HardwareIconDrawable set beforehand, or the cast throws
        // ClassCastException.
        HardwareIconDrawable iconDrawable = (HardwareIconDrawable) view.getTag();
        iconDrawable.drawAll();
        adapter.notifyDataSetChanged();
    }
}
