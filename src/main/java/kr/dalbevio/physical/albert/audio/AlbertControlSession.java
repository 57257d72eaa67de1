package kr.dalbevio.physical.albert.audio;

import android.content.Context;

import org.sytenia.android.session.SyteniaSession;

public final class AlbertControlSession extends SyteniaSession
{
	AlbertControlSession(Context context, int droneId)
	{
		super(context, droneId, new AlbertSytenia());
	}

	@Override
	public int getId()
	{
		return 519;
	}
}
