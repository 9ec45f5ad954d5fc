package com.quarilix.system;

import java.util.Hashtable;

/**
 * implementation of the <code>NdSelectorChannel</code>
 * abstraction.  It is designed for the case of a single thread
 * blocking on <code>take()</code> while multiple threads queue
 * <code>Object</code>s into the channel using <code>put</code>, or
 * <code>offer</code>; however it can be used in some
 * other manner. It is not designed for multiple threads trying to
 * do a <code>take</code>. <p> <code>Object</code>s are removed from this data
 * structure in FIFO (first-in-first-out) order. In the case of a
 * multi-threaded usage this gives a fairness which can be used
 * for implementing concurrency control algorithms; if there are
 * several threads wishing to perform an action on an object, and
 * each adds their request to the channel, and requests it to be
 * processed, the requests will be processed in the same order they
 * "arrived" to the channel. <p> The channel also supports
 * <i>asynchronous (selector) flags</i>, which can be notified out
 * of band of the main buffer using the
 * {@link #notifySetSelectorFlag(NdSelectorFlagID) notifySetSelectorFlag(NdSelectorFlagID)}
 * method. This will enable the channel to return the selector flag
 * to the consumer thread (using <code>get</code>, <code>take</code> or
 * <code>poll</code> with the flags to watch for), in the form of the
 * matching {@link NdSelectorFlagID NdSelectorFlagID} instance, ahead of
 * the objects queued in the buffer. <p> Implements the <code>NdSelectorChannel</code>
 * interface.
 */
public class NdAsynchronousSelectorChannel
        implements NdChannel, NdSelectorChannel {

    /**
     * basic Constructor.
     */
    public NdAsynchronousSelectorChannel() {
        // The dummy head entry means an empty queue is simply head.next == null, and enqueue never
        // needs a special case for the first element.
        head = new NdChannelEntry(null);
        tail = head;

        // hash table holding the NdSelectorFlagID asynchronously notified flags - those
        // notified out of band of the normal buffer, using the
        // notifySetSelectorFlag(NdSelectorFlagID) method.
        this.selectorFlags = new Hashtable();
    }

    /**
     * the queue mechanism, for the tail end (the newest end of the queue).
     */
    private void enqueue(Object x) {
        // lock, so that it doesn't conflict with takes.
        synchronized (lock) {
            // Appending under lock means a consumer that found the buffer empty while holding lock
            // cannot miss this item. It is either already waiting, or it will see the item on its
            // next check.
            NdChannelEntry e = new NdChannelEntry(x);
            synchronized (this) {
                tail.next = e;
                tail = e;
            }
            // Notify only when a consumer is counted as waiting. All waiters wake, since a
            // waiting get does not consume the item.
            if (_waitingForTake > 0) {
                lock.notifyAll();
            }
        }
    }

    /**
     * internal utility method used to check if there is currently an asynchronously notified 
     * selector flag; if one of the input flags is set, consume a single instance of its
     * notification and return it. It acts like a special object currently at the 
     * head of the main buffer.
     */
    private NdSelectorFlagID consumeSelectorFlag(NdSelectorFlagID selectorFlag[])
    {
        NdSelectorFlagID matchingFlag = null;
        
        if (selectorFlag != null){
        	// The array order sets priority: the first flag in the array with a pending count
        	// wins, and only one notification of it is consumed per call.
        	synchronized (selectorFlags) {
                int n = 0;
                while (n < selectorFlag.length){
                    // Hashtable rejects null keys, so a null element in the array throws
                    // NullPointerException here.
                    Integer count = (Integer) selectorFlags.get(selectorFlag[n]);
                    if (count != null){
                    	matchingFlag = selectorFlag[n];
                        // found obj.; check count, if 1, just remove otherwise decrement
                        if (count.intValue() > 1){
                            Integer lesserCount = new
                                Integer(count.intValue() - 1);

                            // decrease the flag count
                            selectorFlags.put(selectorFlag[n], lesserCount);
                        }
                        else{
                            // now we are at zero count
                            selectorFlags.remove(selectorFlag[n]);
                        }
                        break;
                    }
                    n++;
               }
            }
        }
           
        return matchingFlag;
    }

    /**
     * the queue mechanism, for the head end (the oldest end of the queue).
     * Will first consume any asynchronously notified flag among those passed in.
     * Passing null only checks the buffer.
     */
    private synchronized Object dequeue(NdSelectorFlagID selectorFlag[]) throws InterruptedException{
        Object x = null;

        // A matching flag is returned in place of the buffer head, which stays queued for the next
        // call.
        if ( (x = consumeSelectorFlag(selectorFlag)) != null) {
            return x;
        }        
                 
        NdChannelEntry first = head.next;
        if (first != null) {
            x = first.value;
            // Clearing the value drops the channel's reference to the returned object. The entry
            // then becomes the new dummy head.
            first.value = null;
            head = first;
        }
        return x; // null is returned if nothing in buffer
    }

    /**
     * the queue mechanism, for the head end (the oldest end of the queue), without removing
     * the head object from the buffer.
     * Will first consume any asynchronously notified flag among those passed in.
     * Passing null only checks the buffer.
     */
    private synchronized Object peekHead(NdSelectorFlagID selectorFlag[]) throws InterruptedException {
        Object x = null;
        // A flag returned here is consumed, not just peeked. Its count drops even though get()
        // leaves buffered objects in place.
        if ( (x = consumeSelectorFlag(selectorFlag)) != null) {
            return x;
        }

          // This mirrors dequeue but leaves head where it is, so repeated peeks return the same
          // object.
          NdChannelEntry first = head.next;
        if (first != null) {
            x = first.value;
         }
        return x; // null is returned if nothing in buffer
    }

    /**
     * put out an element in the tail of the queue, and return immediately.
     * This can fail due to encountering an interrupt condition, before the put
     * can be done. 
     * 
     * @param x an object, or value, which is required to be non-null. The
     * non-null check is necessary, because a null value is considered by the 
     * <code>NdSelectorChannel</code> framework implementation to mean the lack
     * of a value.
     * 
     * @exception InterruptedException if the thread is interrupted, before the put
     * was attempted.
     * @exception IllegalStateException if the channel was aborted
     */
    @Override
    public void put(Object x) throws InterruptedException,
        IllegalStateException {

        // The abort check comes first, so an aborted channel reports the abort even for a null
        // argument.
        if (this.aborted)
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);

         // Non-blocking means non-null
        if (x == null)        
                throw new IllegalArgumentException();
        
        // Thread.interrupted() clears the interrupt status. When it throws, nothing is queued.
        if (Thread.interrupted())
                throw new InterruptedException();

        // should never block, always succeeds
          enqueue(x);
    }

        /**
         * basically the same as <code>put</code>, only it does not check whether
         * the current thread was interrupted.
         */
    public void putNoInterruptCheck(Object x)
        throws IllegalStateException {

        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }

         // Non-blocking means non-null
        if (x == null)
        {
                throw new IllegalArgumentException();
        }    

          // This performs the same checks as put minus the interrupt test, so a pending interrupt
          // stays set for the caller.
          enqueue(x);
    }

    /**
     * msecs is never used: the buffer is unbounded and enqueue never blocks, so there is nothing
     * to time out on.
     */
    @Override
    public boolean offer(Object x, long msecs) throws InterruptedException,
        IllegalStateException {

        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }
        if (x == null)
        {
                throw new IllegalArgumentException();
        }
        if (Thread.interrupted())
        {
                throw new InterruptedException();
        }
          enqueue(x);
        // the buffer is unbounded, so the offer always succeeds
        return true;
    }

        /**
         * retrieve the head object from the channel, blocking if the
         * channel is empty. This can fail, due to abort() operation. 
     * 
    * @throws InterruptedException if the thread is interrupted, when blocked on the 
     * operation
         * @return the oldest object in the queue
         */
    @Override
    public Object take() throws 
        InterruptedException,
        IllegalStateException {
        
        // With no flags, only the buffer is read, and pending selector flags stay counted.
        return take(null);
    }

    /**
     * retrieve the head object from the channel, blocking if the
     * channel is empty. This can fail, due to abort() operation. 
     * Retrieve any asynchronous flag that is seen there as a priority.
     *
     * @param selectorFlag array of flags which can be expected
     * @throws InterruptedException if the thread is interrupted, when blocked
     *  on the operation
     * @return the oldest object in the queue
     */
    public Object take(NdSelectorFlagID selectorFlag[]) throws
        InterruptedException,
        IllegalStateException {

          if (NdThreadUtil.isInterruptPollEnabled()) {
              // This loop ends only by return or exception. Each pollTimed pass rechecks the abort
              // flags and the interrupt status, so these are noticed within about one poll period
              // even if no notify arrives.
              for ( long pollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs(); ; ) {
                  Object x = pollTimed(selectorFlag, pollPeriodMs);
                  if (x != null) {
                      return x;
                  }

                  // no value, keep trying
              }
          } else {
              // Without interrupt polling, the thread waits on lock until an object, a flag, an
              // abort or an interrupt arrives.
              return takeBlocking(selectorFlag);
          }
    }


    private Object takeBlocking(NdSelectorFlagID selectorFlag[]) throws
        InterruptedException,
        IllegalStateException {

        // if this channel has been aborted, then throw the IllegalStateException
        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }

        // if this channel has been aborted for the take function, then throw the IllegalStateException
        if ( this.abortedForTake )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);
        }        

        // check if we have been interrupted before waiting on the channel
        if (Thread.interrupted())
        {
                throw new InterruptedException();
        }

        // test first if there is something there, before joining the lock queue        
        Object x = dequeue(selectorFlag);
        if (x != null){
                return x;
        }
        else{                
                // lock on to the synchronise, then
                synchronized (lock) {
                        // there is nothing in the queue, thus use the lock to stop and wait for
                        // the put to be done
                        try {
                                // Waiters are counted only after the fast path found nothing.
                                // enqueue uses this count to decide whether to notify.
                                _waitingForTake++;

                                while (true) {
                                        // check if it got destroyed, if so, throw exception here
                                        if ( this.aborted )
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);

                                        // if this channel has been aborted for the take function, then throw the IllegalStateException
                                        if ( this.abortedForTake )
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);

                                        // This is called while holding lock, and dequeue also
                                        // takes this, following the lock-then-this order.
                                        if ( (x = dequeue(selectorFlag)) != null ){
                                                // The count is decremented here on success. The
                                                // interrupted path decrements it in the catch block
                                                // instead.
                                                _waitingForTake--;
                                                break;
                                        }

                                        // halts this thread until a new object arrives
                                        lock.wait();
                                }
                          }  
                        catch (InterruptedException ex) {
                                // OK, we got here, things went wrong, notify another thread
                                _waitingForTake--;     
                                  // This thread may have absorbed a notify from enqueue.
                                  // Passing it on keeps the new item from sitting unseen while
                                  // another waiter sleeps.
                                  lock.notify(); // propagate to non-interrupted thread
                                  throw ex;
                          }
                }        
         }          

                return x;
    }

    /**
          * retrieve the head object from the channel, but do not remove it from the
          * buffer; does not block.
	* @throws InterruptedException if the thread was interrupted
	* @return the oldest object in the queue (returned, <i>peeked</i>, from the head),
	* or null if the channel is empty
	*/

   public Object peek() throws
      InterruptedException,
    IllegalStateException {

         if ( this.aborted )
         {
                 throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
         }

         if (Thread.interrupted())
         {
                 throw new InterruptedException();
         }

         // With a null flag array, peek never returns or consumes a selector flag.
         return peekHead(null);
   }

        /**
         * retrieve the head object from the channel, but do not remove it from the
         * buffer; blocks until there is something in the channel
         * ready.
     *
     * @throws InterruptedException if the thread is interrupted, when blocked on the 
         * operation. Returns only when object was found.
     * 
     * @return the oldest object in the queue (returned, <i>peeked</i>, from the head)
         */
    public Object get() throws
        InterruptedException,
        IllegalStateException {

        // Just redirect this, without selector flags.
          return get(null);
    }


   /**
     * retrieve the head object from the channel, but do not remove it from the
     * buffer; blocks until there is something in the channel
     * ready. Specific asynchronous flags
         * have an opportunity to jump in, if they were notified.
     *
     * @param selectorFlag array of flags which can be seen as special objects in the input stream,
         * having higher priority than the objects queued in that stream. Note the responsibility 
         * of deleting/clearing their eventually corresponding object is that of the calling thread; 
     * @throws InterruptedException if the thread is interrupted, when blocked on the
     * operation
     * @return the oldest object in the queue (returned, <i>peeked</i>, from the head)
     */
    public Object get(NdSelectorFlagID selectorFlag[]) 
        throws InterruptedException, IllegalStateException {

          if (NdThreadUtil.isInterruptPollEnabled()) {
              for ( long pollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs(); ; ) {
                  // A null result only means this poll slice ended empty, so the loop keeps trying
                  // until something arrives.
                  Object x = getTimed(selectorFlag, pollPeriodMs);
                  if (x != null) {
                              return x;
                          }
                 // no value, keep trying
                 }
           } else {
            return getBlocking(selectorFlag);
           }
        }

       private Object getBlocking( NdSelectorFlagID selectorFlag[]) 
        throws InterruptedException, IllegalStateException {

        // if this channel has been aborted, then throw the IllegalStateException
        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }

        // if this channel has been aborted for the take function, then throw the IllegalStateException        
        if ( this.abortedForTake )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);
        }        

        // check if we have been interrupted before waiting on the channel
        if (Thread.interrupted())
        {
                throw new InterruptedException();
        }

        // peekHead consumes a matching flag but never removes a buffered object.
        Object x = peekHead(selectorFlag);
        if (x != null){
                return x;
        }
        else{                
                // lock on to the synchronise, then
                synchronized (lock) {
                        // there is nothing in the queue, thus use the lock to stop and wait for
                        // the put to be done
                        try {
                                // Blocked get() callers are counted with takers, so enqueue also
                                // notifies them.
                                _waitingForTake++;

                                while (true) {
                                        // check if it got destroyed, if so, throw exception here
                                        if ( this.aborted )
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                                        
                                        // if this channel has been aborted for the take function, then throw the IllegalStateException        
                                        if ( this.abortedForTake )
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);

                                        if ( (x = peekHead(selectorFlag)) != null ){
                                                _waitingForTake--;
                                                break;
                                        }

                                        // halts this thread until a new object arrives
                                        lock.wait();
                                }
                          }  
                        catch (InterruptedException ex) {
                                // OK, we got here, things went wrong, notify another thread
                                _waitingForTake--;     
                                  // An interrupted waiter may have taken a notify from
                                  // enqueue, so it is passed on before rethrowing.
                                  lock.notify(); // propagate to non-interrupted thread
                                  throw ex;
                          }
                }        
         }          
          return x;
        }



        /**
         * retrieve the head object from the channel, but do not remove it from the
         * buffer; blocks until there is something in the channel
         * ready, or the given interval has passed.
     *
     * @param msecs number of milliseconds to wait for the object, before it times-out
     * @throws InterruptedException if the thread is interrupted, when blocked on the 
     * operation
     * 
     * @return the oldest object in the queue (returned, <i>peeked</i>, from the head),
     * or null if it timed-out
         */
    public Object get(long msecs) 
        throws InterruptedException, IllegalStateException {

        // Just redirect this, without asynchronous selector flags
        return get(null, msecs);
    }

        /**
         * retrieve the head object from the channel, but do not remove it from the
         * buffer; blocks until there is something in the channel
         * ready, or the given interval has passed.
     *
     * @param msecs number of milliseconds to wait for the object, before it times-out
     * @param selectorFlag array of flags which can be seen as special objects in the input stream,
         * having higher priority than the objects queued in that stream. Note the responsibility 
         * of deleting/clearing their eventually corresponding object is that of the calling thread
     *  
     * @throws InterruptedException if the thread is interrupted, when blocked on the 
     * operation
     * 
     * @return the oldest object in the queue (returned, <i>peeked</i>, from the head),
     * or null if it timed-out
         */
    public Object get(NdSelectorFlagID selectorFlag[], long msecs) 
        throws InterruptedException, IllegalStateException {


          Object x = null;

          if (NdThreadUtil.isInterruptPollEnabled()) {
              long pollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
              // When msecs is zero or less, the buffer is checked once without waiting.
              if (msecs <= 0) {
                  return getTimed(selectorFlag, msecs);
              }
              long startTime = (msecs <= 0) ? 0 : System.currentTimeMillis();
              long timeLeftMs = msecs;
              for (; timeLeftMs > 0;
                   timeLeftMs = msecs - (System.currentTimeMillis() - startTime))
              {
                  // Each slice is capped at the time left. For example, with msecs 2500 and a
                  // period of 1000, the waits are 1000, 1000, then about 500.
                  x = getTimed(selectorFlag, Math.min(timeLeftMs, pollPeriodMs));
                  if (x != null) {
                      return x;
                  }

                  // no value, keep trying
              }
          }
          else {
              x = getTimed(selectorFlag, msecs);
          }

        return x;

    }


    private Object getTimed(
        NdSelectorFlagID[] selectorFlag, long msecs) throws
        InterruptedException,
        IllegalStateException {

        if ( this.aborted ){
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }

        // if this channel has been aborted for the take function, then throw the IllegalStateException
        if ( this.abortedForTake )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);
        }

        // check if we have been interrupted before waiting on the channel
        if (Thread.interrupted()) {
                throw new InterruptedException();
        }

        Object x = peekHead(selectorFlag);
        if (x != null){
                return x;
        }
        else{
                // lock on to the synchronise, then
                synchronized (lock) {
                        // there is nothing in the queue, thus use the lock to stop and wait for
                        // the put to be done, or for the time-out

                        try {
                                long waitTime = msecs;
                                // When msecs is zero or less, the first pass breaks once the
                                // buffer is found empty, so start is never used.
                                long start = (msecs <= 0) ? 0 : System.currentTimeMillis();
                                _waitingForTake++;

                                while (true) {
                                        if ( this.aborted ){
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                                        }

                                        // if this channel has been aborted for the take function, then throw the IllegalStateException
                                        if ( this.abortedForTake )
                                        {
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);
                                        }

                                        // A flag or a head object ends the wait. So does an
                                        // expired wait time, in which case x is null.
                                        if ( ((x = peekHead(selectorFlag)) != null) || (waitTime <= 0) ){
                                                _waitingForTake--;
                                                break;
                                        }
                                        else {
                                                // This wait is reached only with waitTime above
                                                // zero. wait(0) would mean waiting with no time-out,
                                                // which the waitTime <= 0 test above rules out.
                                                lock.wait(waitTime);
                                        }
                                        // The remaining time is always measured from the fixed
                                        // start, so spurious wake-ups and notifications that
                                        // brought nothing do not stretch the total wait. For
                                        // example, with msecs 300 and a wake-up after 120, the
                                        // next wait is 180.
                                        waitTime = msecs - (System.currentTimeMillis() - start);
                                }
                          }
                        catch (InterruptedException ex) {
                                // OK, we got here, things went wrong, notify another thread
                                _waitingForTake--;
                                lock.notify(); // propagate to non-interrupted thread
                          throw ex;
                          }
                }
        }
          return x;
    }

        /**
     * retrieve the head object from the channel, blocking if the channel is empty.
         * This one blocks only up to a certain limit, then it times out.
         *
         * @throws InterruptedException if the thread is interrupted, when blocked on the 
         * operation
         * @return the oldest object in the queue, or null, if it timed-out
         */
          @Override
          public Object poll(long msecs) throws
        InterruptedException,
        IllegalStateException {
        
        // Simply redirect this polling method, without selector flags
          return poll(null, msecs);
        }

        /**
     * retrieve the head object from the channel, blocking if the channel is empty.
         * This one blocks only up to a certain limit, then it times out.
     *
     * @param selectorFlag an array of flags to watch for, whose
     * notifications are to be treated at greater priority than the objects in the stream         
         * @throws InterruptedException if the thread is interrupted, when blocked on the 
     * operation
         * @return the oldest object in the queue, or null, if it timed-out
         */
          public Object poll(NdSelectorFlagID selectorFlag[], long msecs) throws
        InterruptedException,
        IllegalStateException {

          Object x = null;

          if (NdThreadUtil.isInterruptPollEnabled()) {
              long pollPeriodMs = NdThreadUtil.getInterruptPollPeriodMs();
              if (msecs <= 0) {
                  return pollTimed(selectorFlag, msecs);
              }
              // The deadline is fixed here, and each pass recomputes the remaining time from it.
              long startTime = (msecs <= 0) ? 0 : System.currentTimeMillis();
              long timeLeftMs = msecs;
              for (; timeLeftMs > 0;
                 timeLeftMs = msecs - (System.currentTimeMillis() - startTime))
              {
                  // The same slicing as get applies: no single pollTimed wait exceeds the poll
                  // period or the time left.
                  x = pollTimed(selectorFlag, Math.min(timeLeftMs, pollPeriodMs));
                  if (x != null) {
                      return x;
                  }

                 // no value, keep trying
            }
        }
          else {
              x = pollTimed(selectorFlag, msecs);
          }

        return x;
    }


    private Object pollTimed(NdSelectorFlagID selectorFlag[], long msecs) throws
        InterruptedException,
        IllegalStateException {

        // if this channel has been aborted, then throw the IllegalStateException
        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }

        // if this channel has been aborted for the take function, then throw the IllegalStateException
        if ( this.abortedForTake )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);
        }

        // check if we have been interrupted before waiting on the channel
        if (Thread.interrupted())
        {
                throw new InterruptedException();
        }

        // test first if there is something there, before joining the lock queue
        Object x = dequeue(selectorFlag);
        if (x != null){
                return x;
        }
        else{
                // lock on to the synchronise, then
                synchronized (lock) {
                        // there is nothing in the queue, thus use the lock to stop and wait for
                        // the put to be done, or for the time-out
                        try {
                                long waitTime = msecs;
                                long start = (msecs <= 0) ? 0 : System.currentTimeMillis();
                                _waitingForTake++;

                                while (true) {
                                        // check if destroyed  
                                        if ( this.aborted )
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        
                                        // if this channel has been aborted for the take function, then throw the IllegalStateException
                                        if ( this.abortedForTake )
                                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_TAKES);
                                
                                        // An expired wait time leaves x null, and the poll reports
                                        // a time-out.
                                        if ( ((x = dequeue(selectorFlag)) != null) || (waitTime <= 0) ){
                                                _waitingForTake--;
                                                break;
                                        }
                                        else {
                                                lock.wait(waitTime);
                                        }
                                        // The remaining time is measured from the fixed start, so
                                        // wake-ups that brought nothing do not extend the total.
                                        waitTime = msecs - (System.currentTimeMillis() - start);
                                }
                          }
                        catch (InterruptedException ex) {
                                // OK, we got here, things went wrong, notify another thread
                                _waitingForTake--;
                                lock.notify(); // propagate to non-interrupted thread
                          throw ex;
                          }
                }
        }
        return x;
    }

    /**
         * Tell whether this buffer contains elements. Returns <code>false</code>
         * if there are one or more elements in the buffer, otherwise returns
         * <code>true</code>.
         * <p>
         * Does not synchronize; asynchronous selector flags are not accounted for.
         *
         * @exception IllegalStateException if the channel was aborted
         * @return <code>true</code> if the buffer is empty; otherwise returns <code>false</code>
         */
    public boolean isEmpty()
        throws IllegalStateException {

        // This read takes no lock, so a concurrent put or take can change the answer at once.
        // Pending flags are ignored.
        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }
    
        // a concurrent put or take may change the result right after this check
        return (head.next == null);
    }

   /**
         * Clears the buffer; all things in the buffer are forgotten.
         * But this channel is still available for re-use.
     *
     * @exception IllegalStateException if the channel was aborted
	 */
        
    public void empty()
        throws IllegalStateException  {

        // Take lock before this, as abort and abortForTake do. A waiter that holds lock calls
        // dequeue, which takes this second, so reversing the order here could deadlock against it.
        synchronized (lock) {
                synchronized (this) {

                        if ( this.aborted )
                        {
                                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
                        }
                        // Only the buffer is reset. Pending selector flag counts survive, and
                        // waiting threads are not notified.
                        head = new NdChannelEntry(null);
                        tail = head;                                               
                 }
          }
    }


        /**
         * Aborts the channel; it is terminally destroyed and all waiting threads
         * are woken up.
         * <br>
         * The channel may still have things queued in the head of the buffer
         *
         * @exception IllegalStateException if the channel was already aborted
         */
    public void abort()
        throws IllegalStateException {
    
        // A second abort throws because aborted is never reset anywhere in this class.
        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }

        synchronized (lock) {
                synchronized (this) {
                        // From here on, every operation except notifySetSelectorFlag and
                        // getWaitingForTake throws the abort exception.
                        aborted = true;
                        // Every waiter wakes, rechecks aborted inside its loop and throws instead
                        // of waiting again.
                        lock.notifyAll();
                }
        }
    }

    /**
         * Aborts the channel for take; wakes up the waiting threads
         * <br>
         * The take() will throw an NdAsynchronousChannelAbortException
     * 
         * @return <i>true</i> , when a thread was waiting for a take before the abort
         */
    public boolean abortForTake()
        throws IllegalStateException {

        boolean state = false;

        if ( this.aborted )
        {
                throw new NdAsynchronousChannelAbortException(NdAsynchronousChannelAbortException.ABORT_ALL);
        }
    
        synchronized (lock) {
                synchronized (this) {
                        // The result reflects the waiters counted at the moment of the abort, read
                        // under lock.
                        if ( _waitingForTake > 0 )
                        {
                                state = true;
                        }
                        // taking down a taker
                        abortedForTake = true;
                        // abortedForTake is never cleared in this class, so every later take, get
                        // or poll throws, while put and offer still queue objects.
                        lock.notifyAll();
                }
        }
        
        return state;
    }

	
        /**
         * Tells how many threads are waiting for an object in this channel
         * buffer.
         *
         * @return numbers of threads waiting for an object to be available in the 
         * channel buffer.
         *
         */

    public int getWaitingForTake(){
        int waitingForTake = 0;

        synchronized (lock) {
                // The count is only changed while holding lock, so it is read under lock too.
                waitingForTake = _waitingForTake;
        }
        return waitingForTake;
        }


 /**
     * Sets to active, a selector flag. Notifies any waiters for the object in a <i>take()</i>
          * operation.
          * <p>
          * If the flag was already there, that means that the consumer did not consume it yet.
          * Will increase the count of that flag.
          * <p>
          * The particular flag will be treated like a class of specialized objects put out of high
          * priority in the input stream.
          *
     * @param selectorFlag asynchronous flag to be notified to waiting consumers
	 */
          @Override
          public void notifySetSelectorFlag(NdSelectorFlagID selectorFlag){
                // lock on the global buffer lock as well as the selectorFlags structure,
                // so the waiters can be notified.
                
              synchronized (lock) {
            // Locks are always taken in the order lock, then this, then selectorFlags. Here only
            // lock and selectorFlags are held. A blocked consumer holds lock and then this (via
            // dequeue or peekHead) before consumeSelectorFlag takes selectorFlags, so keeping this
            // order avoids deadlock.
            synchronized (selectorFlags) {
                // Hashtable rejects null keys, so a null flag throws NullPointerException.
                Integer count = (Integer) this.selectorFlags.get(selectorFlag);      
                                if (count == null){
                                        count = new Integer(1);
                                }
                                else{
                                        // Repeated notifications accumulate. For example, three
                                        // notifies before any read leave a count of 3, and the
                                        // next three consuming calls each return this flag.
                                        count = new Integer(count.intValue() + 1);
                                }
                                this.selectorFlags.put(selectorFlag, count);
                }
                 // This is notifyAll rather than notify because waiters may watch different flag
                 // arrays. A single notify could wake a thread that is not watching this flag and
                 // leave the right one asleep. Waiters that do not match go back to waiting.
                 lock.notifyAll();
          }
                 
    }

    /**
     * the lock on which notifyAll the consumer threads waiting to get an object in the queue
     */
    private final Object lock = new Object();

    /**
     * The "head" of the linked queue of objects put on this channel. Always points to a dummy <code>NdChannelEntry</code>
     * which is not logically part of the queue. Objects are enqueued into tail, dequeued from head. 
     */
    private NdChannelEntry head;

    /**
     * Tail of the queue
     */
    private NdChannelEntry tail;

    /**
     * number of threads waiting for a take(), get() or poll().
     */
    protected int _waitingForTake = 0;

        /**
         * flag to indicate if this channel can still be used from this point forth.
         * Once it was set to <code>true</code>, a channel cannot be re-used.
         */
    private boolean aborted = false;

        /**
     * flag to indicate that this channel no longer accepts takes when this is <code>true</code>.
         */
    private boolean abortedForTake = false;

   /**
    * hashtable holding the count of each NdSelectorFlagID that has been asynchronously (out of band of 
    * the main queue buffer) notified by notifySetSelectorFlag(NdSelectorFlagID)
    */
    private Hashtable selectorFlags;
}
