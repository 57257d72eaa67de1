package kr.dalbevio.physical.albert.audio;

import android.content.Context;

import org.sytenia.android.session.SyteniaSession;
import org.sytenia.android.session.SessionFactory;

class AlbertSessionFactory implements SessionFactory
{
	@Override
	public SyteniaSession createSession(Context context, int droneID)
	{
		return new AlbertControlSession(context, droneID);
	}
}
