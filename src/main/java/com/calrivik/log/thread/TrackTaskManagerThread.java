/*
 * Runs tasks taken from TrackTaskManager, one at a time, on whatever thread runs this Runnable.
 */
package com.calrivik.log.thread;

import com.calrivik.log.manager.TrackTaskManager;

/**
 * 后台任务线程 依次执行TrackTaskManager中的埋点任务 直到被停止
 */
public class TrackTaskManagerThread implements Runnable {

	private static final long POLL_MILLIS = 500;

	private volatile boolean isStop = false;

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	@Override
	public void run() {
		TrackTaskManager manager = TrackTaskManager.getInstance();
		while (!isStop) {
			try {
				// Polling with a 500 ms timeout instead of blocking lets setStop(true) take effect
				// within about that time even when the queue is empty. A task that throws a
				// runtime exception ends this loop, since only InterruptedException is caught.
				Runnable task = manager.pollTrackEventTask(POLL_MILLIS);
				if (task != null) {
					task.run();
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
