package com.quarilix.system;

/**
    NdAsynchronousChannelAbortException is thrown
    when calls to NdAsynchronousChannel's methods
    are aborted, either by aborting the whole channel (ABORT_ALL)
    or by aborting its takes (ABORT_TAKES).
 **/
public class NdAsynchronousChannelAbortException extends IllegalStateException {

    /**
     * Values returned by getAbortType: ABORT_ALL for a whole-channel abort, ABORT_TAKES for
     * abortForTake.
     */
    public static final int ABORT_ALL = 0;
    public static final int ABORT_TAKES = 1;

    /**
        Constructs a NdAsynchronousChannelAbortException
        with abort type identifier 0.
    */
    protected NdAsynchronousChannelAbortException(int abortType) {
        // Uses identifier 0, the same value abortForTake() passes.
        this(abortType,0);
    }

    /**
        Constructs a NdAsynchronousChannelAbortException
        with an identifier.
    */
    protected NdAsynchronousChannelAbortException(int abortType, int abortTypeId) {
        // Subclasses IllegalStateException, so callers catching that type also catch channel
        // aborts. No message is set.
        this.abortType = abortType;
        this.abortTypeId = abortTypeId;
    }

    /**
        Returns the abort type for the event.
        @return ABORT_ALL or ABORT_TAKES
    */
    public int getAbortType() {
        return abortType;
    }

    /**
        Returns the abort type identifier.
        @return appropriate identifier
    */
    public int getAbortTypeId() {
        // For ABORT_TAKES, the id given to abortForTake; for ABORT_ALL, always 0.
        return abortTypeId;
    }

// ---------------

    // internals
    private int abortType;
    private int abortTypeId;

}
