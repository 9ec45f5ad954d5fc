package com.quarilix.system;

/**
 * An Executor that peforms all tasks while holding a lock.
 */
public class NdLockedExecutor implements NdExecutor
{
    private final NdSync sync;

    public NdLockedExecutor(NdSync sync) {
        this.sync = sync;
    }

    public void execute(Runnable runnable)
        throws InterruptedException
    {
        // The task runs only after the lock is acquired, and the lock is released even if the task
        // throws.
        sync.acquire();
        try
        {
            runnable.run();
        }
        finally
        {
            sync.release();
        }
    }

}
