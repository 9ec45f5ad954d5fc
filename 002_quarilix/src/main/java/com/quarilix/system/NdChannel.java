package com.quarilix.system;

/**
NdChannel provides synchronization methods for communicating Object values between threads
within the same JVM. NdChannel provides methods both for inserting values for delivery, and
for retrieving values for use.
**/
public interface NdChannel extends NdSink, NdSource
{
	/**
	Wait for space to be available and insert the argument item into the sink, in FIFO order.
	Blocks until space is available.
	@throws InterruptedException If the current thread is interrupted.
	**/
	void put(Object item) throws InterruptedException;

	/**
	Wait for space to be available and insert the argument item into the sink, in FIFO order.
	Waits up to the amount of time specified by the timeout argument, giving up on timeout.
	@return Returns true if successful, false if timeout occurred.
	@throws InterruptedException If the current thread is interrupted.
	**/
	boolean offer(Object item, long timeout) throws InterruptedException;

	/**
	Wait for and extract an item from the source.
	Blocks until an object has been received.
	@throws InterruptedException If the current thread is interrupted.
	**/
	Object take() throws InterruptedException;

	/**
	Return an object from the channel, waiting as long as the specified period
	of time for one to be available. Returns null on timeout.
	**/
	Object poll(long timeout) throws InterruptedException;
}
