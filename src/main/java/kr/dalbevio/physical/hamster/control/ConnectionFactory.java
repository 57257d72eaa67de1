/*
 * Builds a ControlConnection for each robot index the registry asks for, passing the Android
 * context through.
 */
package kr.dalbevio.physical.hamster.control;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotFactory;

class ConnectionFactory implements RobotFactory
{
	@Override
	public RobotSession createRobot(Context context, int index)
	{
		return new ControlConnection(context, index);
	}
}
