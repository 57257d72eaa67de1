/*
 * Creates a ZeroneSession for the given context and index each time it is called.
 */
package kr.dalbevio.physical.zerone;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotFactory;

class ZeroneSessionFactory implements RobotFactory
{
	@Override
	public RobotSession createRobot(final Context context, final int index) {
		return new ZeroneSession(context, index);
	}
}
