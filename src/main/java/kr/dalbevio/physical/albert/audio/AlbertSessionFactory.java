/*
 * Session factory registered under id 519; each call returns a new AlbertControlSession for the
 * given context and index.
 */
package kr.dalbevio.physical.albert.audio;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;
import org.sytenia.android.robot.RobotFactory;

class AlbertSessionFactory implements RobotFactory
{
	@Override
	public RobotSession createRobot(Context context, int index)
	{
		return new AlbertControlSession(context, index);
	}
}
