package org.sytenia.android.compat;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

public final class TaskQueue {

	private final LinkedList queue = new LinkedList();
	private final MessageQueue looperQueue;
	private final TaskQueueHandler handler;

	public TaskQueue () {
		// Must be built on a thread with a Looper; tasks run on that thread.
		this.looperQueue = Looper.myQueue();
		this.handler = new TaskQueueHandler(this);
	}

	void runNext () {
		Runnable task;
		synchronized (this.queue) {
			if (this.queue.size() == 0) {
				return;
			}
			task = (Runnable)this.queue.removeFirst();
			// the next head is scheduled here: a task posted while this one runs is scheduled by post
			this.scheduleNext();
		}
		// Runs outside the lock, so the task may post or clear.
		task.run();
	}

	public void post (Runnable task) {
		synchronized (this.queue) {
			this.queue.add(task);
			// A size of one means the queue was empty, so nothing is scheduled yet.
			if (this.queue.size() == 1) {
				this.scheduleNext();
			}
		}
	}

	public void clear () {
		synchronized (this.queue) {
			this.queue.clear();
		}
	}

	void scheduleNext () {
		if (this.queue.size() > 0) {
			Runnable task = (Runnable)this.queue.getFirst();
			// idle tasks wait until the looper is idle, others run on the next message
			if (task instanceof IdleRunnable) {
				this.looperQueue.addIdleHandler(this.handler);
			}
			else {
				this.handler.sendEmptyMessage(1);
			}
		}
	}
}
