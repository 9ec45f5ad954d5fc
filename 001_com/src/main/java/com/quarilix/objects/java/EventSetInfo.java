/*
 * Pairs an event set descriptor with a kind code, set once by the package-private constructor and
 * then only read; clone gives a shallow copy that shares the descriptor.
 */
package com.quarilix.objects.java;

import java.beans.EventSetDescriptor;

public class EventSetInfo implements Cloneable {
    private int kind;
    private EventSetDescriptor eventSet;

    public static final int KIND_NONE = 0;
    public static final int KIND_LISTENER = 1;
    public static final int KIND_ADAPTER = 2;

    EventSetInfo(int kind, EventSetDescriptor eventSet) {
        this.kind = kind;
        this.eventSet = eventSet;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            // The class implements Cloneable, so this branch cannot be reached and the checked
            // exception is turned into an error.
            throw new InternalError(ex.toString());
        }
        return o;
    }
    public int getKind() {
        return kind;
    }
    public EventSetDescriptor getEventSet() {
        return eventSet;
    }
}
