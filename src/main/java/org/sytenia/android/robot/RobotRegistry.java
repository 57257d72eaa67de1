package org.sytenia.android.robot;

import android.content.Context;

import java.util.HashMap;

/**
 * The session factories of the robot modules, by model code (HardwareItem.getVersion()).
 */
public final class RobotRegistry {
	private static final HashMap<Integer, RobotFactory> factories = new HashMap<Integer, RobotFactory>();

	private RobotRegistry() {
	}

	public static void register(int modelCode, RobotFactory factory) {
		synchronized (factories) {
			factories.put(modelCode, factory);
		}
	}

	/**
	 * @param modelCode HardwareItem.getVersion()
	 * @param index HardwareItem.getPrimaryValue()
	 * @return a new session for that robot, or null when no module registered the model code
	 */
	public static RobotSession create(Context context, int modelCode, int index) {
		RobotFactory factory;
		synchronized (factories) {
			factory = factories.get(modelCode);
		}
		return factory == null ? null : factory.createRobot(context, index);
	}
}
