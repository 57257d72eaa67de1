/*
 * Robot session built on a new HamsterDevice; its id 526 must match the number Registrar
 * registers.
 */
package kr.dalbevio.physical.hamster.control;

import android.content.Context;

import org.sytenia.android.robot.RobotSession;

public final class ControlConnection extends RobotSession
{
	ControlConnection(Context context, int index)
	{
		super(context, index, new HamsterDevice());
	}

	@Override
	public int getId()
	{
		return 526;
	}
}
