package org.sytenia.android.secondary;

import org.sytenia.android.manager.HardwareConnector;
import org.sytenia.android.manager.HardwareManager;
import org.sytenia.android.manager.HardwareManagerBase;

/**
 * USB 동글 모드의 로봇 관리자 (블루투스 모드의 BluetoothScanController에 해당).
 * USB 로봇은 동글 연결을 이미 갖고 있으므로 찾을 필요 없이 바로 연결한다.
 */
public final class SecondaryHardwareManager extends HardwareManagerBase {

	public SecondaryHardwareManager(HardwareManager manager, HardwareConnector connector) {
		super(manager, connector);
	}

	@Override
	protected int getCapability() {
		// Capability 1: only robots on the USB serial dongle, in the numbering of
		// ConnectionSettings.
		return 1;
	}
}
