/*
 * Upgrade prompt whose text and buttons follow the status held in the shared DialogState: 5 shows
 * a retry question, 6 shows download progress, and any other status shows the upgrade question.
 * The positive button starts a download at status 4 or 5 and restarts it at 6, while the negative
 * button cancels. The running UpgradeDownloader is stored on the application and reports through
 * this dialog's handler and progress bar. Completion, cancellation and the non-download path each
 * clear that downloader, drop handler messages 1 to 3 and reset the status to 0; completion
 * reports code 1 to the UriResultListener and the non-download path reports 0.
 */
package org.sytenia.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.sytenia.android.application.IntCounter;
import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.compat.DeviceCheck;
import org.sytenia.android.compat.UpgradeDownloader;
import org.smartrobot.sytenia.launcher.R;

public final class UpgradeDialog extends ActivityDialog implements View.OnClickListener {

    /**
     * When null, updateViews builds the message from the stored version name.
     */
    private final String defaultMessage;
    /**
     * True only from the two-argument create; in that mode each teardown sets the app state
     * counter to 1.
     */
    private final boolean autoUpgrade;
    private final String titleText;

    private final SyteniaApplication application;
    private final DialogState dialogState;
    private final IntCounter appState;
    private final UpgradeHandler handler = new UpgradeHandler(this);

    private TextView messageView;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Optional; if none is set, results are dropped.
     */
    private UriResultListener listener;

    private UpgradeDialog(Activity activity, int id, String title, String message, boolean auto) {
        super(activity, id);
        application = (SyteniaApplication) activity.getApplication();
        appState = application.getStateManager();
        dialogState = application.getDialogState();
        titleText = title;
        defaultMessage = message;
        autoUpgrade = auto;
    }

    /**
     * Auto mode passes no title or message, so the layout's title and the version-based message
     * are used.
     */
    public static UpgradeDialog create(Activity activity, int id) {
        return new UpgradeDialog(activity, id, null, null, true);
    }

    public static UpgradeDialog create(Activity activity, int id, String title, String message) {
        return new UpgradeDialog(activity, id, title, message, false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        View content = inflater.inflate(R.layout.upgrade_dialog, root, false);
        TextView titleView = (TextView) content.findViewById(R.id.title);
        messageView = (TextView) content.findViewById(R.id.message);
        progressBar = (ProgressBar) content.findViewById(R.id.progress);
        positiveButton = (Button) content.findViewById(R.id.button_positive);
        negativeButton = (Button) content.findViewById(R.id.button_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        if (titleText != null) {
            titleView.setText(titleText);
        }
        // A downloader that is already running is pointed at this dialog's handler and progress
        // bar, so its updates reach these views.
        UpgradeDownloader downloader = application.getUpgradeDownloader();
        if (downloader != null) {
            downloader.setHandler(handler);
            downloader.setProgressBar(progressBar);
        }
        setOnShowListener(new UpgradeShowListener(this));
        return content;
    }

    private void notifyResult(int result, Uri uri) {
        UriResultListener l = listener;
        if (l != null) {
            l.onResult(result, uri);
        }
    }

    /**
     * Closes the dialog before tearing down and only then reports result 1 with the Uri, so the
     * listener sees the downloader cleared and the status back at 0. The downloader is dropped
     * without being cancelled.
     */
    void onDownloadComplete(Uri uri) {
        dismiss();
        notifyDismissed();
        application.setUpgradeDownloader(null);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        if (autoUpgrade) {
            appState.set(1);
        }
        dialogState.setStatus(0);
        notifyResult(1, uri);
    }

    public void setListener(UriResultListener uri) {
        listener = uri;
    }

    /**
     * Status 4 falls to the default branch and shows the same upgrade question as status 0.
     */
    final void updateViews() {
        switch (dialogState.getStatus()) {
        case 5:
            messageView.setText(R.string.message_upgrade_retry);
            progressBar.setVisibility(View.GONE);
            positiveButton.setText(R.string.button_yes);
            negativeButton.setText(R.string.button_no);
            break;
        case 6:
            messageView.setText(R.string.message_upgrade_downloading);
            progressBar.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.button_retry);
            negativeButton.setText(R.string.button_cancel);
            break;
        default:
            if (defaultMessage == null) {
                Context context = getContext();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                String name = sp.getString("version_name", "");
                int length = name.length();
                // An empty or missing version name picks the first message with an empty name.
                if (length < 1) {
                    messageView.setText(getContext().getString(R.string.message_upgrade_1, name));
                } else {
                    // the last digit of the version name picks the message
                    String tail = name.substring(length - 1);
                    // A last character that is not a digit, such as b in 1.0b, leaves number 0 and
                    // picks the first message, while 2.3.5 ends in 5 and picks the second. The
                    // cases cover 0 to 9, so the text is always set.
                    int number = 0;
                    try {
                        number = Integer.parseInt(tail);
                    } catch (NumberFormatException ignored) {
                    }
                    switch (number) {
                    case 0:
                    case 1:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                        messageView.setText(context.getString(R.string.message_upgrade_1, name));
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 9:
                        messageView.setText(context.getString(R.string.message_upgrade_2, name));
                        break;
                    }
                }
            } else {
                messageView.setText(defaultMessage);
            }
            progressBar.setVisibility(View.GONE);
            positiveButton.setText(R.string.button_yes);
            negativeButton.setText(R.string.button_no);
            break;
        }
    }

    /**
     * Stops pending progress messages and switches to status 5, where the positive button starts a
     * new download.
     */
    void onDownloadFailed() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        dialogState.setStatus(5);
        updateViews();
    }

    @Override
    protected void notifyCancelled() {
        // Stops any running download before clearing it, unlike the completion path, which only
        // clears it.
        UpgradeDownloader downloader = application.getUpgradeDownloader();
        if (downloader != null) {
            downloader.cancel();
        }
        application.setUpgradeDownloader(null);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        if (autoUpgrade) {
            appState.set(1);
        }
        // The status is reset before the base class reports the cancel.
        dialogState.setStatus(0);
        super.notifyCancelled();
    }

    private void startDownload() {
        // Downloads inside the dialog when the version_download preference is set or the device
        // check requires it; otherwise reports result 0 and closes.
        boolean install = true;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
        if (sp.getBoolean("version_download", false)
                || DeviceCheck.needsDirectDownload()) {
            install = false;
        }
        if (install) {
            // If any step of the close and teardown throws, install becomes false and the download
            // runs here instead.
            try {
                // Result 0 carries no Uri and is sent before the dialog is dismissed.
                notifyResult(0, null);
                dismiss();
                notifyDismissed();
                UpgradeDownloader downloader = application.getUpgradeDownloader();
                if (downloader != null) {
                    downloader.cancel();
                }
                application.setUpgradeDownloader(null);
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                if (autoUpgrade) {
                    appState.set(1);
                }
                dialogState.setStatus(0);
            } catch (Exception ignored) {
                install = false;
            }
        }
        if (!install) {
            // Setting status 6 and zeroing the bar before the views refresh shows the downloading
            // text over an empty bar.
            dialogState.setStatus(6);
            progressBar.setProgress(0);
            updateViews();
            // Missing preferences give an empty url, size 0 and an empty checksum.
            String url = sp.getString("version_url", "");
            int size = sp.getInt("version_size", 0);
            String checksum = sp.getString("version_checksum", "");
            UpgradeDownloader downloader = new UpgradeDownloader();
            // The downloader is stored on the application before it starts, so cancel, retry and
            // createContentView can find it.
            application.setUpgradeDownloader(downloader);
            downloader.start(application, handler, progressBar, url, size, checksum);
        }
    }

    /**
     * Cancels the current download and its pending messages, then reruns startDownload, which
     * decides again between closing and downloading here.
     */
    private void retryDownload() {
        UpgradeDownloader downloader = application.getUpgradeDownloader();
        if (downloader != null) {
            downloader.cancel();
        }
        application.setUpgradeDownloader(null);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        startDownload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // Cancels in every status, including during a download.
        case R.id.button_negative:
            notifyCancelled();
            break;

        case R.id.button_positive:
            // At any other status the positive button does nothing; at 6 it is labelled retry.
            switch (dialogState.getStatus()) {
            case 6:
                retryDownload();
                break;
            case 4:
            case 5:
                startDownload();
                break;
            }
            break;

        }
    }

}
