/*
 * Provides a non-reentrant lock built on a single busy flag guarded by the object's monitor. The
 * acquire method waits until the flag is clear, attempt does the same within a time limit, and
 * release clears the flag and wakes one waiter. A holder that acquires again blocks until some
 * thread releases the lock.
 */
package com.quarilix.system;

/**
 * Simple non-reentrant Mutex.
 * Note that <code>release</code> does not
 * check for ownership. It is just as easy to maintain
 * ownership in client code.
 */
public class NdMutex implements NdSync {

  private boolean inuse_ = false;

  public void acquire() throws InterruptedException {
    // Checks for interruption before locking, so an already interrupted caller fails at once
    // without touching the flag.
    if (Thread.interrupted()) throw new InterruptedException();
    synchronized(this) {
      // If interrupted while waiting, the notify in the catch passes on a wakeup that may have
      // been meant for this thread, so another waiter is not left stranded.
      try { 
        while (inuse_) wait();
        inuse_ = true;
      }
      catch (InterruptedException ex) { notify(); throw ex; }
    }
  } 

  public synchronized void release() {
    inuse_ = false;
    notify();
  }

  public boolean attempt(long msecs) throws InterruptedException {
    if (Thread.interrupted()) throw new InterruptedException();
    synchronized(this) {
      // Succeeds at once when the lock is free; a zero or negative timeout returns false without
      // waiting.
      if (!inuse_) {
        inuse_ = true;
        return true;
      }
      else if (msecs <= 0)
        return false;
      else {
        long waitTime = msecs;
        long start = System.currentTimeMillis();
        try {
          for (;;) {
            wait(waitTime);
            if (!inuse_) { 
              inuse_ = true;
              return true;
            }
            else {
              // Recomputes the remaining time from the start, so wakeups that find the lock still
              // taken do not extend the total wait; for example, with msecs 100, a wakeup after 40
              // ms leaves 60.
              waitTime = msecs - (System.currentTimeMillis() - start);
              if (waitTime <= 0)
                return false;
            }
          }
        }
        catch (InterruptedException ex) { notify(); throw ex; }
      }
    }
  }

}
