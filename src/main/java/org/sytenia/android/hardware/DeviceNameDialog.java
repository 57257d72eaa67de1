/*
 * Dialog for editing a device name that keeps the typed text within the UTF-8 byte limit of the
 * current hardware item. The create factory takes the shared DialogState and the hardware manager
 * from the application. The constructor fills the input with the state's title and reads the byte
 * limit once. Each edit is trimmed if needed and then written back to the DialogState, so
 * confirming needs no extra copy of the text.
 */
package org.sytenia.android.hardware;

import android.app.Activity;
import android.text.Editable;

import org.sytenia.android.application.SyteniaApplication;
import org.sytenia.android.dialog.DialogState;
import org.sytenia.android.dialog.NameInputDialog;
import org.smartrobot.sytenia.launcher.R;

public final class DeviceNameDialog extends NameInputDialog {
    private final DialogState nameSource;
    /**
     * Stays 0 when there is no current hardware, so any non-empty input is then trimmed to
     * nothing.
     */
    private int maxBytes;

    private DeviceNameDialog(final Activity activity, final int theme, final DialogState source, final HardwareManager deviceProvider) {
        super(activity, theme, R.string.title_device_name, R.string.hint_device_name, source.getTitle());

        nameSource = source;

        final HardwareItem current = deviceProvider.getCurrentHardware();
        if (current != null) {
            maxBytes = current.getMaxNameBytes();
        }
    }

    @Override
    protected void onTextChanged(Editable s) {
        try {
            final String text = s.toString();
            // Keep only the leading characters that fit into maxBytes of UTF-8
            final byte[] utf8 = text.getBytes("UTF-8");
            if (utf8.length > maxBytes) {
                // Decoding a byte prefix that cuts a multi-byte character leaves a replacement
                // character where the cut fell. The loop below keeps characters only while they
                // match the original text. For example, "aé" is 3 bytes; with maxBytes 2 it
                // decodes to "a" plus a replacement character and is cut back to "a".
                final String newText = new String(utf8, 0, maxBytes, "UTF-8");
                final StringBuilder builder = new StringBuilder();
                for (int i = 0, length = newText.length(); i < length; i++) {
                    final char newCharacter = newText.charAt(i);
                    final char oldCharacter = text.charAt(i);
                    if (newCharacter != oldCharacter) break;
                    builder.append(newCharacter);
                }

                s.clear();
                s.append(builder.toString());
            }
        } catch (Exception e) {
            // Ignore
        }

        // Runs even when nothing was trimmed, so the shared state always matches the field.
        nameSource.setTitle(s.toString());
    }

    @Override
    protected void onNameConfirmed(String name) {
        finishWithCode(2);
    }

    public static DeviceNameDialog create(final Activity activity, final int theme) {
        final SyteniaApplication application = ((SyteniaApplication)activity.getApplication());
        final DialogState source = application.getDialogState();
        final HardwareManager deviceProvider = application.getBluetoothManager();
        return new DeviceNameDialog(activity, theme, source, deviceProvider);
    }
}
