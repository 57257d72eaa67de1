/*
 * Wires an optional close button, found after the title views, to the subclass's onCloseClicked
 * through CloseButtonListener.
 */
package org.sytenia.android.activity;

import android.view.View;

import org.smartrobot.sytenia.launcher.R;

public abstract class ClosableActivity extends TitleBarActivity {
    protected abstract void onCloseClicked();

    @Override
    protected void findTitleViews() {
        super.findTitleViews();
        View closeButton = findViewById(R.id.button_close);
        // Layouts without button_close simply get no listener.
        if (closeButton != null) {
            closeButton.setOnClickListener(new CloseButtonListener(this));
        }
    }
}
