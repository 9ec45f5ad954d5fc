package com.quarilix.util;

/**
 * Growable list of primitive int values.
 */
public class IntList implements Cloneable {
    ///////////////////////////////////////////////////////////////////////////
    // CONSTANTS                                                             //
    ///////////////////////////////////////////////////////////////////////////
    /** Initial capacity of the data array, also used as the growth step. */
    private static final int INITIAL_CAPACITY = 16;
    ///////////////////////////////////////////////////////////////////////////
    // FIELDS                                                                //
    ///////////////////////////////////////////////////////////////////////////
    /** Internal storage. */
    private int[] data = new int[INITIAL_CAPACITY];
    /** Internal array capacity. */
    private int capacity = INITIAL_CAPACITY;
    /** Internal size. */
    private int size = 0;
    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE                                                      //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Returns the element at the position.
     *
     * @param index The index to get
     * @return The element
     */
    public int get(
        final int index
        ) {
        // Only the array capacity is checked, so an index between size and capacity returns a
        // stale or zero value instead of throwing.
        return data[index];
    }//get
    
    /**
     * Returns the size of the list.
     *
     * @return Size of the list
     */
    public int getSize(
        ) {
        return size;
    }//getSize
    
    /**
     * Test if the internal array capacity is sufficient; expand if necessary.
     *
     * @param minCapacity Tested value
     */
    private void ensureCapacity(
        final int minCapacity
        ) {
        if (minCapacity <= capacity) return;
        // Grows in fixed steps of 16, e.g. a request for 40 from 16 gives 48, so repeated appends
        // cost linear copying per step.
        while (minCapacity > capacity) {
            capacity += INITIAL_CAPACITY;
        }
        int[] newData = new int[capacity];
        System.arraycopy(data, 0, newData, 0, size);
        data = newData;
    }//ensureCapacity
    
    /**
     * Adds an element to the list.
     *
     * @param element Value to add
     */
    public void add(
        final int element
        ) {
        ensureCapacity(size + 1);
        data[size] = element;
        size++;
    }//add
    
    /**
     * Inserts an element to the list before position specified.
     *
     * @param element Value to add
     * @param before The value to insert before (use <code>getSize()</code> to "append")
     */
    public void insert(
        final int element,
        final int before
        ) {
        ensureCapacity(size + 1);
        // Elements from before to size - 1 are shifted right by one to open the slot.
        for(int i = size; i > before; i--) {
            data[i] = data[i - 1];
        }
        data[before] = element;
        size++;
    }//insert
    
    /**
     * Sets the element at a position to a new value, growing the list if needed.
     *
     * @param element Value to set
     * @param at The position to set
     */
    public void set(
        final int element,
        final int at
        ) {
        // Setting past the end extends size; slots in between keep whatever the array holds, zero
        // for fresh storage.
        if (at >= size) {
            ensureCapacity(at + 1);
            size = at + 1;
        }
        ensureCapacity(at);
        data[at] = element;
    }//set
    
    /**
     * Finds the index of the element in the array.
     * @param find The value to find
     * @return The position of the found element (-1 if not found)
     */
    public int indexOf(
        final int find
        ) {
        for(int i = 0; i < size; i++) {
            if (find == data[i]) {
                return i;
            }
        }
        return -1;
    }//indexOf
    
    /**
     * Removes element at the specified position.
     * @param at The position of element to remove
     * @return The element removed
     */
    public int removeAt(
        final int at
        ) {
        if (at >= size) {
            throw new ArrayIndexOutOfBoundsException("Index=" + at + ", size=" + size);
        }//if
        int result = data[at];
        // Shifts the tail left; the old last slot is left with its value but lies beyond size.
        for(int i = at; i < size - 1; i++) {
            data[i] = data[i + 1];
        }//for
        size--;
        return result;
    }//removeAt
    ///////////////////////////////////////////////////////////////////////////
    // INTERFACE: Object => Cloneable                                        //
    ///////////////////////////////////////////////////////////////////////////
    public Object clone(
        ) {
        try {
            IntList result = (IntList)super.clone();
            // A fresh array is required because super.clone shares the data array with the
            // original.
            result.data = new int[this.capacity];
            System.arraycopy(data, 0, result.data, 0, size);
            return result;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }//clone
}//IntList
