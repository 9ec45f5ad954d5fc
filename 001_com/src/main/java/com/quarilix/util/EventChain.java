package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.EventListener;

/**
 * The EventChain class is used to chain listeners such that more than one
 * can effectively be added to an object.  In fact, even multiple identical
 * listeners can be added to an object -- using the <code>removeFrom</code>
 * method will only remove one instance of the specified listener.
 */

public class EventChain implements NotificationListener
{

    /**
     * Both fields are non-null: combine creates a chain only when both listeners are non-null, and
     * withoutListener rebuilds through combine.
     */
    private NotificationListener first;
    private NotificationListener second;

    // Note that EventChains are immutable, which simplifies the use of them.

    private EventChain(NotificationListener first, NotificationListener second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Combines two listeners into a single logical listener.  If either of the
     * listeners specified is null, the combined listener is the non-null
     * specified listener.
     *
     * @param first the EventListener to chain as the 'first' listener
     * @param second the EventListener to chain as the 'second' listener
     */
    public static NotificationListener combine(NotificationListener first, NotificationListener second)
    {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new EventChain(first, second);
    }

    /**
     * Removes a specified chained listener from a specified outer listener.
     * If that specified listener is no longer chained within the outer
     * listener, return that outer listener -- non-null.  If the non-null
     * specified listener was chained alone within the outer listener, and will
     * not be found subsequently, return null.  If the outer listener specified
     * is the specified chained listener or null, return null.
     * 
     * @param outer the EventListener into which the removal should occur
     * @param chainedToBeRemoved the EventListener to remain outside
     * subsequent chaining to the outer listener.  After a successful invocation
     * of this method, the specified listener will no longer occur within the
     * chained listeners of the outer listener, nor will it be returned by this
     * method.
     */
    protected static NotificationListener removeFrom(NotificationListener outer, NotificationListener chainedToBeRemoved)
    {
        // Matches by identity (==), not equals.
        if (outer == chainedToBeRemoved || outer == null) return null;
        if (outer instanceof EventChain)
          return ((EventChain) outer).withoutListener(chainedToBeRemoved);
        return outer;
    }

    /**
     * Removes a specified chained listener from a specified outer listener.
     * If that specified listener is no longer chained within the outer
     * listener, return that outer listener -- non-null.  If the non-null
     * specified listener was chained alone within the outer listener, and will
     * not be found subsequently, return null.  If the outer listener specified
     * is the specified chained listener or null, return null.
     * 
     * @param outer the EventListener into which the removal should occur
     * @param chainedToBeRemoved the EventListener to remain outside
     * subsequent chaining to the outer listener.  After a successful invocation
     * of this method, the specified listener will no longer occur within the
     * chained listeners of the outer listener, nor will it be returned by this
     * method.
     */
    public static NotificationListener without(NotificationListener outer, NotificationListener chainedToBeRemoved)
    {
        return removeFrom(outer, chainedToBeRemoved);
    }

    /**
     * Removes one occurrence and returns a new chain; this chain is never changed. A direct child
     * is checked first, so a listener added twice loses only one copy. Returns this when nothing
     * matched, so callers can tell by identity.
     */
    private NotificationListener withoutListener(NotificationListener toBeRemoved)
    {
        if (toBeRemoved == first) return second;
        if (toBeRemoved == second) return first;
        NotificationListener first2 = removeFrom(first, toBeRemoved);
        NotificationListener second2 = removeFrom(second, toBeRemoved);
        if (first2 == first && second2 == second) return this;
        return combine(first2, second2);
    }

    @Override
    public void onNotification(ObjectEvent e)
    {
        // First is notified before second, which keeps the order in which combine added them. An
        // exception from first stops second from being notified.
        first.onNotification(e);
        second.onNotification(e);
    }

    /**
     * Write a chain of serializable listeners that have been chained using
     * <code>combine</code>.  Serializable listeners are any of the following:
     * <ul>
     * <li> inner EventChains
     * <li> listeners which implement java.io.Serializable
     * </ul>
     * @param outer specifies the specializer to be used to indicate the type
     * of the listener wrapped around the chain
     */
    protected void writeChain(ObjectOutputStream oos, String outer)
      throws IOException
    {
        // Each serializable leaf is written as the pair (outer, listener), depth-first from first
        // to second. Listeners that are not serializable are silently skipped, so a chain read
        // back may hold fewer listeners.
        if (first instanceof EventChain) ((EventChain)first).writeChain(oos,
          outer);
        else if (first instanceof java.io.Serializable)
        {
            NdDotNETLib.writeObjectHelper(oos, outer);
            NdDotNETLib.writeObjectHelper(oos, first);
        }
        if (second instanceof EventChain) ((EventChain)second).writeChain(oos,
          outer);
        else if (second instanceof java.io.Serializable)
        {
            NdDotNETLib.writeObjectHelper(oos, outer);
            NdDotNETLib.writeObjectHelper(oos, second);
        }
    }

    /**
     * Write a serializable listener that may have been chained using
     * <code>combine</code>.  Serializable listeners are any of the following:
     * <ul>
     * <li> inner EventChains
     * <li> listeners which implement java.io.Serializable
     * </ul>
     * @param outer specifies the specializer to be used to indicate the type
     * of the listener wrapped around the chain
     */
    protected static void writeListener(ObjectOutputStream oos, String outer,
      EventListener l) throws IOException
    {
        // Writes nothing for null, so a reader sees no (outer, listener) pair at all.
        if (l == null) return;
        if (l instanceof EventChain) ((EventChain) l).writeChain(oos, outer);
        else if (l instanceof java.io.Serializable)
        {
            NdDotNETLib.writeObjectHelper(oos, outer);
            NdDotNETLib.writeObjectHelper(oos, l);
        }
    }

}
