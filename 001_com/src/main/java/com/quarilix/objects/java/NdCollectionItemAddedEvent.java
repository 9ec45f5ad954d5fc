package com.quarilix.objects.java;

/**
 * Event fired when an item is added to an <code>ND collection</code>.
 * It carries the index at which the item was added and the added value.
 *
 * @see NdCollectionItemRemovedEvent
 * @see NdCollectionItemModifiedEvent
 * @see NdCollectionItemListClearedEvent
 */
public class NdCollectionItemAddedEvent extends
        NdCollectionItemListModifiedEvent {
    /**
     * Both values are kept as plain Objects, so the index need not be an integer.
     */
    private Object	addedIndex, addedItem;

    /**
     * Constructor.
     *
     * @param source The object on which the Event initially occurred.
     * @param countBeforeAddition The item count; the list-modified event receives it minus one and as is.
     * @param itemIndex The index at which the item was added to the item list.
     * @param itemValue The value of the added item.
     */
    public NdCollectionItemAddedEvent(Object source, int countBeforeAddition, Object itemIndex, Object itemValue) {
        // The list-modified event receives countBeforeAddition minus one as its first count and
        // countBeforeAddition as its second, so a value of 5 gives 4 and 5.
        super(source, countBeforeAddition- 1, countBeforeAddition);
        // Index and value are stored as given, with no range or null check.
        addedIndex = itemIndex;
        addedItem = itemValue;
    }

    /**
     * The index at which the item was added to the item list.
     *
     * @return The index at which the item was added to the item list
     */
    public Object getAddedIndex() {
        // The value may be null if the caller passed null.
        return addedIndex;
    }

    /**
     * The value of the added item.
     *
     * @return The added item value.
     */
    public Object getAddedItem() {
        return addedItem;
    }
}
