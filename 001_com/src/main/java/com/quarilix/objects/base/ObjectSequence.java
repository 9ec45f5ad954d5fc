package com.quarilix.objects.base;

public interface ObjectSequence {

    public Object peekFirst();

    public Object peekLast();

    public void addItem(Object item);

    public int size();

    /**
     * Returns the item at the specified offset.
     */
    public Object getItem(final int i);

}
