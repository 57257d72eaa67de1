package kr.dalbevio.physical.albert.ai;

import android.content.Context;

import org.sytenia.android.control.Controller;

public final class AlbertAiHardware extends Controller
{
	AlbertAiHardware(Context context, int supportedTypes)
	{
		super(context, supportedTypes, new AlbertAiDeviceFactory());
	}

	@Override
	public int getType()
	{
		return 522;
	}
}
