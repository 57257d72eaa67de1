package kr.dalbevio.physical.albert.school;

import android.content.Context;

import org.sytenia.android.ui.ConnectionView;
import org.sytenia.android.ui.ConnectionViewFactory;

class ViewFactory implements ConnectionViewFactory {
	@Override
	public ConnectionView createView(Context context, int capability) {
		return new AlbertSchoolConnection(context, capability);
	}
}
