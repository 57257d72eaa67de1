/*
 * Loads saved hardware settings on a background thread. It reads one XML string from private
 * shared preferences, clears the four containers passed as params, and hands each DeviceName,
 * MyHardware and Hardware start tag to the matching container's readXml. The result is true once
 * the whole document is parsed. It is false when the context is gone, nothing is stored, or
 * parsing fails. onPostExecute passes the result to the listener unless clearListener ran first.
 */
package org.sytenia.android.hardware;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class HardwareLoadTask extends AsyncTask {

    /**
     * A weak reference does not keep the Context alive; once it is collected, getContext yields
     * null and loading returns false.
     */
    private WeakReference contextRef;

    private HardwareLoadListener listener;

    HardwareLoadTask(Context context, HardwareLoadListener listener) {
        this.setContext(context);
        this.listener = listener;
    }

    private void setContext(Context context) {
        if (context == null) {
            this.contextRef = null;
        } else {
            this.contextRef = new WeakReference(context);
        }
    }

    private Context getContext() {
        return (this.contextRef == null) ? null : (Context) this.contextRef.get();
    }

    protected Boolean loadHardware(Object... params) {
        Context context = this.getContext();
        if (context == null) return false;

        // 저장된 하드웨어 설정 정보가 없는 경우.
        SharedPreferences configuration =
                context.getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher", Context.MODE_PRIVATE);
        String hardwareSet = configuration.getString("hardware_list", null);
        // When nothing is stored, the method returns before any container is cleared, so current
        // contents stay.
        if (hardwareSet == null) return false;

        // 저장된 하드웨어 설정 정보가 있는 경우.
        DeviceNameRegistry deviceNames = (DeviceNameRegistry) params[0];
        MyHardwareSet myHardware = (MyHardwareSet) params[1];
        HardwareList bluetoothHardwareList = (HardwareList) params[2];
        UsbHardwareList usbHardwareList = (UsbHardwareList) params[3];

        // Clearing happens only after a stored value is found. If parsing fails later, whatever
        // was read before the failure stays in the containers.
        deviceNames.clear();
        myHardware.reset();
        bluetoothHardwareList.clear();
        usbHardwareList.clear();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            StringReader hardwareSetReader = new StringReader(hardwareSet);
            parser.setInput(hardwareSetReader);
            String tag;
            // 전체 문서를 다 읽을 때 까지 반복한다.
            int eventType = parser.getEventType();
            // Other tags, end tags and text are passed over. In this loop only the Bluetooth list
            // receives Hardware elements.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // 하드웨어 명칭 정보.
                    if (tag.equals("DeviceName")) {
                        deviceNames.readXml(parser);
                    }

                    // 모델 코드 정보.
                    else if (tag.equals("MyHardware")) {
                        myHardware.readXml(parser);
                    }

                    // 하드웨어 정보.
                    else if (tag.equals("Hardware")) {
                        bluetoothHardwareList.readXml(parser, myHardware);
                    }
                }
                eventType = parser.next();
            }
            return true;
        } catch (XmlPullParserException ignored) {
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * Once cleared, a finishing task reports to no one. HardwareLoader calls this before
     * cancelling.
     */
    void clearListener() {
        this.listener = null;
    }

    protected void notifyResult(Boolean result) {
        if (this.listener != null) {
            this.listener.onHardwareLoaded(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadHardware(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread. A cancelled AsyncTask skips onPostExecute, so cancellation
        // brings no callback.
        this.notifyResult((Boolean) result);
    }

}
