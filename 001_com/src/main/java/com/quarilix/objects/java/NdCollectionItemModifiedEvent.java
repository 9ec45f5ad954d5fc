package com.quarilix.objects.java;

import java.beans.PropertyChangeEvent;

/**
 * Event fired when an item of an <code>ND collection</code> is modified.
 * It is a <code>"$value"</code> property change event that also carries the
 * index of the modified item.
 *
 * @see NdCollectionItemAddedEvent
 * @see NdCollectionItemRemovedEvent
 * @see NdCollectionItemListClearedEvent
 */
public class NdCollectionItemModifiedEvent extends PropertyChangeEvent {
    /**
     * Held apart from the PropertyChangeEvent values, because the property name is always "$value"
     * and carries no index.
     */
    private Object index;

    /**
     * Constructor.
     *
     * @param source The object on which the Event initially occurred.
     * @param itemIndex The index of the item modified.
     * @param oldValue The old value of the modified item.
     * @param newValue The new value of the modified item.
     */
    public NdCollectionItemModifiedEvent(Object source, Object itemIndex, Object oldValue, Object newValue) {
        // Every item modification uses the fixed property name "$value", so listeners filtering by
        // name see all item changes under that one name.
        super(source, "$value", oldValue, newValue);
        this.index = itemIndex;
    }

    /**
     * The index of the modified item.
     *
     * @return The index of the modified item.
     */
    public Object getIndex() {
        return index;
    }
}
