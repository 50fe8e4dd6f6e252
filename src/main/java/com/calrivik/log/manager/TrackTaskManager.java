/*
 * A single unbounded queue of Runnables shared by every caller. addTrackEventTask never blocks,
 * and the consumer polls with a timeout so it can wake up and check for a stop request.
 */
package com.calrivik.log.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 埋点任务队列 先进先出 由TrackTaskManagerThread取出执行
 */
public class TrackTaskManager {

	private static final TrackTaskManager sInstance = new TrackTaskManager();

	private final LinkedBlockingQueue<Runnable> mTrackEventTasks = new LinkedBlockingQueue<>();

	public static TrackTaskManager getInstance() {
		return sInstance;
	}

	public void addTrackEventTask(Runnable trackEventTask) {
		mTrackEventTasks.add(trackEventTask);
	}

	/**
	 * 等待至多timeoutMillis毫秒 没有任务时返回null
	 */
	public Runnable pollTrackEventTask(long timeoutMillis) throws InterruptedException {
		// Returns null on timeout; an interrupt while waiting reaches the caller as
		// InterruptedException.
		return mTrackEventTasks.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}
}
