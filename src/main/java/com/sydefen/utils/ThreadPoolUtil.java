package com.sydefen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The push SDK's shared threads for connecting and network checks. */
public class ThreadPoolUtil {
	private static ThreadPoolUtil instance;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized ThreadPoolUtil getInstance() {
		if (instance == null)
			instance = new ThreadPoolUtil();
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
