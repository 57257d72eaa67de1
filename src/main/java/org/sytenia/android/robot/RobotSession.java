package org.sytenia.android.robot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.sytenia.android.ipc.ClientInterface;
import org.sytenia.android.ipc.ClientInterfaceStub;
import org.sytenia.android.ipc.DataChangedCallbackStub;
import org.sytenia.android.ipc.DataRequestCallbackStub;
import org.sytenia.android.ipc.ResponseCallbackStub;
import org.sytenia.core.Device;
import org.sytenia.core.Robot;

/**
 * A control screen's link to one robot: binds the HardwareService as a client, feeds the model the frames the
 * service sends and answers the service with the model's effector packet.
 * The module's subclass gives the model code; the robot's index is HardwareItem.getPrimaryValue().
 */
public abstract class RobotSession implements Robot {
	private final Context context;
	private final int index;
	private final RobotModel model;
	private RobotSessionListener listener;
	private ClientInterface service;
	private boolean bound;
	private volatile boolean ready;

	private final DataChangedCallbackStub sensorCallback = new DataChangedCallbackStub() {
		@Override
		public void onDataChanged(byte[] data, long timestamp) {
			if (model.decodeSensoryPacket(data)) {
				model.fireSensoryEvents(timestamp);
			}
			onFrame();
		}
	};

	private final DataChangedCallbackStub echoCallback = new DataChangedCallbackStub() {
		@Override
		public void onDataChanged(byte[] data, long timestamp) {
			if (model.decodeEffectorPacket(data)) {
				model.fireEffectorEvents(timestamp);
			}
			onFrame();
		}
	};

	private final DataRequestCallbackStub requestCallback = new DataRequestCallbackStub() {
		@Override
		public void notifyReady() {
			RobotSessionListener l = listener;
			if (l != null) {
				l.onExecute();
			}
		}

		@Override
		public byte[] requestData(int modelCode, int index) {
			if (modelCode != getId() || index != RobotSession.this.index) {
				return null;
			}
			return model.encodePacket();
		}
	};

	private final ResponseCallbackStub responseCallback = new ResponseCallbackStub() {
		@Override
		public void onResponse(int type, int arg1, int arg2, Bundle data) {
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			ClientInterface client = ClientInterfaceStub.asInterface(binder);
			service = client;
			try {
				client.attach(requestCallback, responseCallback);
				client.addListener(getId(), index, sensorCallback, echoCallback);
			} catch (Exception e) {
			}
			RobotSessionListener l = listener;
			if (l != null) {
				l.onSessionStarted();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			RobotSessionListener l = listener;
			if (l != null) {
				l.onSessionStopped();
			}
		}
	};

	protected RobotSession(Context context, int index, RobotModel model) {
		this.context = context;
		this.index = index;
		this.model = model;
	}

	/**
	 * @return the model code of the robot (HardwareItem.getVersion())
	 */
	public abstract int getId();

	public Device findDevice(int id) {
		return model.findDevice(id);
	}

	public void setListener(RobotSessionListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds the HardwareService as a client. The intent is not the launcher's own server binding (that one names
	 * the component and carries the SERVER extra), so the service answers with its client binder.
	 */
	public void start() {
		if (bound) {
			return;
		}
		ready = false;
		Intent intent = new Intent("org.sytenia.intent.action.HARDWARE");
		intent.addCategory("org.sytenia.intent.category.HARDWARE");
		intent.setPackage(context.getPackageName());
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void stop() {
		if (!bound) {
			return;
		}
		ClientInterface client = service;
		service = null;
		if (client != null) {
			try {
				client.removeListener(getId(), index, sensorCallback, echoCallback);
				client.detach(requestCallback, responseCallback);
			} catch (Exception e) {
			}
		}
		context.unbindService(connection);
		bound = false;
		RobotSessionListener l = listener;
		if (l != null) {
			l.onSessionStopped();
		}
	}

	private void onFrame() {
		if (!ready) {
			ready = true;
			RobotSessionListener l = listener;
			if (l != null) {
				l.onRobotReady(this);
			}
		}
	}
}
