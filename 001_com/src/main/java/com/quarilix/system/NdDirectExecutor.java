package com.quarilix.system;

/**
 * An Executor that synchronously executes the task in the current thread.
 */
public class NdDirectExecutor implements NdExecutor
{
    @Override
    public void execute(Runnable runnable) throws InterruptedException
    {
        // Clears the interrupt flag and throws before running the task, so an interrupted caller
        // never runs it.
        if (Thread.interrupted())
            throw new InterruptedException();
        runnable.run();
    }
}
