package com.quarilix.objects.java;

import java.beans.PropertyChangeEvent;

/**
 * Event fired when items are added to or removed from an <code>ND collection</code>.
 * It is a <code>"$value"</code> property change event that also carries the item
 * count before and after the change.
 *
 * @see NdCollectionItemAddedEvent
 * @see NdCollectionItemRemovedEvent
 * @see NdCollectionItemListClearedEvent
 */
public class NdCollectionItemListModifiedEvent extends PropertyChangeEvent {
    private int oldCount, newCount;

    public NdCollectionItemListModifiedEvent(Object source, int oldCount, int newCount) {
        // The old and new values are null; listeners read the item counts instead.
        super(source, "$value", null, null);
        this.oldCount = oldCount;
        this.newCount = newCount;
    }

    public int getOldCount() {
        return oldCount;
    }

    public int getNewCount() {
        return newCount;
    }
}
