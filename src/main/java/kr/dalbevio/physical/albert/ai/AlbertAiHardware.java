package kr.dalbevio.physical.albert.ai;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

public final class AlbertAiHardware extends RobotSession
{
	AlbertAiHardware(Context context, int index)
	{
		super(context, index, new AlbertDevice());
	}

	@Override
	public int getId()
	{
		return 522;
	}
}
