/*
 * Declares interrupting the threads of a thread group and destroying the group.
 */
package com.quarilix.objects.java2;

public interface ThreadGroupManager
	{
		public void	interruptThreads(ThreadGroup group);
		public void	destroy(ThreadGroup group);
	}
