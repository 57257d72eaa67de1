package org.sytenia.android.hardware;

import java.util.ArrayList;

final class StatusListenerNotifier implements Runnable {

	final HardwareManager owner;
	private final int mode;

	StatusListenerNotifier(HardwareManager owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public void run() {
		int mode = this.mode;
		// 현재 모드와 처리 시점의 모드가 같지 않으면 더 이상 작업을 진행하지 않는다.
		if (mode != this.owner.mode) return;
		// 현재 모드와 처리시점의 모드가 같다면 등록된 리스너들에게 알린다.
		synchronized (this.owner.statusListeners) {
			ArrayList statusListeners = this.owner.statusListeners;
			int count = statusListeners.size();
			for (int i = (count - 1); i >= 0; i--) {
				try {
					ActionListener listener = (ActionListener) statusListeners.get(i);
					if (listener != null) listener.onAction(mode);
				} catch (Exception ignored) {
				}
			}
		}
	}

}
