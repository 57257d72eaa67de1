package org.sytenia.android.market;

import android.view.View;

final class ViewHolder2 {
	
	View view;
	int position;
	int type;
	int width;
	int height;
	
}
