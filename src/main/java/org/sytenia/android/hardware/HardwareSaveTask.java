package org.sytenia.android.hardware;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

final class HardwareSaveTask implements Runnable {

	private WeakReference contextRef;
	private final DeviceNameRegistry nameMap;
	private final MyHardwareSet myHardware;
	private final HardwareList hardwareList;

	HardwareSaveTask(Context context, DeviceNameRegistry nameMap, MyHardwareSet myHardware, HardwareList hardwareList) {
		this.setContext(context);
		this.nameMap = nameMap;
		this.myHardware = myHardware;
		this.hardwareList = hardwareList;
	}

	private Context getContext() {
		return (this.contextRef == null) ? null : (Context) this.contextRef.get();
	}

	private void setContext(Context context) {
		if (context == null) {
			this.contextRef = null;
		} else {
			this.contextRef = new WeakReference(context);
		}
	}

	@Override
	public void run() {
		Context context = this.getContext();
		if (context == null) return;
		// 하드웨어 구성 정보를 XML로 정의해서 기억할 준비를 한다.
		StringBuilder buffer = new StringBuilder("");
		// 디바이스 명칭과 관련된 정보를 XML 형태로 추가한다.
		this.nameMap.appendXml(buffer);
		// 디바이스 모델정보와 관련된 정보를 XML 형태로 추가한다.
		this.myHardware.appendXml(buffer);
		// 사용자가 등록한 모든 장치 정보를 XML 형태로 추가한다.
		this.hardwareList.appendXml(buffer);
		// 구성 정보를 XML 형태로 문자열 내보낸다.
		SharedPreferences.Editor editor = context
				.getSharedPreferences("preferences_hardware_org.smartrobot.sytenia.launcher", Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.putString("hardware_list", buffer.toString());
		editor.commit();
	}
}
