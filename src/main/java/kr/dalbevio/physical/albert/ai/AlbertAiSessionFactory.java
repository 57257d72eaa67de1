/*
 * The registrar registers this factory under id 522; each call builds a new session for the given
 * context and index.
 */
package kr.dalbevio.physical.albert.ai;

import android.content.Context;

import org.sytenia.android.robot.RobotFactory;
import org.sytenia.android.robot.RobotSession;

class AlbertAiSessionFactory implements RobotFactory
{
	@Override
	public RobotSession createRobot(Context context, int index)
	{
		return new AlbertAiSession(context, index);
	}
}
