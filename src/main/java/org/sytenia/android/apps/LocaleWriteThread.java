/*
 * Thread that writes a LocaleConfig to the private file through AppsFragment.writeLocaleConfig,
 * using the application context.
 */
package org.sytenia.android.apps;

class LocaleWriteThread extends Thread {
	private final LocaleConfig config;
	final AppsFragment outer;

	LocaleWriteThread(AppsFragment this$0, String name, LocaleConfig localeConfig) {
		super(name);
		outer = this$0;
		config = localeConfig;
	}

	@Override
	public void run() {
		AppsFragment.writeLocaleConfig(outer.application, config);
	}
}
