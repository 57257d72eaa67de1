package org.sytenia.android.hardware;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.sytenia.android.application.BackgroundWorker;
import org.sytenia.android.application.IntCounter;
import org.sytenia.android.bluetooth.BluetoothPowerManager;
import org.sytenia.android.compat.TaskQueue;

/**
 * Keeps the Bluetooth list (mode 0) and the USB list (any other mode). Listener notifications are
 * posted through the dispatcher, not called inline.
 */
public final class HardwareManager {

	private final Context context;

	private final DeviceNameRegistry deviceNames;
	private final MyHardwareSet myHardware;
	final HardwareList bluetoothHardwareList;
	private final UsbHardwareList usbHardwareList;
	private HardwareItem currentHardware;
	private final HardwareLoader loader;
	private final TaskQueue dispatcher;
	private SharedPreferences preferences;
	/**
	 * 1 when USB-only mode is on, a USB device is attached, or Bluetooth is unavailable; otherwise
	 * 0.
	 */
	int mode;
	private boolean usbMode;
	private boolean usbAttached;

	private static boolean ready;

	private static boolean started;

	/** All action listener for Hardware changed. */
	final ArrayList modeListeners;

	/** All action listener for Status changed. */
	final ArrayList statusListeners;

	/** 하드웨어 목록 로딩이 끝났음을 알리기 위한 listener. */
	HardwareLoadListener loadListener;

	final IntCounter applicationState;
	final org.sytenia.android.manager.HardwareManager hardwareSink;

	public HardwareManager(Context ctx, IntCounter applicationState, org.sytenia.android.manager.HardwareManager hardwareSink) {
		this.deviceNames = new DeviceNameRegistry();
		this.myHardware = new MyHardwareSet();
		this.bluetoothHardwareList = new HardwareList();
		this.usbHardwareList = new UsbHardwareList();
		this.loader = new HardwareLoader();
		this.dispatcher = new TaskQueue();
		
		/** All action listener for Hardware changed. */
		this.modeListeners = new ArrayList();    
		
		/** All action listener for Status changed. */
		this.statusListeners = new ArrayList();
		this.context = ctx;
		this.applicationState = applicationState;     
		this.hardwareSink = hardwareSink;
		this.hardwareSink.setHardwareSet(this);
	}

	public static void setReady(boolean value) {
		ready = value;
	}

	public static void setStarted(boolean value) {
		started = value;
	}

	void notifyModeListeners(int mode) {
		// Posted. The notifier drops it if the mode has changed by the time it runs.
		dispatcher.post(new ModeListenerNotifier(this, mode));
	}

	public static boolean isReady() {
		// Both static flags must be set.
		return ready && started;
	}

	private void notifyStatusListeners(int status) {
		dispatcher.post(new StatusListenerNotifier(this, status));
	}

	public String getDeviceName(String address) {
		return deviceNames.lookup(address);
	}

	public org.sytenia.android.compat.HardwareList getListByMode(int mode) {
		// Any mode other than 0 selects the USB list.
		return mode == 0 ? this.bluetoothHardwareList.getList() : this.usbHardwareList.getList();
	}

	/** 구성 설정 Preference를 불러오는 메소드. */
	public void loadPreferences() {

		// 구성 설정 Preference 인스턴스를 등록
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

		// USB 전용 모드 초기 설정:
		this.usbMode = preferences.getBoolean("always_usb_mode", false);

		// USB 장치 연결 초기 상태:
		// USB 장치가 연결된 것이 아니라는 값으로 초기 설정한다.
		this.usbAttached = false;

		// USB 전용 모드이거나 블루투스를 사용할 수 없으면 모드 1, 그 외에는 모드 0 으로 초기화한다.
		this.mode = (usbMode || !BluetoothPowerManager.isAvailable()) ? 1 : 0;
	}

	/**
	 * Null from or to are passed through, since add and remove ignore null. The name is stored
	 * under to's address, and listeners are notified even when nothing changed.
	 */
	public void replaceHardware(int mode, HardwareItem from, HardwareItem to, String name) {
		if (mode == 0) {
			this.bluetoothHardwareList.remove(from);
			this.bluetoothHardwareList.add(to);
		} else {
			this.usbHardwareList.remove(from);
			this.usbHardwareList.add(to);
		}
		if (from!= null) this.deviceNames.forget(from.getAddress());
		if (to != null) this.deviceNames.put(to.getAddress(), name);
		notifyModeListeners(mode);
	}

	/**
	 * 블루투스 장치의 이름을 등록하는 메소드.
	 *
	 * @param device  블루투스 장치 객체
	 */
	public void rememberDevice(BluetoothDevice device) {
		this.deviceNames.remember(device);
	}

	/**
	 * 주소 값과 이에 해당하는 디바이스 이름을 등록하는 메소드.
	 *
	 * @param address    장치 주소 값
	 * @param name        장치 이름
	 */
	public void putDeviceName(String address, String name) {
		this.deviceNames.put(address, name);
	}

	/**
	 * Adds an action listener for status change.
	 *
	 * @param listener  이벤트 listener
	 */
	public void addStatusListener(ActionListener listener) {
		if (listener != null) {
			synchronized (statusListeners) {
				if (!statusListeners.contains(listener)) statusListeners.add(listener);
			}
		}
	}

	public void setLoadListener(HardwareLoadListener listener) {
		this.loadListener = listener;
	}

	public void setCurrentHardware(HardwareItem hardware) {
		this.currentHardware = hardware;
	}

	/**
	 * Adds an action listener for Hardware change.
	 *
	 * @param listener    리스너
	 */
	public void addModeListener(HardwareListener listener) {
		if (listener != null) {
			synchronized (modeListeners) {
				if (!modeListeners.contains(listener)) this.modeListeners.add(listener);
			}
		}
	}
    
	public HardwareItem findHardware(String address) {
		if (address == null) return null;
		return this.bluetoothHardwareList.findByAddress(address);
	}
    
	public void reset() {
		// The listener is cleared first and queued notifications dropped. loadPreferences must run
		// again before setUsbMode, since preferences becomes null.
		this.loadListener = null;
		this.deviceNames.clear();
		this.myHardware.reset();
		this.bluetoothHardwareList.clear();
		this.usbHardwareList.clear();
		this.loader.cancelLoad();
		this.dispatcher.clear();
		this.preferences = null;
		this.currentHardware = null;
		synchronized (statusListeners) { this.statusListeners.clear(); }
		synchronized (modeListeners) { this.modeListeners.clear(); }
	}
    
	public void reindexHardware(int mode) {
		if (mode == 0) {
			this.bluetoothHardwareList.reindex();
		} else {
			this.usbHardwareList.reindex();
		}
	}

	/**
	 * Removes an action listener for status change.
	 *
	 * @param listener    리스너
	 */
	public void removeStatusListener(ActionListener listener) {
		if (listener != null) {
			synchronized (statusListeners) {
				this.statusListeners.remove(listener);
			}
		}
	}

	public void addHardware(HardwareItem item) {
		if (item == null) return;
		// The capability chooses the list. The model code is recorded before the item is added.
		int mode = item.getCapability();
		boolean changed;
		this.myHardware.add(item.getModelCode());
		if (mode == 0) {
			changed = this.bluetoothHardwareList.add(item);
		} else {
			changed = this.usbHardwareList.add(item);
		}
		if (changed) notifyModeListeners(mode);
	}

	/**
	 * Removes an action listener for Hardware change.
	 *
	 * @param listener    리스너
	 */
	public void removeModeListener(HardwareListener listener) {
		if (listener != null) {
			synchronized (modeListeners) {
				this.modeListeners.remove(listener);
			}
		}
	}

	public void removeHardware(HardwareItem item) {
		if (item == null) return;
		int mode = item.getCapability();
		boolean changed;
		if (mode == 0) {
			changed = this.bluetoothHardwareList.remove(item);
		} else {
			changed = this.usbHardwareList.remove(item);
		}
		// remove reports true for any non-null item, so listeners are always notified here.
		if (changed) notifyModeListeners(mode);
	}
    
	/**
	 * Requires loadPreferences to have run. The preference is written whenever the flag changes,
	 * even if the mode stays the same.
	 */
	public void setUsbMode(boolean enabled) {

		// 처리 시점의 USB 전용 모드 대기 상태를 기억한다.
		boolean wasEnabled = this.usbMode;

		// USB 전용 모드 여부를 갱신한다.
		this.usbMode = enabled;

		// 이전 상태와 비교하여 다른 경우에 한해서 작업을 진행한다.
		if (wasEnabled != enabled) {

			// 처리 시점의 모드 상태를 기억한다.
			int previousMode = this.mode;
			// For example, turning USB-only off while a USB device is attached keeps mode 1, so no
			// switch happens.
			int newMode = (enabled || usbAttached || !BluetoothPowerManager.isAvailable()) ? 1 : 0;

			// 이전 상태와 비교하여 다른 경우에 한해서 작업을 진행한다.
			if (previousMode != newMode) {

				// 모드 상태를 설정한다.
				this.mode = newMode;

				// 모드 전환을 처리한다.
				this.hardwareSink.switchMode(newMode);

				// 모드 변경 상황을 알린다.
				notifyStatusListeners(newMode);
			}

			// 구성 Preference를 설정한다.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("always_usb_mode", enabled);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}

	/**
	 * Always targets the Bluetooth list, whatever the capability. A duplicate component id and
	 * address is ignored without notifying.
	 */
	public void registerHardware(HardwareItem item) {
		if (item == null) return;
		if (this.bluetoothHardwareList.addUnique(item)) {
			this.myHardware.add(item.getModelCode());
			notifyModeListeners(0);
		}
	}

	public void setUsbAttached(boolean attached) {

		// 처리 시점의 USB 장치 상태를 기억한다.
		boolean isAttached = this.usbAttached;

		// USB 장치 연결 여부를 갱신한다.
		this.usbAttached = attached;

		// 이전 상태와 비교하여 다른 경우에 한해서 작업을 진행한다.
		if ((isAttached != attached) && (attached || BluetoothPowerManager.isAvailable())) {

			// 처리 시점의 모드 상태를 기억한다.
			int previousMode = this.mode;
			int newMode = (usbMode || attached || !BluetoothPowerManager.isAvailable()) ? 1 : 0;

			// 이전 상태와 비교하여 다른 경우에 한해서 작업을 진행한다.
			if (previousMode != newMode) {

				// 모드 상태를 설정한다.
				this.mode = newMode;

				// 모드 전환을 처리한다.
				this.hardwareSink.switchMode(newMode);

				// 모드 변경 상황을 알린다.
				notifyStatusListeners(newMode);
			}
		}
	}
    
	public boolean isUsbMode() {
		return this.usbMode;
	}

	public int getMode() {
		return this.mode;
	}
    
	public String getMyHardwareValue() {
		return this.myHardware.getValue();
	}
    
	public HardwareItem getCurrentHardware() {
		return this.currentHardware;
	}

	/** 장치 로딩 메소드 - 비동기 방식. */
	public void loadHardwareList() {

		// 비동기 하드웨어 정보를 읽어들이는 작업을 시작한다.
		this.loader.startLoad(
				this.context,
				this.deviceNames,
				this.myHardware,
				this.bluetoothHardwareList,
				this.usbHardwareList,
				new HardwareLoadCallback(this)
				);
	}

	/**
	 * Saves names, model codes and the Bluetooth list only. The USB list is not saved.
	 */
	public void saveHardwareList() {

		// 비동기 방식으로 하드웨어 정보를 저장한다.
		BackgroundWorker.post(
				new HardwareSaveTask(
						this.context,
						this.deviceNames,
						this.myHardware,
						this.bluetoothHardwareList
						)
				);
	}
}
