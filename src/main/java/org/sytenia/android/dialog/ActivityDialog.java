/*
 * A ResultDialog created from an Activity, which it also records as the dialog's owner activity.
 */
package org.sytenia.android.dialog;

import android.app.Activity;

public abstract class ActivityDialog extends ResultDialog {

    protected ActivityDialog(Activity activity, int id) {
        super(activity, id);
        setOwnerActivity(activity);
    }

}
