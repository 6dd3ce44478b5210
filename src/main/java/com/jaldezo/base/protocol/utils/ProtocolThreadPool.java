package com.jaldezo.base.protocol.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads protocol requests run on: the task worker and each request's timeout wait.
 */
public class ProtocolThreadPool {
	private static ProtocolThreadPool instance;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized ProtocolThreadPool getInstance() {
		if (instance == null) {
			instance = new ProtocolThreadPool();
		}
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
