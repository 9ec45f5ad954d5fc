package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The ObjectReadChain class is used to chain object-read listeners such that
 * more than one can effectively be added to an object.  In fact,
 * even multiple identical listeners can be added to an object -- using the
 * <code>removeFrom</code> method will only remove one instance of the
 * specified listener.
 */

public class ObjectReadChain implements ObjectReadListener
{
    
    /**
     * Both fields are non-null: chains are created only by combine, which never builds one around
     * a null.
     */
    private ObjectReadListener first;
    private ObjectReadListener second;

    // Note that ObjectReadChains are immutable, which simplifies the use of them.

    private ObjectReadChain(ObjectReadListener first, ObjectReadListener second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Combines two listeners into a single logical listener.  If either of the
     * listeners specified is null, the combined listener is the non-null
     * specified listener.
     */
    public static ObjectReadListener combine(ObjectReadListener first,
        ObjectReadListener second)
    {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new ObjectReadChain(first, second);
    }

    /**
     * Removes a specified chained listener from a specified outer listener.
     * If that specified listener is no longer chained within the outer
     * listener, return that outer listener -- non-null.  If the non-null
     * specified listener was chained alone within the outer listener, and will
     * not be found subsequently, return null.  If the outer listener specified
     * is the specified chained listener or null, return null.
     * 
     * @param outer the listener into which the removal should occur
     * @param chainedToBeRemoved the listener to remain outside
     * subsequent chaining to the outer listener.  After a successful invocation
     * of this method, the specified listener will no longer occur within the
     * chained listeners of the outer listener, nor will it be returned by this
     * method.
     */
    protected static ObjectReadListener removeFrom(ObjectReadListener outer,
        ObjectReadListener chainedToBeRemoved)
    {
        // Matches by identity (==), not equals.
        if (outer == chainedToBeRemoved || outer == null) return null;
        if (outer instanceof ObjectReadChain)
          return ((ObjectReadChain) outer).withoutListener(chainedToBeRemoved);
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
     * @param outer the listener into which the removal should occur
     * @param chainedToBeRemoved the listener to remain outside
     * subsequent chaining to the outer listener.  After a successful invocation
     * of this method, the specified listener will no longer occur within the
     * chained listeners of the outer listener, nor will it be returned by this
     * method.
     */
    public static ObjectReadListener without(ObjectReadListener outer,
        ObjectReadListener chainedToBeRemoved)
    {
        return removeFrom(outer, chainedToBeRemoved);
    }

    /**
     * Removes one occurrence and returns a new chain; this chain is never changed. Returns this
     * when nothing matched, so callers can detect no change by identity.
     */
    private ObjectReadListener withoutListener(ObjectReadListener toBeRemoved)
    {
        if (toBeRemoved == first) return second;
        if (toBeRemoved == second) return first;
        ObjectReadListener first2 = removeFrom(first, toBeRemoved);
        ObjectReadListener second2 = removeFrom(second, toBeRemoved);
        if (first2 == first && second2 == second) return this;
        return combine(first2, second2);
    }

    @Override
    public void onRead(ReaderEvent e)
    {
        // First runs before second; an exception from first stops second.
        first.onRead(e);
        second.onRead(e);
    }

    /**
     * Write a chain of serializable listeners that have been chained using
     * <code>combine</code>.  Serializable listeners are any of the following:
     * <ul>
     * <li> inner ObjectReadChains
     * <li> listeners which implement java.io.Serializable
     * </ul>
     * @param outer specifies the specializer to be used to indicate the type
     * of the listener wrapped around the chain
     */
    protected void writeChain(ObjectOutputStream oos, String outer)
      throws IOException
    {
        // Depth-first, first before second, each serializable leaf written as the pair (outer,
        // listener). Listeners that are not serializable are left out of the stream.
        if (first instanceof ObjectReadChain)
        {
            ((ObjectReadChain) first).writeChain(oos, outer);
        }
        else if (first instanceof java.io.Serializable)
        {
            NdDotNETLib.writeObjectHelper(oos, outer);
            NdDotNETLib.writeObjectHelper(oos, first);
        }
        if (second instanceof ObjectReadChain)
        {
            ((ObjectReadChain) second).writeChain(oos, outer);
        }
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
     * <li> inner ObjectReadChains
     * <li> listeners which implement java.io.Serializable
     * </ul>
     * @param outer specifies the specializer to be used to indicate the type
     * of the listener wrapped around the chain
     */
    protected static void writeListener(ObjectOutputStream oos, String outer,
        ObjectReadListener l) throws IOException
    {
        // Nothing is written for null.
        if (l == null) return;
        if (l instanceof ObjectReadChain)
            ((ObjectReadChain) l).writeChain(oos, outer);
        else if (l instanceof java.io.Serializable)
        {
            NdDotNETLib.writeObjectHelper(oos, outer);
            NdDotNETLib.writeObjectHelper(oos, l);
        }
    }

}
