package org.sytenia.android.robot;

import org.sytenia.core.Robot;

/**
 * What a control screen hears from its RobotSession.
 */
public interface RobotSessionListener {
	/** The first frame arrived: find the elements on the robot. */
	void onRobotReady(Robot robot);

	/** The session is bound to the HardwareService. */
	void onSessionStarted();

	/** The session is unbound. */
	void onSessionStopped();

	/** One tick of the service's poll loop, just before it asks for the effector packet: write the values. */
	void onExecute();
}
