package kr.dalbevio.physical.hamster.control;

import android.content.Context;

import org.sytenia.android.connection.Connection;

public final class ControlConnection extends Connection
{
	ControlConnection(Context context, int version)
	{
		super(context, version, new HamsterDevice());
	}

	@Override
	public int getProductId()
	{
		return 526;
	}
}
