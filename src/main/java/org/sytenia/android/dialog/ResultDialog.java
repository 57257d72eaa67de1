/*
 * Adds result reporting to FullScreenDialog. Finishing and cancelling both dismiss the window and
 * tell the dismiss listener, then notify either the result or the cancel listener; each callback
 * receives the content id. Each listener is optional and single, so setting one replaces the
 * previous one.
 */
package org.sytenia.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

public abstract class ResultDialog extends FullScreenDialog {

    private ResultListener resultListener;
    private CancelListener cancelListener;
    private DismissListener dismissListener;

    protected ResultDialog(Context context, int id) {
        super(context, id);
    }

    protected void finishWithCode(int result) {
        finishWithResult(result, null);
    }

    private void dismissWindow() {
        dismiss();
        notifyDismissed();
    }

    /**
     * Order is dismiss listener first, result listener second; data is null when called through
     * finishWithCode.
     */
    protected void finishWithResult(int result, Object data) {
        dismissWindow();
        if (resultListener != null) {
            resultListener.onResult(getContentId(), result, data);
        }
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    private ActionListener actionListener;

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    protected void notifyDismissed() {
        if (dismissListener != null) {
            dismissListener.onDismissed(getContentId());
        }
    }

    protected void notifyCancelled() {
        dismissWindow();
        if (cancelListener != null) {
            cancelListener.onCancelled(getContentId());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key and Dialog.cancel end up here, so they report a cancel just as a button with
        // code 0 does.
        notifyCancelled();
    }

}
