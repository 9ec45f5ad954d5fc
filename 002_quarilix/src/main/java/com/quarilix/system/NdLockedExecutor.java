package com.quarilix.system;

/**
 *  This class provides a <code>NdExecutor</code> that runs each command in
 *  the calling thread while holding the given sync.
 */
public class NdLockedExecutor implements NdExecutor {
    /**
     * The sync is held for the whole run of each command.
     */
    private final NdSync sync;

    /**
     *  This constructor builds a lock-based executor based on the given sync.
     *  
     *  @param sync the sync to lock.
     */
    public NdLockedExecutor(NdSync sync) {
        this.sync = sync;
    }
    
    /**
     *  This method acquires the sync, runs the given command in the current
     *  thread and releases the sync afterwards.  It blocks while the sync
     *  cannot be acquired.
     *  @see com.quarilix.system.NdExecutor
     */
    public void execute(Runnable command) throws InterruptedException {
        // Acquired outside try, so it is released only after a successful acquire.
        sync.acquire();
        try {
            command.run();
        } finally {
            // Released even if the command throws.
            sync.release();
        }
    }
}
