/*
 * A one-time completion flag: threads block in waitForComplete until some thread calls
 * markComplete, after which every wait returns at once, and nothing clears it again. When
 * NdThreadUtil enables interrupt polling, waits are split into slices of the configured poll
 * period, each of which first checks the thread's interrupt status. Both wait methods end in
 * awaitCompleteTimed or waitUntilComplete, which wait on this object's monitor, the one
 * markComplete notifies.
 */
package com.quarilix.system;

public class NdCompletionFlag
{
    private boolean complete = false;

    public void waitForComplete()
        throws InterruptedException
    {
        if (NdThreadUtil.isInterruptPollEnabled())
        {
            // Repeats poll-length waits until the flag is set, so an interrupt is seen at the
            // start of each slice.
            long interruptPoll = NdThreadUtil.getInterruptPollPeriodMs();
            while (!awaitCompleteTimed(interruptPoll));
        }
        else
        {
            waitUntilComplete();
        }
    }

    private void waitUntilComplete()
        throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException();
        synchronized (this)
        {
            try
            {
                while (!complete) wait();
            }
            catch (InterruptedException ex)
            {
                // Passes the wake-up on to another waiter before rethrowing, in case this thread
                // consumed it.
                notify();
                throw ex;
            }
        }
    }

    public boolean waitForComplete(long timeout)
        throws InterruptedException
    {
        boolean successfulWait = false;
        if (NdThreadUtil.isInterruptPollEnabled())
        {
            long interruptPoll = NdThreadUtil.getInterruptPollPeriodMs();
            long startTime = timeout <= 0L ? 0L : System.currentTimeMillis();
            // A timeout of zero or less checks once without waiting.
            if (timeout <= 0L)
                return awaitCompleteTimed(timeout);
            // Each slice is at most the poll period, and the remaining time is recomputed from the
            // start; for example, a 2500 ms timeout with a 1000 ms poll waits in slices of about
            // 1000, 1000 and 500 ms.
            for (long waitTime = timeout; waitTime > 0L; waitTime = timeout - (System.currentTimeMillis() - startTime))
                if ((successfulWait = awaitCompleteTimed(Math.min(waitTime, interruptPoll))))
                    return successfulWait;

        }
        else
        {
            successfulWait = awaitCompleteTimed(timeout);
        }
        return successfulWait;
    }

    private boolean awaitCompleteTimed(long timeout)
        throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException();
        synchronized (this)
        {
            if (complete)
                return true;
            if (timeout <= 0L)
                return false;
            try
            {
                long startTime = System.currentTimeMillis();
                long waitTime = timeout;
                do
                {
                    wait(waitTime);
                    if (complete)
                        return true;
                    // wait can return early without a notification, so the remaining time is
                    // recomputed and the wait resumed until the full timeout has passed.
                    waitTime = timeout - (System.currentTimeMillis() - startTime);
                } while (waitTime > 0L);
            }
            catch (InterruptedException ex)
            {
                notify();
                throw ex;
            }
        }
        return false;
    }

    public synchronized void markComplete()
    {
        complete = true;
        notifyAll();
    }

    public synchronized boolean isComplete()
    {
        return complete;
    }
}
