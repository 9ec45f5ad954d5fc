/*
 * Adapts java.util.Stack to ObjectSequence, using the top of the stack as the end that peekFirst
 * reads and peekLast removes.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.ObjectSequence;

import java.util.Stack;

public
class ObjectStack
        implements ObjectSequence {

    private Stack stack;

    /**
     * Package-private, so only code in this package can create stacks.
     */
    ObjectStack() {
        stack = new Stack();
    }

    @Override
    public Object peekFirst() {
        return stack.peek();
    }

    // removes and returns the top item
    @Override
    public Object peekLast() {
        return stack.pop();
    }

    @Override
    public void addItem(Object item) {
        stack.push(item);
    }

    @Override
    public int size() {
        return stack.size();
    }

    @Override
    public Object getItem(int i) {
        // Index 0 is the first item pushed, not the top.
        return stack.elementAt(i);
    }

}
