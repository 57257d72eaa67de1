/*
 * Runs a wrapped Runnable by delegating to the task field.
 */
package org.sytenia.android.compat;

final class IdleRunnable implements Runnable {

	private Runnable task;

	@Override
	public void run () {
		this.task.run();
	}
}
