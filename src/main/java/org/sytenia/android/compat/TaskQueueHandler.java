/*
 * Drives a TaskQueue from the message loop: each handled message and each idle callback asks the
 * queue to run its next task. The queue is held through a weak reference, so once it has been
 * collected, pending messages do nothing.
 */
package org.sytenia.android.compat;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.ref.WeakReference;

final class TaskQueueHandler extends Handler implements MessageQueue.IdleHandler {

	private final WeakReference queue;

	TaskQueueHandler (TaskQueue queue) {
		this.queue = new WeakReference(queue);
	}

	@Override
	public void handleMessage (Message msg) {
		TaskQueue queue = (TaskQueue)this.queue.get();
		if (queue != null) {
			queue.runNext();
		}
	}

	@Override
	public boolean queueIdle () {
		this.handleMessage(null);
		// Returning false removes this idle handler after a single call, so it must be registered
		// again for each idle run.
		return false;
	}
}
