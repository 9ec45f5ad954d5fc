/*
 * A FIFO channel of non-null objects, kept as a singly linked list behind a sentinel head node.
 * The monitor of this guards the links used by insert, extract and peek. The lock object guards
 * _waitingForTake and the wait/notify calls made by get. Both insert and the blocking part of get
 * take lock before this.
 */
package com.quarilix.util;

public class NdLinkedQueueChannel
{
	public NdLinkedQueueChannel()
	{
		// The sentinel holds no value, and the queue is empty exactly when head.next is null.
		this.head = new Node2( null );
		this.tail = this.head;
	}

	protected void insert( Object newObject )
	{
		// Waiters block on lock, so insert notifies only when a reader is waiting, and then wakes
		// just one. The node is linked while also holding this, the monitor of extract and peek.
		synchronized ( this.lock ) {
			Node2 node = new Node2( newObject );
			synchronized ( this ) {
				this.tail.next = node;
				this.tail = node;
			}

			if ( this._waitingForTake > 0 ) {
				this.lock.notify();
			}
		}
	}

	/*
	 * Retrieve the first object on the queue without waiting,
	 * if an object is available, and return the object
	 */

	protected synchronized Object extract()
	{
		// Takes the first real node, clears its value and makes it the new sentinel, so the old
		// head becomes unreachable.
		Object ret = null;
		Node2 node =
			this.head.next;

		if ( node != null ) {
			ret = node.value;
			node.value = null;
			this.head = node;
		}
		return ret;
	}

	public boolean put( Object newObject )
		throws
			InterruptedException
	{
		// Null is rejected because extract uses null to signal an empty queue.
		if ( newObject == null ) {
			throw new IllegalArgumentException();
		}

		if ( Thread.interrupted() ) {
			throw new InterruptedException();
		}

		this.insert( newObject );
		// Always true, because the list has no capacity limit.
		return true;
	}

	public Object get() throws InterruptedException
	{
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		Object ret = extract();

		// This is the lock-free fast path. On a miss, the waiter count is raised and the queue is
		// checked again while lock is held, so an insert cannot slip between that check and wait
		// without seeing the count and notifying.
		if ( ret == null ) {
			synchronized ( this.lock ) {
				try {
					this._waitingForTake++;

					while ( true ) {
						ret = extract();
						if ( ret == null ) {
							this.lock.wait();
						}
						else {
							this._waitingForTake--;
							break;
						}
					}
				} catch ( InterruptedException ie ) {
					// The notification this thread may have absorbed is passed on to another
					// waiter before the interrupt is rethrown.
					this._waitingForTake--;
					this.lock.notify();
					throw ie;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null on timeout. After each wake the remaining time is recomputed; for example, with
	 * a 1000 ms limit and a wake at 300 ms, the next wait is 700 ms. A limit of zero or less
	 * returns after one check and never waits.
	 */
	public Object get( long maxWaitInMillis ) throws InterruptedException
	{
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		Object ret = extract();

		if ( ret == null ) {
			synchronized (this.lock) {
				try {
					long startTime;
					long waitTime = maxWaitInMillis;
					startTime = System.currentTimeMillis();

					this._waitingForTake++;
					while ( true ) {
						ret = extract();

						if ( ret != null || waitTime <= 0 ) {
							break;
						}

						this.lock.wait( waitTime );
						waitTime = maxWaitInMillis - ( System.currentTimeMillis() - startTime );
					}
					this._waitingForTake--;
				} catch ( InterruptedException ie ) {
					this._waitingForTake--;
					this.lock.notify();
					throw ie;
				}
			}
		}
		return ret;
	}

	public synchronized Object peek()
	{
		Object ret = null;
		Node2 node = head.next;

		if ( node != null ) {
			ret = node.value;
		}
		return ret;
	}

	private class Node2
	{
		Node2( Object newValue )
		{
			this.value = newValue;
		}

		Node2( Object newValue, Node2 link )
		{
			this.value = newValue;
			this.next = link;
		}

		Node2 next = null;

		Object value;
	}

	private Node2 head;
	private final Object lock = new Object();
	private Node2 tail;
	/**
	 * Counts the get callers currently inside the waiting block; it is guarded by lock.
	 */
	protected int _waitingForTake = 0;
}
