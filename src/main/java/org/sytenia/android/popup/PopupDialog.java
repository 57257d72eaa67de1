/*
 * Base for full-screen popups built on the popup_menu_dialog layout, with a title and a close
 * button. Subclasses report a choice through notifyItemSelected, while the close button and a
 * dialog cancel both go through cancelPopup. Each of these paths first dismisses through
 * dismissDialog, which fires the dismiss listener, and only then fires the item-select or cancel
 * listener. Each listener receives the dialog's getContentId value. All listeners are optional,
 * and an unset one is skipped.
 */
package org.sytenia.android.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.sytenia.android.dialog.FullScreenDialog;
import org.smartrobot.sytenia.launcher.R;

public abstract class PopupDialog extends FullScreenDialog implements View.OnClickListener {
    private final String title;
    private ItemSelectListener itemSelectListener;
    private CancelListener cancelListener;
    private DismissListener dismissListener;

    protected PopupDialog(final Context context, final int theme, final int titleId) {
        // A title id of 0 means no title, so it becomes the empty string instead of a resource
        // lookup.
        this(context, theme, (titleId == 0) ? "" : context.getString(titleId));
    }

    protected PopupDialog(final Context context, final int theme, final String title) {
        super(context, theme);

        this.title = title;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.popup_menu_dialog, parent, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView titleText = (TextView)findViewById(R.id.title);
        findViewById(R.id.button_close).setOnClickListener(this);

        titleText.setText(title);
    }

    protected void notifyItemSelected(final int id) {
        // Dismissing before notifying makes the dismiss listener run ahead of the item-select
        // listener.
        dismissDialog();

        // The field is read once, so the null check and the call use the same listener.
        final ItemSelectListener listener = itemSelectListener;
        if (listener != null) listener.onItemSelected(getContentId(), id);
    }

    protected void notifyCancelled() {
        final CancelListener listener = cancelListener;
        if (listener != null) listener.onCancelled(getContentId());
    }

    protected void cancelPopup() {
        // The dismiss listener fires before the cancel listener.
        dismissDialog();
        notifyCancelled();
    }

    public void dismissDialog() {
        dismiss();

        final DismissListener listener = dismissListener;
        if (listener != null) listener.onDismissed(getContentId());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_close:
                cancelPopup();
                break;
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Treats a system cancel the same as the close button, so the dismiss and cancel listeners
        // fire in both cases.
        cancelPopup();
    }

    public void setDismissListener(final DismissListener listener) {
        dismissListener = listener;
    }

    public void setCancelListener(final CancelListener listener) {
        cancelListener = listener;
    }

    public void setItemSelectListener(final ItemSelectListener listener) {
        itemSelectListener = listener;
    }
}
