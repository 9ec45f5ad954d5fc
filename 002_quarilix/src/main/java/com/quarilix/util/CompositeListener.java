package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

/**
 * Composite of two EventHandler elements.
 * This class combines two EventHandler classes together into a composite
 * EventHandler. This lets events be routed through a linked structure of
 * EventHandler elements.
 */
public class CompositeListener implements EventHandler
{
    /** The first listener element of the pair. */
    private EventHandler first;

    /** The second listener element of the pair. */
    private EventHandler second;

    /**
     * Creates composite of listeners a and b.
     * @param a EventHandler component.
     * @param b EventHandler component.
     */
    private CompositeListener(final EventHandler a, final EventHandler b)
    {
	first = a;
	second = b;
    }

    /**
     * EventHandler factory that can combine two listener objects together.
     * @param a First listener component, or null.
     * @param b Second listener component, or null.
     * @return First listener object if b is null, second listener object if a
     *         is null, combined listener object otherwise.
     */
    public static EventHandler combine(final EventHandler a,
                                       final EventHandler b)
    {
    	// Null is the empty listener, so combining with null returns the other argument unchanged
    	// and allocates nothing.
    	if ( a == null )
    	    return b;
    	if ( b == null )
    	    return a;
    	// Each composite holds exactly two non-null elements; longer chains nest composites, so
    	// dispatch depth grows with the number of listeners.
    	return new CompositeListener(a, b);
    }

    /**
     * EventHandler factory that can remove a listener from another listener.
     * @param a Parent listener, or null.
     * @param b Listener to be removed, or null.
     * @return Null if a==b or a == null, 'a' if b is null or a is not
     *         composite, new composite object otherwise.
     */
    protected static EventHandler removeListener(final EventHandler a,
					     final EventHandler b)
    {
    	// Identity comparison only: a listener equal but not identical to b is never removed.
    	if ( a == b || a == null )
    	    return null;

    	if ( a instanceof CompositeListener )
    	    return ((CompositeListener) a).withoutListener(b);

    	// A plain listener that is not b stays as it is.
    	return a;
    }

    /**
     * EventHandler factory that can remove a listener from another.
     * @param a Parent listener, or null.
     * @param b Listener to be removed, or null.
     * @return Result of calling removeListener(a, b).
     */
    public static EventHandler remove(EventHandler a,final EventHandler b)
    {
	    return removeListener(a, b);
    }

    /**
     * Internal function that returns a listener without the indicated listener.
     * @param a Listener object to be removed from this listener composite.
     * @return 'second' if a == 'first, 'first' if a == 'second', 'this'
     *           if 'a' not found, otherwise a new composite listener
     */
    private EventHandler withoutListener(final EventHandler a)
    {
	// Only the first match at this level is removed; a listener added twice stays once after one
	// removal.
	if ( a == first )
	    return second;
	if ( a == second )
	    return first;

	// Both branches are searched, so one occurrence is removed from each branch where it appears
	// nested.
	EventHandler x = removeListener(first, a);
	EventHandler y = removeListener(second, a);

	// When nothing changed, the same instance is returned so callers can detect a no-op by
	// identity.
	if ( x == first && y == second )
	    return this;

	// combine collapses a branch that became null, so the tree never keeps null elements.
	return combine(x, y);
    }

    /**
     * EventListener implementation. Calls each listener component.
     * @param event Event passed to each listener component.
     */
    public void handleEvent(final NotificationEvent event)
    {
	// Order matches the order of combine; if the first handler throws, the second is not called.
	first.handleEvent(event);
	second.handleEvent(event);
    }

    /**
     * Internal function supporting serialization.
     * @param s Object output stream.
     * @param namePrefix Name under which the listeners are stored.
     * @exception IOException Error writing stream.
     */
    protected void writeListeners(final ObjectOutputStream s,
                                  final String namePrefix)
        		    throws IOException
    {
    	// Nested composites are flattened, so the stream holds a run of (name, listener) pairs
    	// with no tree structure.
    	if ( first instanceof CompositeListener )
    	    ((CompositeListener) first).writeListeners(s, namePrefix);
    	else if ( first instanceof Serializable )
    	{
    	    // The name is written before each listener so a reader can pair them; non-serializable
    	    // listeners are skipped entirely.
    	    NdDotNETLib.writeObjectHelper(s, namePrefix);
    	    NdDotNETLib.writeObjectHelper(s, first);
    	}

    	if ( second instanceof CompositeListener )
    	    ((CompositeListener) second).writeListeners(s, namePrefix);
    	else if ( second instanceof Serializable )
    	{
    	    NdDotNETLib.writeObjectHelper(s, namePrefix);
    	    NdDotNETLib.writeObjectHelper(s, second);
    	}
    }

    /**
     * Internal function supporting serialization.
     * @param s Object output stream.
     * @param name Name under which the listener is stored.
     * @param l Object to store.
     * @exception IOException Error writing stream.
     */
    protected static void writeListener(final ObjectOutputStream s,
                                        final String              name,
                                        final EventListener       l)
        				    throws IOException
    {
    	// An absent listener writes nothing, leaving no pair in the stream.
    	if ( l == null )
    	    return;

    	if ( l instanceof CompositeListener )
    	    ((CompositeListener) l).writeListeners(s, name);
    	else if ( l instanceof Serializable )
    	{
    	    NdDotNETLib.writeObjectHelper(s, name);
    	    NdDotNETLib.writeObjectHelper(s, l);
    	}
    }
}
