/*
 * Data-change callback that ignores the delivered buffer and timestamp and sets the driver's level
 * to its protocol's frame length.
 */
package org.sytenia.android.bluetooth2;

import org.sytenia.android.ipc.DataChangedCallbackStub;

/**
 * 硬件状态侦听类
 */
class HardwareObserver extends DataChangedCallbackStub {
	/** 目标设备代理 */
	final BaseDriver driver;

	/**
	 * 构造方法
	 * @param target 目标设备代理
	 */
	HardwareObserver(BaseDriver target) {
		driver = target;
	}
	
	@Override
	public void onDataChanged(byte[] buffer, long timestamp) {
		int level = driver.protocol.getFrameLength();

		driver.setLevel(level);
	}
}
