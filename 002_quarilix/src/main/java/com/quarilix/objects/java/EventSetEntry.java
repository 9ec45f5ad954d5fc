package com.quarilix.objects.java;

import java.beans.EventSetDescriptor;

/**
 * This type represents one entry found by an event set lookup: an event set
 * descriptor together with the kind of the event set.
 */
public class EventSetEntry implements Cloneable
{
    //================================================================= Fields
    /**
     * The kind of the descriptor. The following are the possible values for the
     * <code>kind</code> field:
     * <p>
     * <ul>
     * <li><code>KIND_PROPERTY_CHANGE</code></li>
     * <li><code>KIND_NAMED</code></li>
     * <li><code>KIND_KEYED</code></li>
     * </ul>
     *
     */
    private int kind;

    /**
     * The wrapped event descriptor.
     */
    private EventSetDescriptor descriptor;

    /**
     * Constant for the standard property change or vetoable change event set.
     */
    public static final int KIND_PROPERTY_CHANGE = 0;

    /**
     * Constant for a named event set, built from add and remove methods that
     * take a property name.
     */
    public static final int KIND_NAMED = 1;

    /**
     * Constant for an event set found by its own name.
     */
    public static final int KIND_KEYED = 2;

    /**
     * Constructor.
     */
    EventSetEntry(int kind, EventSetDescriptor descriptor)
    {
        this.kind = kind;
        this.descriptor = descriptor;
    }

    /**
     * Make a duplicate of this object.
     *
     * @return 
     *   The clone.
     */
    public Object clone()
    {
        Object entry = null;
        try {
            // This is a shallow copy, so the clone shares the same EventSetDescriptor instance.
            entry = super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot occur because the class implements Cloneable; it is turned into an
            // unchecked error so that callers need not catch it.
            throw new InternalError(e.toString());
        }
        return (EventSetEntry) entry;
    }

    /**
     * Get the kind of event set.
     *
     * @return 
     *   The value of <code>kind</code>.
     */
    public int getKind()
    {
        return kind;
    }

    /**
     * Get the actual event set descriptor.
     *
     * @return 
     *   The value of <code>descriptor</code>.
     */
    public EventSetDescriptor getDescriptor()
    {
        return descriptor;
    }
}
