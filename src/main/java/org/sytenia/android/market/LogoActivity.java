/*
 * Title-bar activity that finds an optional logo view along with the title views and lets
 * subclasses set its image. If that view is absent, setLogo does nothing.
 */
package org.sytenia.android.market;

import android.widget.ImageView;

import org.sytenia.android.activity.TitleBarActivity;
import org.smartrobot.sytenia.launcher.R;

public abstract class LogoActivity extends TitleBarActivity {

	private ImageView logo;

	@Override
	protected void findTitleViews() {
		super.findTitleViews();
		logo = (ImageView) findViewById(R.id.logo);
	}

	protected void setLogo(int res) {
		if (logo != null) {
			logo.setImageResource(res);
		}
	}

}
