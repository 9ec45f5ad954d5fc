package com.quarilix.system;

import java.util.LinkedList;

/**
 * Executor that runs tasks on a pool of at most a given number of threads. Threads are made on
 * demand through the thread factory and end after staying idle for the keep-alive time. When all
 * threads are busy, the calling thread either runs the task itself or, after waitWhenBlocked,
 * waits until a pool thread is free.
 */
public class NdPooledExecutor implements NdExecutor {

	private final int maximumPoolSize;
	private final ThreadGroup threadGroup;
	private final LinkedList queue = new LinkedList();
	private NdThreadFactory threadFactory;
	private long keepAliveTime = 60000L;
	private boolean waitWhenBlocked;
	private boolean shutdown;
	private int poolSize;
	private int idleCount;

	public NdPooledExecutor(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
		this.threadGroup = Thread.currentThread().getThreadGroup();
	}

	public synchronized void waitWhenBlocked() {
		waitWhenBlocked = true;
	}

	public synchronized void setThreadFactory(NdThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}

	public synchronized void setKeepAliveTime(long keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}

	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	public void execute(Runnable command) throws InterruptedException {
		synchronized (this) {
			// A caller that is already interrupted is refused before the task is queued or run.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			while (!shutdown) {
				// Queue the task only while idle threads outnumber queued tasks, so every queued
				// task has a waiting thread to take it.
				if (idleCount > queue.size()) {
					queue.addLast(command);
					notifyAll();
					return;
				}
				// Otherwise grow the pool. The new worker runs this task first.
				if (poolSize < maximumPoolSize) {
					Thread thread = newThread(new Worker(command));
					poolSize++;
					thread.start();
					return;
				}
				// The pool is full. Without waitWhenBlocked, leave the loop and run the task on
				// the caller's thread.
				if (!waitWhenBlocked) {
					break;
				}
				// getTask and workerDone call notifyAll, so this wait ends when the counts change.
				wait();
			}
			// After shutdown the task is dropped and never run.
			if (shutdown) {
				return;
			}
		}
		// Blocked without waiting: the caller runs the task itself.
		command.run();
	}

	public synchronized void shutdown() {
		shutdown = true;
		notifyAll();
	}

	private Thread newThread(Runnable worker) {
		if (threadFactory != null) {
			return threadFactory.newThread(worker);
		}
		return new Thread(threadGroup, worker);
	}

	private synchronized Runnable getTask() throws InterruptedException {
		idleCount++;
		try {
			long deadline = System.currentTimeMillis() + keepAliveTime;
			while (queue.isEmpty()) {
				long remaining = deadline - System.currentTimeMillis();
				// Returning null ends the worker. That happens on shutdown, or when the queue
				// stays empty for keepAliveTime.
				if (shutdown || remaining <= 0) {
					return null;
				}
				wait(remaining);
			}
			return (Runnable) queue.removeFirst();
		} finally {
			idleCount--;
			// Wakes callers waiting in execute so they re-check the counts.
			notifyAll();
		}
	}

	private synchronized void workerDone() {
		// Frees a pool slot, so a waiting execute may start a new thread.
		poolSize--;
		notifyAll();
	}

	private class Worker implements Runnable {
		private Runnable firstTask;

		Worker(Runnable firstTask) {
			this.firstTask = firstTask;
		}

		public void run() {
			try {
				Runnable task = firstTask;
				firstTask = null;
				while (task != null) {
					task.run();
					task = getTask();
				}
			} catch (InterruptedException e) {
				// an interrupted idle thread leaves the pool
			} finally {
				workerDone();
			}
		}
	}
}
