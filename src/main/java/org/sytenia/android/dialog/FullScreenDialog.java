/*
 * Base dialog that uses the app dialog theme, drops the title bar, fills the whole screen and
 * intercepts volume key presses. Subclasses supply their view through createContentView, which
 * onCreate calls once. The id given to the constructor is not a view id; it travels to listeners
 * through getContentId. Back cancels through the OnCancelListener hook, while touches outside the
 * content are ignored.
 */
package org.sytenia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.sytenia.android.sound.VolumeController;
import org.smartrobot.sytenia.launcher.R;

public abstract class FullScreenDialog extends Dialog implements
        DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {

    /**
     * Caller-chosen id, passed to listeners as their dialog argument.
     */
    private final int contentId;

    protected FullScreenDialog(Context context, int id) {
        super(context, R.style.Theme_Dialog);
        contentId = id;
    }

    protected int getContentId() {
        return contentId;
    }

    protected abstract View createContentView(LayoutInflater inflater,
            ViewGroup root);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView on the next lines; requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = createContentView(getLayoutInflater(), null);
        setContentView(content);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Routes cancels, such as the Back key, to onCancel, which ResultDialog implements.
        setOnCancelListener(this);
        setOnKeyListener(this);
    }

    // The volume keys change the volume while the dialog is shown.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                VolumeController.decreaseVolume(getContext());
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                VolumeController.increaseVolume(getContext());
                return true;
            }
        }
        // Any other key, or the release of a volume key, returns false so normal dialog key
        // handling still runs, e.g. Back still cancels.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set in onStart, once the window exists, so the dialog covers the full screen on every
        // start.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

}
