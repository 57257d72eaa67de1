/*
 * Callback that receives an int mode value when a mode change is reported.
 */
package org.sytenia.android.hardware;

public interface HardwareListener {

    void onModeChanged(int mode);
}
