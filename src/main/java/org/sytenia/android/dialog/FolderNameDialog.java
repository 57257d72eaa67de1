/*
 * Folder-name dialog built on NameCheckDialog, which takes its selected-items set and starting
 * name from the application-wide DialogState. Each name change is written back as the selected
 * name, and a confirmed name ends the dialog with code 2.
 */
package org.sytenia.android.dialog;

import android.app.Activity;

import org.sytenia.android.application.SyteniaApplication;
import org.smartrobot.sytenia.launcher.R;

public final class FolderNameDialog extends NameCheckDialog {

    private final DialogState folder;

    private FolderNameDialog(Activity activity, int id, DialogState data) {
        super(activity, id, R.string.title_folder_name,
                R.string.message_folder_name, data.getSelectedItems(),
                data.getSelectedName());
        folder = data;
    }

    /**
     * Gets the shared DialogState through the activity's application, which must be a
     * SyteniaApplication or the cast throws.
     */
    public static FolderNameDialog create(Activity activity, int id) {
        SyteniaApplication application = (SyteniaApplication) activity
                .getApplication();
        DialogState data = application.getDialogState();
        return new FolderNameDialog(activity, id, data);
    }

    @Override
    protected void onNameChanged(String name) {
        folder.setSelectedName(name);
    }

    @Override
    protected void onNameConfirmed(String name) {
        finishWithCode(2);
    }

}
