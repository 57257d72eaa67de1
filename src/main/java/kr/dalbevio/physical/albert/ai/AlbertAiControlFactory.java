package kr.dalbevio.physical.albert.ai;

import android.content.Context;

import org.sytenia.android.control.Controller;
import org.sytenia.android.control.ControllerFactory;

class AlbertAiControlFactory implements ControllerFactory
{
	@Override
	public Controller createControl(Context context, int types)
	{
		return new AlbertAiHardware(context, types);
	}
}
