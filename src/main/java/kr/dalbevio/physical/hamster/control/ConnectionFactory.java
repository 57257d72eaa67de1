package kr.dalbevio.physical.hamster.control;

import android.content.Context;

import org.sytenia.android.connection.Connection;
import org.sytenia.android.connection.ConnectionCreator;

class ConnectionFactory implements ConnectionCreator
{
	@Override
	public Connection create(Context paramContext, int paramInt)
	{
		return new ControlConnection(paramContext, paramInt);
	}
}
