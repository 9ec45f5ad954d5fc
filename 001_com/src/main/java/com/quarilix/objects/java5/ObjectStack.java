/*
 * Last-in-first-out stack over an ArrayList: peekFirst reads the top item, peekLast reads and
 * removes it, and addItem pushes.
 */
package com.quarilix.objects.java5;

import com.quarilix.objects.base.ObjectSequence;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * Simple stack backed by an ArrayList; the top is the last element.
 */
public class ObjectStack implements ObjectSequence {

    ObjectStack() {
    }

    @Override
    public Object peekFirst() {
        int size = size();
        if (size == 0) {
            throw new EmptyStackException();
        }
        return getItem(size - 1);
    }

    @Override
    public Object peekLast() {
        // Calling peekFirst first makes an empty stack throw EmptyStackException before any
        // removal is attempted.
        Object item = peekFirst();
        items.remove(size() - 1);
        return item;
    }

    @Override
    public void addItem(Object item) {
        items.add(item);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Index 0 is the bottom of the stack and size() - 1 is the top.
        return items.get(index);
    }

    private ArrayList items = new ArrayList();
}
