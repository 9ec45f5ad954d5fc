package com.quarilix.system;

/**
 *  This class provides an <code>NdExecutor</code> that always runs
 *  commands in the current thread.
 */
public class NdDirectExecutor implements NdExecutor {
    /**
     * Executes the given command, always in the current thread.
     * 
     * @param command the <code>Runnable</code> command to execute
     * 
     * @exception InterruptedException if the current thread has
     * been interrupted before starting execution of the command.
     */
    public void execute(Runnable command) throws InterruptedException {
        // Thread.interrupted clears the interrupt flag before throwing.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        command.run();
    }
}
