package com.valdanix.device.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's thread factory (com.valdanix.device.util): threads named poolName-N.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String poolName;
	private final AtomicInteger count = new AtomicInteger();

	public NamedThreadFactory(String poolName) {
		this.poolName = poolName;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, poolName + "-" + count.incrementAndGet());
	}
}
