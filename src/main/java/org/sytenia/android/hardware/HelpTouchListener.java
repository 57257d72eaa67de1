/*
 * Touch handler that dismisses the hardware help. It hides the fragment's help view, shows its add
 * button, and records the dismissal in the help preferences.
 */
package org.sytenia.android.hardware;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class HelpTouchListener implements View.OnTouchListener {

    final HardwareFragment fragment;

    HelpTouchListener(HardwareFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        fragment.helpHardware.setVisibility(View.GONE);
        fragment.addButton.setVisibility(View.VISIBLE);
        fragment.helpPreferences.dismissHardwareHelp();
        // Returning true consumes every touch event, so these steps repeat for each down, move and
        // up event.
        return true;
    }
}
