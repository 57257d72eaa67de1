package org.sytenia.android.hardware;

import java.util.ArrayList;

class HardwareLoadCallback implements HardwareLoadListener {

	final HardwareManager manager;

	HardwareLoadCallback(HardwareManager manager) {
		this.manager = manager;
	}

	@Override
	public void onHardwareLoaded(boolean loaded) {
		// State is set to 2 before the sink and listeners run, so they already see it.
		this.manager.applicationState.set(2);

		// Collects the enabled hardware and hands it to the sink.
		ArrayList hardware = new ArrayList();
		// Only enabled Bluetooth items go to the sink. The USB list is not included.
		for (Object object : this.manager.bluetoothHardwareList.getList()) {
			HardwareItem item = (HardwareItem) object;
			if (item.isEnabled()) hardware.add(item);
		}
		this.manager.hardwareSink.loadHardware(hardware);

		// The manager's own listener is told before the mode and model notifications are posted.
		if (this.manager.loadListener != null) this.manager.loadListener.onHardwareLoaded(loaded);

		// 등록된 하드웨어 정보를 알린다.
		this.manager.notifyModeListeners(0);
		// 모델 정보를 알린다.
		this.manager.hardwareSink.notifyModelUpdated(0);
	}
}
