package com.quarilix.system;

import java.util.Hashtable;

/**
*  An unbounded channel it that supports NdSelectorChannel function
*/
public class NdAsynchronousSelectorChannel implements NdChannel, NdSelectorChannel
{
   public NdAsynchronousSelectorChannel()
   {
      // The head is always a sentinel holding null, so an empty channel is head.next == null and
      // tail is never null.
      head = new NdChannelEntry(null);
      tail = head;

      selectorFlagCounts = new Hashtable();
   }

   /**
   *  Enqueue the object
   *  Also wakes all waiting takers.
   */
   private void enqueue(Object v)
   {
      synchronized (lock)
      {
         // Linking happens under lock, the same monitor waiters block on, so a taker that has just
         // failed its re-check cannot miss this notify.
         NdChannelEntry p = new NdChannelEntry(v);
         // Also under this, the monitor tryDequeue holds, so a taker never sees the entry before
         // its value.
         synchronized (this)
         {
            tail.next = p;
            tail = p;
         }

         // wake all waiting takers; a getter only peeks, so it would not pass a single wakeup on
         if (_waitingForTake > 0)
            lock.notifyAll();
      }
   }

   /**
   *  @return the first notified selector flag, consumed.
   */
   private NdSelectorFlagID consumeSelectorFlag(NdSelectorFlagID[] selectorFlags)
   {
      // Returns null when selectorFlags is null, empty or none is pending. Flags are scanned in
      // array order, so an earlier entry wins when several are pending.
      NdSelectorFlagID selectorFlag = null;

      if (selectorFlags != null)
      {
         synchronized (selectorFlagCounts)
         {
            // search for one of the selector flags to become true
            for (int i = 0; i < selectorFlags.length; i++)
            {
                Integer flagCount = (Integer)selectorFlagCounts.get(selectorFlags[i]);

                if (flagCount == null)
                    continue;

                // found one
                selectorFlag = selectorFlags[i];

                // A count is kept per flag id; a count of 1 is removed rather than stored as 0, so
                // a present key always means at least one pending notification.
                if (flagCount.intValue() > 1)
                {
                       // decrement
                    flagCount = new Integer(flagCount.intValue() - 1);
                    selectorFlagCounts.put(selectorFlags[i], flagCount);
                    break;
                }

                // last one, remove
                selectorFlagCounts.remove(selectorFlags[i]);
                break;
            }
         }
      }

      // Only one unit of one flag is consumed per call.
      return selectorFlag;
   }

   /**
   *  Dequeue returning null if empty
   */
   private synchronized Object tryDequeue(NdSelectorFlagID[] selectorFlags)
      throws InterruptedException
   {
      // consume a selector flag
      Object x = consumeSelectorFlag(selectorFlags);

      // flag found ?
      if (x != null)
          return x;

      // dequeue
      NdChannelEntry first = head.next;
      // A dequeued node becomes the new sentinel; nulling its value drops the channel's reference
      // to the taken object while the node stays reachable as head.
      if (first != null)
      {
         x = first.value;
         first.value = null;
         head = first;
      }
      return x;
   }

   /**
   *  Peek returning null if empty
   */
   private synchronized Object tryPeek(NdSelectorFlagID[] selectorFlags)
      throws InterruptedException
   {
      // consume a selector flag
      Object x = consumeSelectorFlag(selectorFlags);

      // flag found ?
      if (x != null)
          return x;

      // peek
      NdChannelEntry first = head.next;
      if (first != null)
         x = first.value;

      return x;
   }

   public void put(Object v) throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);
      if (v == null)
         throw new IllegalArgumentException();
      if (Thread.interrupted())
         throw new InterruptedException();

      enqueue(v);
   }

   public void putNoInterruptCheck(Object v) throws IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);
      if (v == null)
         throw new IllegalArgumentException();

      enqueue(v);
   }

   public boolean offer(Object v, long timeout) throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);

      if (v == null)
         throw new IllegalArgumentException();

      if (Thread.interrupted())
         throw new InterruptedException();

      enqueue(v);
      return true;
   }

   public Object take() throws InterruptedException, IllegalStateException
   {
      return take(null);
   }    

   /**
   *  Consume or wait for a flag in a set, or wait for an object.
   */
   public Object take(NdSelectorFlagID[] selectorFlags) throws InterruptedException, IllegalStateException
   {
      // With interrupt polling enabled, the wait is split into slices of the poll period so
      // interrupts are noticed by each slice's Thread.interrupted check; a null from a slice just
      // means keep waiting.
      Object x;
      if (NdThreadUtil.isInterruptPollEnabled()) {
         long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
         do {
             x = pollTimed(selectorFlags, pollPeriod);
         } while (x==null);
      } else {
         x = takeBlocking(selectorFlags);
      }
      return x;
   }

   private Object takeBlocking(NdSelectorFlagID[] selectorFlags) throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);
      if (takeAborted)
         throw new NdAsynchronousChannelAbortException(1);
      if (Thread.interrupted())
         throw new InterruptedException();

      // Try the fast path; avoid synching

      Object x = tryDequeue(selectorFlags);
      if (x != null)
         return x;

      // Fast path failed, wait.

      synchronized (lock)
      {
         try
         {
            // The counter is raised before the first re-check so enqueue, which notifies only when
            // it is positive, sees this thread as a waiter.
            ++_waitingForTake;

            for (;;)
            {
               // re-check ...
               if (aborted)
                  throw new NdAsynchronousChannelAbortException(0);
               if (takeAborted)
                  throw new NdAsynchronousChannelAbortException(1);
               x = tryDequeue(selectorFlags);
               if (x != null)
                  break;

               lock.wait();
            }

            --_waitingForTake;

            // note: dont notify-after-taking here even if _waitingForTake, since there
            // are no new puts since our last check.

            return x;
         }
         catch (InterruptedException e)
         {
            --_waitingForTake;
            // A waiter that was woken and then leaves by interrupt passes a wakeup on to another
            // taker instead of losing it.
            lock.notify();
            throw e;
         }
      }
   }    

   public Object peek() throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);

      if (Thread.interrupted())
         throw new InterruptedException();

      // Don't wait. Return first non-empty slot
      Object x = tryPeek(null);
      return x;
   }    

   public Object get() throws InterruptedException, IllegalStateException
   {
      return get((NdSelectorFlagID[])null);
   }

   /**
   *  Wait for a flag in a set, or wait for an object.
   */
   public Object get(NdSelectorFlagID[] selectorFlags) throws InterruptedException, IllegalStateException
   {
      Object x = null;
      if (NdThreadUtil.isInterruptPollEnabled()) {
         long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
         do {
             x = getTimed(selectorFlags, pollPeriod);
         } while (x==null);
      } else {
         x = getBlocking(selectorFlags);
      }
      return x;
   }

   private Object getBlocking(NdSelectorFlagID[] selectorFlags) throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);

      if (takeAborted)
         throw new NdAsynchronousChannelAbortException(1);

      if (Thread.interrupted())
         throw new InterruptedException();

      // Try the fast path; avoid synching
 
      Object x = tryPeek(selectorFlags);
      if (x != null)
         return x;

      // Fast path failed, wait.

      synchronized (lock)
      {
         try
         {
            ++_waitingForTake;

            for (;;)
            {
               // re-check ...
               if (aborted)
                  throw new NdAsynchronousChannelAbortException(0);

               if (takeAborted)
                  throw new NdAsynchronousChannelAbortException(1);

               x = tryPeek(selectorFlags);
               if (x != null)
                  break;

               lock.wait();
            }

            --_waitingForTake;

            // note: dont notify-after-taking here even if _waitingForTake, since there
            // are no new puts since our last check.

            return x;
         }
         catch (InterruptedException e)
         {
            --_waitingForTake;
            lock.notify();

            throw e;
         }
      }
   }

   public Object get(long timeout) throws InterruptedException, IllegalStateException
   {
      return get((NdSelectorFlagID[])null, timeout);
   }

   /**
   *  Wait for a flag in a set, or wait for an object with an expiry time.
   */
   public Object get(NdSelectorFlagID[] selectorFlags, long timeout) throws InterruptedException, IllegalStateException
   {
      Object x = null;
      if (NdThreadUtil.isInterruptPollEnabled()) {
         long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();
         // A timeout of zero or less runs the loop once, making a single non-blocking attempt.
         long startTime = (timeout<=0) ? 0 : System.currentTimeMillis();
         long t = timeout;
         do {
             x = getTimed(selectorFlags, Math.min(t, pollPeriod));
             if (x!=null)
                break;
             // Remaining time is measured from the start of the whole call, not from each slice.
             // For example, timeout 1000 with a 200 ms period gives up to five slices before t
             // drops to 0 or below.
             t = timeout - (System.currentTimeMillis() - startTime);
         } while (t > 0);
      } else {
         x = getTimed(selectorFlags, timeout);
      }
      return x;
   }

   private Object getTimed(NdSelectorFlagID[] selectorFlags, long timeout) throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);
      if (takeAborted)
         throw new NdAsynchronousChannelAbortException(1);

      if (Thread.interrupted())
         throw new InterruptedException();

      // Try the fast path; avoid synching
 
      Object x = tryPeek(selectorFlags);
      if (x != null)
         return x;

      // Fast path failed, wait.

      synchronized (lock)
      {
         try
         {
            long millis = timeout;
            // A timeout of zero or less makes one attempt under lock and returns null without
            // waiting.
            long startTime = (timeout <= 0)? 0 : System.currentTimeMillis();
            ++_waitingForTake;

            for (;;)
            {
               // re-check ...
               if (aborted)
                  throw new NdAsynchronousChannelAbortException(0);
               if (takeAborted)
                  throw new NdAsynchronousChannelAbortException(1);
               x = tryPeek(selectorFlags);
               if (x != null)
                  break;
               if (millis <= 0)
                  break;
               lock.wait(millis);
               // wait(millis) can return early on any notify or spuriously, so the remaining time
               // is recomputed from the start time. For example, timeout 500 woken after 120 ms
               // waits about 380 more.
               millis = timeout - (System.currentTimeMillis() - startTime);
            }
            --_waitingForTake;

            // note: dont notify-after-taking here even if _waitingForTake, since there
            // are no new puts since our last check.

            return x;
         }
         catch (InterruptedException e)
         {
            --_waitingForTake;
            lock.notify();

            throw e;
         }
      }
   }

   public Object poll(long timeout) throws InterruptedException, IllegalStateException
   {
      return poll((NdSelectorFlagID[])null, timeout);
   }

   public Object poll(NdSelectorFlagID[] selectorFlags, long timeout) throws InterruptedException, IllegalStateException
   {
      Object x = null;

      if (NdThreadUtil.isInterruptPollEnabled()) {

         long pollPeriod = NdThreadUtil.getInterruptPollPeriodMs();

         // With a non-positive timeout the loop runs once, making a single non-blocking attempt
         // here as well.
         long startTime = (timeout <= 0)? 0 : System.currentTimeMillis();

         long t = timeout;
         do {

             x = pollTimed(selectorFlags, Math.min(t, pollPeriod));

             if (x!=null)
                break;

             t = timeout - (System.currentTimeMillis() - startTime);
         } while (t > 0);

      } else {
         x = pollTimed(selectorFlags, timeout);
      }

      return x;
   }

   private Object pollTimed(NdSelectorFlagID[] selectorFlags, long timeout) throws InterruptedException, IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);
      if (takeAborted)
         throw new NdAsynchronousChannelAbortException(1);
      if (Thread.interrupted())
         throw new InterruptedException();

      // Try the fast path; avoid synching
      Object x = tryDequeue(selectorFlags);
      if (x != null)
         return x;

      // Fast path failed, wait.
      synchronized (lock)
      {
         try
         {
            long millis = timeout;
            long startTime = (timeout <= 0)? 0 : System.currentTimeMillis();
            ++_waitingForTake;
            for (;;)
            {
               // re-check ...
               if (aborted)
                  throw new NdAsynchronousChannelAbortException(0);
               if (takeAborted)
                  throw new NdAsynchronousChannelAbortException(1);

               x = tryDequeue(selectorFlags);

               if (x != null)
                  break;

               if (millis <= 0)
                  break;

               lock.wait(millis);
               millis = timeout - (System.currentTimeMillis() - startTime);
            }
            --_waitingForTake;

            // note: dont notify-after-taking here even if _waitingForTake, since there
            // are no new puts since our last check.

            return x;
         }
         catch (InterruptedException e)
         {
            --_waitingForTake;
            lock.notify();

            throw e;
         }
      }
   }

   /**
    * Reads head.next without lock or this, so the answer may already be stale when returned.
    */
   public boolean isEmpty() throws IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);

      return (head.next == null);
   }

   /**
    * Lock order lock -> this matches abort and abortForTake; taking them the other way could
    * deadlock. Selector flag counts are not cleared.
    */
   public void empty() throws IllegalStateException
   {
      synchronized (lock) {
         synchronized (this) {
            if (aborted)
               throw new NdAsynchronousChannelAbortException(0);
            head = new NdChannelEntry(null);
            tail = head;
         }
      }
   }

   /**
    * Aborting twice throws. Objects still queued are not removed; every later call except
    * getWaitingForTake and notifySetSelectorFlag throws.
    */
   public void abort() throws IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);

      // Putters are not notified; they see the aborted status on their next call.
      // Note: must lock in order lock -> this

      synchronized(lock)
      {
         synchronized(this)
         {
            aborted = true;
            lock.notifyAll(); // notify any taker
         }
      }
   }

   /**
    * takeAborted is never reset, so every later take, get and poll throws with code 1 while puts
    * still succeed. Returns whether any taker was waiting at that moment.
    */
   public boolean abortForTake() throws IllegalStateException
   {
      if (aborted)
         throw new NdAsynchronousChannelAbortException(0);

      // just notify_all here:

      boolean bAborted;

      synchronized(lock)
      {
         synchronized(this)
         {
            bAborted = (_waitingForTake > 0);
            takeAborted = true;
            lock.notifyAll(); // notify any taker
         }
      }
      return bAborted;
   }

   public int getWaitingForTake()
   {
      // also partially synchronized on "lock" when updating ..
      int ret;

      // _waitingForTake is only changed while holding lock, so reading under lock gives a
      // consistent value.
      synchronized(lock)
      {
         ret = _waitingForTake;
      }

      return ret;
   }

   /**
   *  Increment the count of a selector flag and wake all waiting takers.
   */
   public void notifySetSelectorFlag(NdSelectorFlagID selectorFlagID)
   {
      // lock is held so the count change and the wakeup cannot slip between a waiter's failed
      // re-check and its wait.
      synchronized (lock)
      {
         synchronized (selectorFlagCounts)
         {
             // increment
             Integer flagCount = (Integer)selectorFlagCounts.get(selectorFlagID);

             if (flagCount == null)
                 flagCount = new Integer(1);
             else
                 flagCount = new Integer(flagCount.intValue() + 1);
                
             selectorFlagCounts.put(selectorFlagID, flagCount);
         }

         // wake all waiting takers
         lock.notifyAll();
      }
   }

   /**
   *  Lock used for all puts and takes
   */
   private final Object lock = new Object();

   private NdChannelEntry head;
   private NdChannelEntry tail;

   /**
   *  The number of threads waiting on take
   */
   protected int _waitingForTake = 0;

   /**
   *  Abort the channel
   */
   private boolean aborted = false;

   /**
   *  Abort the take
   */
   private boolean takeAborted = false;

   /**
    * Maps flag id to a positive Integer count of notifications not yet consumed.
    */
   private Hashtable selectorFlagCounts;
}
