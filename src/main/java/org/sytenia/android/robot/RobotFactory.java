package org.sytenia.android.robot;

import android.content.Context;

/**
 * Creates a module's session for the robot with the given index.
 */
public interface RobotFactory {
	RobotSession createRobot(Context context, int index);
}
