/*
 * Two-button message dialog: createContentView inflates a shared layout and keeps its title,
 * message and button views, and subclasses call the setters from their own createContentView after
 * calling super. Each button stores an action code that onClick turns into either a cancel or a
 * finished result carrying that code. A missing string resource is ignored, leaving the layout's
 * own text. Each button setter also makes its button visible.
 */
package org.sytenia.android.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.smartrobot.sytenia.launcher.R;

public abstract class MessageDialog extends ResultDialog implements
        View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Result codes per button; both stay 0 until a setter runs.
     */
    private int positiveAction;
    private int negativeAction;

    protected MessageDialog(Context context, int id) {
        super(context, id);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        View content = inflater
                .inflate(R.layout.message_dialog, root, false);
        titleView = (TextView) content.findViewById(R.id.title);
        messageView = (TextView) content.findViewById(R.id.message);
        positiveButton = (Button) content.findViewById(R.id.button_positive);
        negativeButton = (Button) content.findViewById(R.id.button_negative);
        // The dialog handles both clicks itself and tells them apart by view id in onClick.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return content;
    }

    /**
     * Requires createContentView to have run; before that titleView is null.
     */
    protected void setTitleText(int resId) {
        try {
            titleView.setText(resId);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    protected void setMessage(int resId) {
        try {
            messageView.setText(resId);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    // type 1 draws the button highlighted
    protected void setPositiveButton(int code, int resId, int type) {
        positiveAction = code;
        try {
            positiveButton.setText(resId);
        } catch (Resources.NotFoundException ignored) {
        }
        // Any other type keeps the layout's background, e.g. ExitDialog passes 1 for Quit and 0
        // for Cancel.
        if (type == 1) {
            positiveButton.setBackgroundResource(R.drawable.bg_btn_orange);
        }
        positiveButton.setVisibility(View.VISIBLE);
    }

    protected void setNegativeButton(int code, int resId, int type) {
        negativeAction = code;
        try {
            negativeButton.setText(resId);
        } catch (Resources.NotFoundException ignored) {
        }
        if (type == 1) {
            negativeButton.setBackgroundResource(R.drawable.bg_btn_orange);
        }
        negativeButton.setVisibility(View.VISIBLE);
    }

    // an action code of 0 cancels the dialog
    @Override
    public void onClick(View v) {
        // Example: ExitDialog sets Quit to 1 and Cancel to 0, so Quit calls finishWithCode(1) and
        // Cancel calls notifyCancelled.
        switch (v.getId()) {

        case R.id.button_negative:
            if (negativeAction == 0) {
                notifyCancelled();
            } else {
                finishWithCode(negativeAction);
            }
            break;

        case R.id.button_positive:
            if (positiveAction == 0) {
                notifyCancelled();
            } else {
                finishWithCode(positiveAction);
            }
            break;

        }
    }

}
