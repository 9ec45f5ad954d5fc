package com.quarilix.util;

/**
 * LinkedQueueChannel is a lightweight linked queue class combined with a container so it's
 * considered a "channel" for the purposes of communication between two classes.
 */
public class NdLinkedQueueChannel {

    /**
     * Node reference class.
     */
    private class Node2 {
        /**
         * A null value marks the dummy head node; this is also why put rejects null elements.
         */
        Object value;
        Node2 next = null;

        Node2( Object x ) {
            value = x;
        }

        Node2( Object x, Node2 n ) {
            value = x;
            next = n;
        }
    }

    /**
     * Head node.
     */
    private Node2 head;

    /** Lock object. */
    private final Object lock = new Object();

    /**
     * Tail node.
     */
    private Node2 tail;

    /**
     * Number of threads waiting for an element while the queue is empty.
     */
    protected int _waitingForTake = 0;

    /**
     * Construct a new, empty queue channel.
     */
    public NdLinkedQueueChannel() {
        // The queue starts with a sentinel node, so head.next is the first real element and insert
        // never needs to test for an empty queue.
        head = new Node2( null );
        tail = head;
    }

    /**
     * Insert an element in the queue.
     * @param x Element to insert.
     */
    protected void insert( Object x ) {
        // Inserts synchronize on lock, and link the node while also holding this, the monitor
        // that extract and peek use.
        synchronized( lock ) {
            Node2 n = new Node2( x );
            synchronized( this ) {
                tail.next = n;
                tail = n;
            }
            // A thread is only woken when someone is registered as waiting. notify wakes one
            // waiter, because each insert adds just one element.
            if (_waitingForTake > 0) lock.notify();
        }
    }

    /**
     * Extract information from the linked queue.
     * @return Object reference or <code>null</code> if no value exists.
     */
    protected synchronized Object extract() {
        // The taken node becomes the new sentinel and its value is cleared, so the queue no longer
        // holds a reference to the returned object.
        Object x = null;
        Node2 first = head.next;
        if( first != null ) {
            x = first.value;
            first.value = null;
            head = first;
        }
        return x;
    }

    /**
     * Place an element in the queue channel.
     * 
     * @param element
     * @throws InterruptedException
     */
    public boolean put( Object element ) throws InterruptedException {
        if( element == null ) { // no nulls
            throw new IllegalArgumentException();
        }
        // This clears the interrupt flag before throwing the exception.
        if( Thread.interrupted() ) {
            throw new InterruptedException();
        }
        insert( element );
        return true;
    }

    /**
     * Retrieve an element from the queue channel and block if none is available.
     * 
     * @return Object reference.
     * @throws InterruptedException
     */
    public Object get() throws InterruptedException {
        if( Thread.interrupted() ) {
            throw new InterruptedException();
        }
        // The fast path takes an element without locking. It waits only when the queue is empty.
        Object x = extract();
        if( x != null ) {
            return x;
        } else {
            synchronized( lock ) {
                try {
                    // The waiter is registered before the re-check, so an insert that runs in
                    // between still sees a waiter and calls notify.
                    _waitingForTake++;
                    while( true ) {
                        x = extract();
                        if( x != null ) {
                            _waitingForTake--;
                            return x;
                        } else {
                            lock.wait();
                        }
                    }
                } catch( InterruptedException ex ) {
                    _waitingForTake--;
                    // This passes the notification on to another waiter, so a wakeup meant for the
                    // interrupted thread is not lost.
                    lock.notify();
                    throw ex;
                }
            }
        }
    }

    /**
     * Retrieve an element from the queue channel, waiting at most the given time if the queue is
     * empty.
     * 
     * @return Object reference, or <code>null</code> if the time ran out.
     * @param millis
     *            Maximum number of milliseconds to wait.
     * @throws InterruptedException
     */
    public Object get( long millis ) throws InterruptedException {
        if( Thread.interrupted() ) {
            throw new InterruptedException();
        }
        Object x = extract();
        if( x != null ) {
            return x;
        } else {
            synchronized( lock ) {
                try {
                    // The remaining wait is recomputed from the start time after each wakeup, so
                    // spurious or early wakeups do not extend the total wait. For example, with
                    // millis=100 and a wakeup at 30 ms, the next wait is 70.
                    long waitTime = millis;
                    long start = System.currentTimeMillis();
                    _waitingForTake++;
                    while( true ) {
                        x = extract();
                        // A millis of 0 or less makes one extract attempt and returns null without
                        // waiting, unlike Object.wait(0), which would wait forever.
                        if( x != null || waitTime <= 0 ) break;
                        lock.wait( waitTime );
                        waitTime = millis - ( System.currentTimeMillis() - start );
                    }
                    _waitingForTake--;
                    return x;
                } catch( InterruptedException ex ) {
                    _waitingForTake--;
                    lock.notify();
                    throw ex;
                }
            }
        }
    }

    /**
     * Return the value of the next element, without removing it.
     * 
     * @return The next element, or <code>null</code> if no such.
     */
    public synchronized Object peek() {
        // This returns the value without unlinking the node, and returns null when the queue is
        // empty.
        Object x = null;
        Node2 first = head.next;
        if( first != null ) {
            x = first.value;
        }
        return x;
    }

}
