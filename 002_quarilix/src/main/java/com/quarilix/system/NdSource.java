package com.quarilix.system;

/**
 * Poll waits at most msec for an object.
 */
public interface NdSource {
	public abstract Object take() throws InterruptedException;
	public abstract Object poll(long msec) throws InterruptedException;
}
