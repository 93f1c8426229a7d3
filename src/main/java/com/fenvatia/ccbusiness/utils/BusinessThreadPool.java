/*
 * Keeps one process-wide fixed pool of 15 worker threads that runs submitted Runnables in queue
 * order, shared through getInstance.
 */
package com.fenvatia.ccbusiness.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BusinessThreadPool {
	private static final int MIN_THREADS = 15;
	private static final int MAX_THREADS = 15;
	private static final int WORK_WAIT_TIMEOUT = 60; // 1 minute
	public static final int TYPE_DOWNLOAD_AVATARSSMALL = 4;
	public static final int TYPE_SYNC_FRIEND = 3;
	public static final int TYPE_SEARCHFRIENDS = 2;
	public static final String TAG = "HttpThread";

	private ThreadPoolExecutor threadPoolExecutor;

	private static BusinessThreadPool instance = new BusinessThreadPool();

	public static BusinessThreadPool getInstance() {
		return instance;
	}

	public BusinessThreadPool() {
		// Core and maximum sizes are equal and core threads do not time out by default, so the
		// 60-second keep-alive never retires a thread. The unbounded queue never fills, so while
		// the pool is running no task reaches the discard-oldest handler.
		threadPoolExecutor = new ThreadPoolExecutor(MIN_THREADS, MAX_THREADS,
				WORK_WAIT_TIMEOUT, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public void addTask(Runnable task) {
		threadPoolExecutor.execute(task);
	}

}
