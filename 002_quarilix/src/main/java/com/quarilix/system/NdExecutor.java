package com.quarilix.system;

/**
 * <p>This class defines the basic interface for any object that is capable of
 * executing commands.
 */
public interface NdExecutor {
    /**
     * Executes the given command, may be in a new thread,
     * in a pooled thread, or in the caller's thread, 
     * at the discretion of the executor.
     * 
     * @param command the <code>Runnable</code> command to execute
     * 
     * @exception InterruptedException if the current thread has
     * been interrupted before starting execution of the command.
     */
    public void execute(Runnable command) throws InterruptedException;
}
