package com.quarilix.system;

/**
 * An unbounded {@link NdChannel} whose items can be taken or read selectively by type.
 *
 */
public class NdAsynchronousTypedChannel implements NdChannel
  {
  /**
   * The list always starts with an empty sentinel entry whose value is null; items live in
   * head.next onward, so an empty channel has head == tail and head.next == null.
   */
  public NdAsynchronousTypedChannel()
    {
    this.head = new NdChannelEntry( null );
    this.tail = this.head;
    }

// PRIVATE INSTANCE METHODS  ///////////////////////////////////////////////////////


  private void enqueue( final Object value )
    {
    // Appends under lock so waiters blocked on lock.wait() see the new entry; notifyAll is skipped
    // when no taker or getter is counted as waiting.
    synchronized( this.lock )
      {
      final NdChannelEntry entry = new NdChannelEntry( value );
      this.tail.next = entry;
      this.tail = entry;
      // All waiters wake, not one, because each may be filtering on different types and only some
      // may match the new item.
      if ( this._waitingForTake > 0 )
        this.lock.notifyAll();
      }
    }


  /**
   * With types null every value is selected. With invert false a value is selected if it is an
   * instance of any listed type; with invert true only if it is an instance of none. An empty
   * array is rejected rather than treated as "accept nothing" or "accept all".
   */
  private boolean matchesTypes( final Object value,
                                final Class[] types,
                                final boolean invert )
    {
    boolean selected = true;
    if ( types != null )
      {
      final int numTypes = types.length;
      if ( numTypes < 1 )
        throw new IllegalArgumentException( NdStrings.get("TypesToExtractArrayCannotHaveZeroLength") );
      if ( invert == false )
        {
        selected = false;
        for( int i = 0; i < numTypes; i++ )
          {
          if ( types[i].isInstance( value ))
            {
            selected = true;
            break;
            }
          }
        }
      else
        {
        for( int i = 0; i < numTypes; i++ )
          {
          if ( types[i].isInstance( value ))
            {
            selected = false;
            break;
            }
          }
        }
      }
    return( selected );
    }


  /**
   * Unlinks entry.next if it matches and returns its value. When entry is the sentinel head, the
   * removed entry itself becomes the new empty sentinel, so head is advanced instead of relinked.
   * If the removed entry was the tail, tail moves back to entry so enqueue keeps appending to the
   * live end.
   */
  private Object extractNext( final NdChannelEntry entry, final Class[] types, final boolean invert )
    {
    Object result = null;
    final NdChannelEntry next = entry.next;
    if (( next != null ) && ( matchesTypes( next.value, types, invert )))
      {
      result = next.value;
      // Clears the value so a removed entry that stays as the new sentinel keeps no reference to
      // the item.
      next.value = null;
      entry.next = next.next;
      if ( entry == this.head ) // next becomes the new empty head.
        this.head = next;
      else if ( next == this.tail )
        this.tail = entry;
      }
    return( result );
    }


  /**
   * With types null only the first item is considered; with types given the chain is scanned for
   * the first matching item in insertion order.
   */
  private Object extractFromChain( final NdChannelEntry entry, final Class[] types, final boolean invert )
    {
    Object result = null;
    result = extractNext( entry, types, invert );
    if (( result == null ) && ( types != null ))
      {
      NdChannelEntry current = entry.next;
      while( current != null )
        {
        result = extractNext( current, types, invert );
        if ( result != null )
          break;
        current = current.next;
        }
      }
    return( result );
    }


  /**
   * Takes lock, then this, the same order used by empty and abort; peekLocked holds only this.
   */
  private Object extractLocked( final Class[] types, final boolean invert )
    {
    Object result = null;
    synchronized( this.lock )
      {
      synchronized( this )
        {
        result = extractFromChain( this.head, types, invert );
        }
      }
    return( result );
    }


  private Object peekNext( final NdChannelEntry entry, final Class[] types, final boolean invert )
    {
    Object result = null;
    final NdChannelEntry next = entry.next;
    if (( next != null ) && ( matchesTypes( next.value, types, invert )))
      result = next.value;
    return( result );
    }


  private Object peekChain( final NdChannelEntry entry, final Class[] types, final boolean invert )
    {
    Object result = null;
    result = peekNext( entry, types, invert );
    if (( result == null ) && ( types != null ))
      {
      NdChannelEntry current = entry.next;
      while( current != null )
        {
        result = peekNext( current, types, invert );
        if ( result != null )
          break;
        current = current.next;
        }
      }
    return( result );
    }


  /**
   * Holds only the monitor of this, not lock, so callers already inside synchronized(lock) can
   * call it while waiting.
   */
  private synchronized Object peekLocked( final Class[] types, final boolean invert )
    {
    return( peekChain( this.head, types, invert ));
    }


// EXTERNAL METHODS  ///////////////////////////////////////////////////////////////


  /**
   * Puts an item on the tail of this channel (which is unbounded).
   *
   * <p>Implemented using the tail of a linked list with a <code>synchronized</code> statement.
   */
  @Override
  public void put( final Object value ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( value == null ) throw new IllegalArgumentException();

    // Checks and clears the interrupt flag; the thread's interrupt status is consumed by the
    // thrown exception.
    if ( Thread.interrupted() )
      throw new InterruptedException();
    enqueue( value );
    }


  /**
   * Optimised variant of <code>put</code> which does not check for interruption.
   * Can be used in situations where the current thread has already checked 
   * for interruption.
   *
   */
  public void putNoInterruptCheck( final Object value ) throws IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( value == null ) throw new IllegalArgumentException();
    enqueue( value );
    }


  /**
   * Puts an item on this channel; never blocks since the channel is unbounded.
   * Equivalent to <code>put</code>, always returns true.
   */
  @Override
  public boolean offer( final Object value, final long msecs ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( value == null ) throw new IllegalArgumentException();

    if ( Thread.interrupted() )
      throw new InterruptedException();
    enqueue( value );
    return( true );
    }


  /** 
   * Waits indefinitely if necessary until there is an item available.<br>
   * 
   * Uses a "double check" algorithm:
   * <ul>
   * <li> Checking if the head entry's next field is null.
   * <li> Only if so, invoking <code>wait()</code>.
   * <li> Always wrapping all this in <code>synchronized</code> statements.
   * </ul>
   */
  @Override
  public Object take() throws InterruptedException, IllegalStateException
    {
    // Null types accept any item, so this waits for the head item.
    return take( null, false );
    }


  /**
   * Waits if necessary until there is an item available whose type corresponds 
   * to one of the Class objects from the array (or, if <code>invert</code> is set,
   * to none of them). Removes and returns that item.
   *
   * @param types An array of class objects, or null to accept any item.
   */
  public Object take( final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    Object result = null;
    // With interrupt polling enabled the wait is cut into slices of the poll period and retried
    // until an item arrives; each slice re-checks aborted and the interrupt flag.
    if ( NdThreadUtil.isInterruptPollEnabled() )
      {
      final long timed = NdThreadUtil.getInterruptPollPeriodMs();
      do
        {
        result = takeTimed( timed, types, invert );
        }
      while( result == null );
      }
    else
      result = takeWaiting( types, invert );
    return( result );
    }


  private Object takeWaiting( final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( Thread.interrupted() )
      throw new InterruptedException();

    Object result = null;
	// Fast path without raising the waiter count, so a ready item is returned without holding lock
	// for a wait.
	result = extractLocked( types, invert );
    if ( result != null )
      return( result );
	else
	  {
      synchronized( this.lock )
        {
        try
          {
          // The count lets enqueue skip notifyAll when nobody waits; it must be decremented on
          // every exit path.
          this._waitingForTake++;
          for( ;; )
            {
            // Rechecked after each wakeup because abort notifies waiters instead of inserting an
            // item.
            if ( this.aborted )
              throw new IllegalStateException();
            result = extractLocked( types, invert );
            if ( result != null )
              break;
            // Releases lock while waiting; enqueue and abort both notify on lock.
            this.lock.wait();
            }
          this._waitingForTake--;
          }
        catch( InterruptedException e )
          {
          // The count is restored and other waiters are woken before rethrowing, so no
          // notification is lost to this thread leaving.
          this._waitingForTake--;
          this.lock.notifyAll();
          throw e;
          }
        }
      }
    return( result );
    }


  /**
   * Returns the item at the head of the queue without removing it. Returns null if the channel is empty.<br>
   */
  public Object peek() throws InterruptedException, IllegalStateException
    {
    return peek( null, false );
    }


  /**
   * Returns, without removing it and without waiting, the first item whose type corresponds 
   * to one of the types specified (positively or negatively, according to the <code>invert</code> parameter) by the argument,
   * or null if there is no such item.
   *
   * @throws InterruptedException     If the current thread has been interrupted.
   * @throws IllegalStateException    If the channel has been aborted.
   */
  public Object peek( final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( Thread.interrupted() )
      throw new InterruptedException();
    return peekLocked( types, invert );
    }


  public Object get() throws InterruptedException, IllegalStateException
    {
    return get( null, false );
    }


  public Object get( final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    Object result = null;
    if ( NdThreadUtil.isInterruptPollEnabled() )
      {
      final long timed = NdThreadUtil.getInterruptPollPeriodMs();
      do
        {
        result = getTimed( timed, types, invert );
        }
      while( result == null );
      }
    else
      result = getWaiting( types, invert );
    return( result );
    }


  /**
   * Same waiting scheme as takeWaiting but leaves the found item in the channel, so several
   * getters may return the same item.
   */
  private Object getWaiting( final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( Thread.interrupted() )
      throw new InterruptedException();

    Object result = null;
	result = peekLocked( types, invert );
    if ( result != null )
      return( result );
	else
	  {
      synchronized( this.lock )
        {
        try
          {
          this._waitingForTake++;
          for( ;; )
            {
            if ( this.aborted )
              throw new IllegalStateException();
            result = peekLocked( types, invert );
            if ( result != null )
              break;
            this.lock.wait();
            }
          this._waitingForTake--;
          }
        catch( InterruptedException e )
          {
          this._waitingForTake--;
          this.lock.notifyAll();
          throw e;
          }
        }
      }
    return( result );
    }


  public Object get( final long msecs ) throws InterruptedException, IllegalStateException
    {
    return get( msecs, null, false );
    }


  public Object get( final long msecs, final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    Object result = null;
    if ( NdThreadUtil.isInterruptPollEnabled() )
      {
      final long slice = NdThreadUtil.getInterruptPollPeriodMs();
      // started is taken only for a positive timeout; for zero or less the loop below makes one
      // check and returns null if nothing matches.
      final long started = msecs <= 0 ? 0 : System.currentTimeMillis();
      long waitTime = msecs;
      do
        {
        result = getTimed( Math.min( waitTime, slice ), types, invert );
        if ( result != null )
          break;
        // Remaining time is measured from the start, e.g. msecs 1000 with 300 elapsed gives 700; a
        // slice that wakes early does not extend the total.
        waitTime = msecs - ( System.currentTimeMillis() - started );
        }
      while( waitTime > 0 );
      }
    else
      {
      // Without interrupt polling the whole timeout goes to one timed wait.
      result = getTimed( msecs, types, invert );
      }
    return( result );
    }


  /**
   * Waits for at most the indicated number of milliseconds until there is an item available,
   * and returns it without removing it, or null. important: relies on progress of clock time.
   */
  private Object getTimed( final long msecs, final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( Thread.interrupted() )
      throw new InterruptedException();
    Object result = null;

    // Looking for an item without waiting.

    result = peekLocked( types, invert );
    if ( result != null )
      return( result );
    else
      {
      synchronized( this.lock )
        {
        try
          {
          long waitTime = msecs;
          // A timeout of zero or less makes one check and returns null without waiting.
          final long started = msecs <= 0 ? 0 : System.currentTimeMillis();
          this._waitingForTake++;
          for( ;; ) 
            {
            if ( this.aborted )
              throw new IllegalStateException();
            result = peekLocked( types, invert );
            if (( result != null ) || ( waitTime <= 0 ))
              break;
            // Object.wait(0) would wait forever, which the waitTime <= 0 break above prevents.
            this.lock.wait( waitTime );
            // Spurious or unrelated wakeups (for items of other types) resume waiting for only the
            // remaining time.
            waitTime = msecs - ( System.currentTimeMillis() - started );
            }
          this._waitingForTake--;
          }
        catch( InterruptedException e )
          {
          this._waitingForTake--;
          this.lock.notifyAll();
          throw e;
          }
        }
      }
    return( result );
    }


  /**
   * Waits for at most the indicated number of milliseconds for an item to become available,
   * then removes and returns it, or returns null. important: relies on progress of clock time.
   */
  @Override
  public Object poll( final long msecs ) throws InterruptedException, IllegalStateException
    {
    return poll( msecs, null, false );
    }


  public Object poll( final long msecs, final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    Object result = null;
    if ( NdThreadUtil.isInterruptPollEnabled() )
      {
      final long slice = NdThreadUtil.getInterruptPollPeriodMs();
      // As in get with a timeout: a non-positive msecs makes one attempt without waiting.
      final long started = msecs <= 0 ? 0 : System.currentTimeMillis();
      long waitTime = msecs;
      do
        {
        result = takeTimed( Math.min( waitTime, slice ), types, invert );
        if ( result != null )
          break;
        waitTime = msecs - ( System.currentTimeMillis() - started );
        }
      while( waitTime > 0 );
      }
    else
      {
      result = takeTimed( msecs, types, invert );
      }
    return( result );
    }


  /**
   * Waits for at most the indicated number of milliseconds until there is an item available,
   * and removes and returns it, or null. important: relies on progress of clock time.
   */
  private Object takeTimed( final long msecs, final Class[] types, final boolean invert ) throws InterruptedException, IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    if ( Thread.interrupted() )
      throw new InterruptedException();
    Object result = null;

    // Attempting to take an item without waiting.

    result = extractLocked( types, invert );
    if ( result != null )
      return( result );
    else
      {
      synchronized( this.lock )
        {
        try
          {
          long waitTime = msecs;
          // A timeout of zero or less makes one extraction attempt and returns null without
          // waiting.
          final long started = msecs <= 0 ? 0 : System.currentTimeMillis();
          this._waitingForTake++;
          for( ;; ) 
            {
            if ( this.aborted )
              throw new IllegalStateException();
            result = extractLocked( types, invert );
            if (( result != null ) || ( waitTime <= 0 ))
              break;
            // Never called with zero or a negative value, since the loop breaks first when
            // waitTime <= 0.
            this.lock.wait( waitTime );
            waitTime = msecs - ( System.currentTimeMillis() - started );
            }
          this._waitingForTake--;
          }
        catch( InterruptedException e )
          {
          this._waitingForTake--;
          this.lock.notifyAll();
          throw e;
          }
        }
      }
    return( result );
    }


  public boolean isEmpty() throws IllegalStateException
    {
    if ( this.aborted )  throw new IllegalStateException();
    // Reads head without synchronization, so the answer may already be stale when returned.
    return( this.head.next == null );
    }


  /**
   * Removes all entries freeing the object references to facilitate garbage collection.
   */
  public void empty() throws IllegalStateException
    {
    // Replacing head and tail drops the whole chain at once; existing waiters are not woken since
    // no item was added.
    synchronized( this.lock )
      {
      synchronized( this )
        {
        if ( this.aborted ) throw new IllegalStateException();
        this.head = new NdChannelEntry( null );
        this.tail = this.head;
        }
      }
    }


  /**
   * Aborting twice is rejected. After abort, put, take, peek, get, isEmpty and empty all throw
   * IllegalStateException, and current waiters are woken to throw it.
   */
  public void abort() throws IllegalStateException
    {
    synchronized( this.lock )
      {
      if ( this.aborted ) throw new IllegalStateException();
      synchronized( this )
        {
        this.aborted = true;
        this.lock.notifyAll(); // The only waiters are for the lock.
        }
      }
    }

// INSTANCE VARIABLES  /////////////////////////////////////////////////////////////


  private final Object lock = new Object();


  private NdChannelEntry head, tail;


  protected int _waitingForTake = 0;


  private boolean aborted = false;

  }
