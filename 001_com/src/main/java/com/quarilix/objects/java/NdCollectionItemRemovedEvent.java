package com.quarilix.objects.java;

/**
 * Event fired when an item is removed from an <code>ND collection</code>.
 * It carries the index from which the item was removed and the removed value.
 *
 * @see NdCollectionItemAddedEvent
 * @see NdCollectionItemModifiedEvent
 * @see NdCollectionItemListClearedEvent
 */
public class NdCollectionItemRemovedEvent extends
        NdCollectionItemListModifiedEvent {
    /**
     * Both values are kept as plain Objects, so the index need not be an integer.
     */
    private Object	removedIndex, removedItem;

    /**
     * Constructor.
     *
     * @param source The object on which the Event initially occurred.
     * @param countBeforeRemoval The number of items in the collection before the removal.
     * @param itemIndex The index at which the item was removed from the item list.
     * @param itemValue The value of the removed item.
     */
    public NdCollectionItemRemovedEvent(Object source, int countBeforeRemoval, Object itemIndex, Object itemValue) {
        // The removal passes counts in the opposite order to the addition event: a count of 5
        // before removal gives 5 and 4.
        super(source, countBeforeRemoval, countBeforeRemoval- 1);
        // Index and value are stored as given, with no range or null check.
        removedIndex = itemIndex;
        removedItem = itemValue;
    }

    /**
     * The index at which the item was removed from the item list.
     *
     * @return The index at which the item was removed from the item list.
     */
    public Object getRemovedIndex() {
        return removedIndex;
    }

    /**
     * The value of the removed item.
     *
     * @return The value of the removed item.
     */
    public Object getRemovedItem() {
        return removedItem;
    }
}
