/*
 * Counting semaphore guarded by its own monitor. acquire and attempt either wait directly or, when
 * NdThreadUtil enables interrupt polling, split the wait into slices of the poll period, each a
 * fresh attemptTimed call that checks the interrupt flag before waiting. release wakes one waiter
 * per permit added, and waiters recheck the count after every wake-up.
 */
package com.quarilix.system;

public class NdSemaphore
        implements NdSync {

    public NdSemaphore(int initialPermits)
    {
        // The start value is not checked; a negative count makes acquirers wait until releases
        // raise it above zero.
        _permits = initialPermits;
    }

    public void acquire() throws InterruptedException
    {
        if (NdThreadUtil.isInterruptPollEnabled())
        {
            long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();

            // Loops until a permit is obtained; an interrupt is seen at the start of the next
            // slice at the latest and raises InterruptedException.
            for (;;)
            {
                if (attemptTimed(pollPeriod))
                    return;
            }
        }
        else
            acquireWithoutPolling();
    }

    private void acquireWithoutPolling() throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException();

        synchronized(this)
        {
            try
            {
                while (_permits <= 0)
                    wait();

                --_permits;
            }
            catch (InterruptedException ex)
            {
                notify(); // Release union'ed contextual lock
                throw ex;
            }
        }
    }

    public boolean attempt(long timeoutMs) throws InterruptedException
    {
        boolean result = false;

        if (NdThreadUtil.isInterruptPollEnabled())
        {
            long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
            // With no positive timeout start is 0, so the remaining time computed after the try is
            // far below zero and the loop ends.
            long waitTime = timeoutMs,
                 start = (waitTime <= 0)?0:System.currentTimeMillis();

            do
            {
                // No slice runs past the deadline: timeout 1000 with poll 300 gives slices of
                // about 300, 300, 300 and 100. A timeout of zero or less makes one try.
                result = attemptTimed(Math.min(waitTime, pollPeriod));

                if (result)
                    return result;

                waitTime = timeoutMs - (System.currentTimeMillis() - start);
            }
            while (waitTime > 0);
        }
        else
            result = attemptTimed(timeoutMs);

        return result;
    }

    private boolean attemptTimed(long timeoutMs) throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException();

        synchronized(this)
        {
            if (_permits > 0)
            {
                --_permits;
                return true;
            }
            else if (timeoutMs <= 0)
                return false;

            try
            {
                long waitTime = timeoutMs,
                     start = System.currentTimeMillis();

                for(;;)
                {
                    // Wakes on notify, timeout or spuriously; the count is rechecked and the
                    // remaining time recomputed from start, so a wait of 500 woken at 200 waits
                    // about 300 more.
                    wait(waitTime);

                    if (_permits > 0)
                    {
                        --_permits;
                        return true;
                    }
                    else
                    {
                        waitTime = timeoutMs - (System.currentTimeMillis() - start);
                    }

                    if (waitTime <= 0)
                        return false;
                }
            }
            catch (InterruptedException ex)
            {
                // Passes the wake-up on, so a notify this thread may have received for a permit is
                // not lost to other waiters.
                notify();
                throw ex;
            }
        }
    }

    public void release()
    {
        synchronized(this)
        {
            ++_permits;
            notify();
        }
    }

    public void release(int n)
    {
        synchronized(this)
        {
            // A negative n lowers the count and wakes no thread.
            _permits += n;
            for (int i = 0; i < n; ++i)
                notify();
        }
    }

    public int permits()
    {
        synchronized(this)
        {
            return _permits;
        }
    }

    protected int _permits;
}
