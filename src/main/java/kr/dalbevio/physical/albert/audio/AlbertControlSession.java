/*
 * Robot session built on a new AlbertSytenia, reporting id 519, the same id AlbertRegistry
 * registers its session factory under.
 */
package kr.dalbevio.physical.albert.audio;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

public final class AlbertControlSession extends RobotSession
{
	AlbertControlSession(Context context, int index)
	{
		super(context, index, new AlbertSytenia());
	}

	@Override
	public int getId()
	{
		return 519;
	}
}
