package com.quarilix.objects.java;

/**
 * Event fired when all items of an <code>ND collection</code> are removed.
 */
public class NdCollectionItemListClearedEvent extends NdCollectionItemListModifiedEvent {
    /**
     * The new count is always 0; oldCount is the item count before clearing.
     */
    public NdCollectionItemListClearedEvent(Object source, int oldCount) {
        super(source, oldCount, 0);
    }
}
