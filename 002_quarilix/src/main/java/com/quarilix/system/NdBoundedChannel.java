package com.quarilix.system;

/**
NdBoundedChannel provides synchronization methods for communicating Object values between threads
within the same JVM. It is similar to Queue in conception, but adds only those methods
needed to support direct hand-offs between threads. The queue is considered bounded,
in that the number of objects it can contain is limited.
**/
public interface NdBoundedChannel extends NdChannel
{
	/**
	Returns the maximum number of elements that the source can hold.
	**/
	int capacity();
}
