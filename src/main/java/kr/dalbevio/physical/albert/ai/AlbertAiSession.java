/*
 * A robot session that wraps a fresh device object per session and reports id 522, which matches
 * its registration.
 */
package kr.dalbevio.physical.albert.ai;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

public final class AlbertAiSession extends RobotSession
{
	AlbertAiSession(Context context, int index)
	{
		super(context, index, new AlbertDevice());
	}

	@Override
	public int getId()
	{
		return 522;
	}
}
