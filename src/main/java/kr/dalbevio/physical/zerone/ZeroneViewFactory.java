package kr.dalbevio.physical.zerone;

import android.content.Context;

import org.sytenia.android.view.RobotView;
import org.sytenia.android.view.ViewFactory;

class ZeroneViewFactory implements ViewFactory
{
	@Override
	public RobotView create(final Context context, final int port) {
		return new ZeroneHardware(context, port);
	}
}
