/*
 * Works directly on ThreadGroup, interrupting each enumerated thread or destroying the group.
 */
package com.quarilix.objects.java2;

public class ThreadGroupManagerImpl
	implements ThreadGroupManager
	{
		/**
		 * Doubles the array while enumerate fills it exactly, because a full array may have
		 * dropped threads; initialSize 3 tries 6 slots, then 12.
		 */
		private static java.lang.Thread[] enumerateThreads(java.lang.ThreadGroup group,int	initialSize)
			{
				java.lang.Thread[] result;
				int threadCount;
				do
					{
						result = new java.lang.Thread[initialSize * 2];
						threadCount =
							group.enumerate(
								result
							);
							initialSize *= 2;
					}
				while (threadCount == result.length);
				java.lang.Thread[] returned = 
					new java.lang.Thread[threadCount];
				System.arraycopy(
					result,
					0,
					returned,
					0,
					threadCount
				);
				return 
					returned;
			}

		@Override
		public void	interruptThreads(java.lang.ThreadGroup group)
			{
				// max(1, ...) matters because a zero size would double to zero forever, and an
				// empty array always counts as full.
				java.lang.Thread[] threads = 
					enumerateThreads(
						group,
						java.lang.Math.max(1,group.activeCount())
					);
				for(int i=0;i < threads.length;++i)
					{
						threads[i].interrupt();
					}
			}

		@Override
		public void	destroy(java.lang.ThreadGroup group)
			{
				group.destroy();
			}
	}
