package com.quarilix.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.NoSuchElementException;


public final class NdArrayList implements Cloneable, Serializable {
    
    // FIELDS
    /**
     * Buffer of elements
     */
    private transient Object[]	elements;

    /**
     * Number of elements stored in the buffer.
     */
    private int		count;
    
    /**
     * Write counter
     */
    protected transient int	modCount = 0;
    

    
    // CONSTRUCTORS
    /**
     * Creates a list with a specified capacity.
     *
     * @param   initialCapacity	the capacity of the newly created buffer.
     */
    public NdArrayList(int initialCapacity) {
	if (initialCapacity < 0)
  	    throw new IllegalArgumentException("Illegal Capacity: "+
  					       initialCapacity);
	this.elements = new Object[initialCapacity];
    }
    
    /**
     * Creates a list with a capacity of 10.
     */
    public NdArrayList() {
	this(10);
    }
    
    
    
    
    // METHODS
	// ACCESSORS
    /**
     * @see #size
     */
    public void trimToSize() {
	modCount++;
	int length = this.elements.length;
	if (this.count < length) {
	    Object elements[] = this.elements;
	    this.elements = new Object[count];
	    System.arraycopy(elements, 0, this.elements, 0, count);
	}
    }
    
    /**
     * @see #size
     * @see #trimToSize
     */
    public void ensureCapacity(int minCapacity) {
	modCount++;
	int length = this.elements.length;
	if (minCapacity > length) {
	    Object elements[] = this.elements;
	    // The buffer grows by about 1.5 times. For example, length 10 grows to 16. If that is
	    // still smaller than minCapacity, minCapacity is used instead.
	    int newCapacity = (length * 3)/2 + 1;
	    if (newCapacity < minCapacity)
		newCapacity = minCapacity;
	    this.elements = new Object[newCapacity];
	    System.arraycopy(elements, 0, this.elements, 0, count);
	}
    }
    
    
    /**
     * Returns the number of components in this list
     */
    public int size() {
	return this.count;
    }
    /**
     * Tests if this list has no components
     */
    public boolean isEmpty() {
	return this.count == 0;
    }
    public boolean contains(Object value){
	return indexOf(value) >= 0;
    }
    

    
    
    /**
     *Returns the index of the first occurrence of the specified
     *element in this list, or -1 if this list does not contain
     *the element.
     */
    public int indexOf(Object value) {
	if (value == null) {
	    for (int i = 0 ; i < count ; i++)
		if (this.elements[i] == null)
		    return i;
	} else {
	    for (int i = 0 ; i < count ; i++)
		if (value.equals(this.elements[i]))
		    return i;
	}
	return -1;
    }
    
    
    /**
     * Returns the index of the last occurrence of the specified
     * element, searching backwards from the end, or returns -1 if
     * the element is not found.
     */
    public int lastIndexOf(Object value) {
	if (value == null) {
	    for (int i = this.count-1 ; i >= 0 ; i--)
		if (this.elements[i] == null)
		    return i;
	} else {
	    for (int i = this.count-1 ; i >= 0 ; i--)
		if (value.equals(this.elements[i]))
		    return i;
	}
	return -1;
    }
    
    

    
    // MUTATORS
    /**
     * Returns a clone of this list
     */
        public Object clone() {
	
	try { 
	    NdArrayList v = (NdArrayList)super.clone();
	    // The clone gets a buffer trimmed to exactly count and its own array. The elements
	    // themselves are shared with the original.
	    v.elements = new Object[count];
	    System.arraycopy(elements, 0, v.elements, 0, count);
	    v.modCount = 0;
	    return v;
	} catch (CloneNotSupportedException e) { 
	    // this shouldn't happen, since we are Cloneable
	    throw new InternalError();
	}
    }
    
    
    /** Copies the components of this list into the array */
    public void copyInto(Object anArray[]) 
    {
	System.arraycopy(elements, 0, anArray, 0, count);
    } 
    
/* Returns an array containing all of the elements in this list
In the correct order.
*/	
	public Object[] toArray() {
		Object[] a = new Object[count];
		System.arraycopy(elements, 0, a, 0, count);
		return a;
	}


/*Returns an array the elements in this list in the correct order;
the runtime type of the returned array is that of the specified array.*/		
	public Object[] toArray(Object a[]) {
		// If a is large enough it is filled in place. Otherwise a new array is made with a's
		// runtime component type. A null written right after the last element marks where the list
		// ends.
		if (a.length < count)
	    	a = (Object[])Array.newInstance(
						a.getClass().getComponentType(), count);
		System.arraycopy(elements, 0, a, 0, count);
		if (a.length > count)
			a[count] = null;
		return a;
	}
    
	
    /**
     * Returns the element at the specified position in this list.
     *
     * @param      index   index of element to return.
     * @return     object at the specified index.
     * @exception  IndexOutOfBoundsException  index is out of range
     *	      (index < 0 || index >= size()).
     */
    public Object get(int index) {
	checkIndex(index);
	return this.elements[index];
    }
    
    public Object elementAt(int index) {
	checkIndex(index);
	return this.elements[index];
	}
    
    
    /**
     * Returns the first component (the item at index 0) of this
     * list.
     *
     * @return     the first component of this list.
     * @exception  NoSuchElementException  if this list has no components.
     */
    public Object firstElement() {
	if (this.count == 0) {
	    throw new NoSuchElementException();
	}
	return this.elements[0];
    }
    
    
    
    /**
     * Returns the last component of the list.
     *
     * @return  the last component of the list, i.e., the component at index
     * <code>size()&nbsp;-1</code>.
     * @exception  NoSuchElementException  if this list is empty.
     */
    public Object lastElement() {
	if (this.count == 0) {
	    throw new NoSuchElementException();
	}
	return this.elements[this.count - 1];
    }
    
    
    
    /**
     * Replaces the object at the position index in this List
     * by element.
     * Returns the object previously at the specified index.
     */
    public Object set(int index, Object element) {
	checkIndex(index);
	Object oldValue = this.elements[index];
	this.elements[index] = element;
	return oldValue;
    }
    
    
    
    /**
     * Inserts the specified element in this List at position index.
     * 	The element previously at that position and any subsequent
     * 	elements are shifted up one position
     */
		public void insertElementAt(Object element, int index) {
		add(index, element);
	}

	
    
    /**
     * Sets the component at the specified index of 
     * this list to be the specified object.
     *
     * @param      element what the component is to be set to.
     * @param      index   the specified index.
     * @exception  IndexOutOfBoundsException  index is out of range
     *	   (index < 0 || index >= size()).
     */
	public void setElementAt(Object element, int index) {
	checkIndex(index);
	this.elements[index] = element;
	}
    
    
    // add to end of list
    public boolean add(Object element) {
	// ensureCapacity increments modCount, so every add counts as a structural change.
	ensureCapacity(count + 1);
	this.elements[count++] = element;
	return true;
    }
    
    
    /*
     * Adds the specified component to the end of this list.
     * This is a synonym for the add method.
     */
    public void addElement(Object element) {
	ensureCapacity(count + 1);
	this.elements[count++] = element;
    }
    
    /**
     * Inserts the specified element at the specified position in this
     * List.
     *
     * @param element   element to be inserted.
     * @param index     position where to insert the new element.
     * @exception  IndexOutOfBoundsException  index is out of range
     *		   (index < 0 || index > size()).
     */
    public void add(int index, Object element) {
	if (index > this.count || index < 0) {
	    throw new IndexOutOfBoundsException(
						"Index: " + index + ", Size: " + this.count);
	}
	
	ensureCapacity(this.count + 1);
	// The shift runs within one array. System.arraycopy copies overlapping ranges as if through a
	// temporary copy.
	System.arraycopy(this.elements, index, this.elements, index + 1, this.count - index);
	this.elements[index] = element;
	count++;
    }
    
    
    /**
     * Removes the first occurrence in the list
     */
    public Object remove(Object value) {
	// When value is missing, indexOf returns -1 and checkIndex throws IndexOutOfBoundsException.
	// removeElement returns false in that case instead.
	return remove(indexOf(value));
    }

    public boolean removeElement(Object value) {
	boolean isChange;
	int index = indexOf(value);
	if (index != -1) {
	    remove(index);
	    isChange = true;
	} else {
	    isChange = false;
	}
	return isChange;
    }
    
    
    /**
     * Removes the element at the specified index from this list
     *
     * @param index  the index of the object to remove
     * @return   the previous value at the specified index
     */
    public Object remove(int index) {
	checkIndex(index);
	modCount++;
	Object oldValue = this.elements[index];
	
	int numMoved = this.count - index - 1;
	if (numMoved > 0) {
	    System.arraycopy(this.elements, index + 1, this.elements, index, numMoved);
	}
	// to let gc do its work
	this.elements[--this.count] = null;
	
	return oldValue;
    }
	
    public void removeElementAt(int index) {
	remove(index);
	}
    
    
    /**
     * Removes all of the elements from this list
     */
    public void clear() {
	modCount++;
	// to let gc do its work
	for (int i = 0; i < this.count; i++) {
	    this.elements[i] = null;
	}
	
	this.count = 0;
    }
    
    
    
    //	 RANGE ACCESSORS
    //		No List.Iterator or Collection implementation
    
    /**
     * Returns an Enumeration of the components of this list.
     *
     * @return  an Enumeration of the components of this list.
     * @see     ArrayEnumeration
     */
	public Enumeration elements(){
	// The enumeration holds the current buffer. If the list later grows, the enumeration keeps
	// reading the old array up to the count it started with.
	return new ArrayEnumeration(elements, count);
	}
        
    /**
     * Removes the elements from fromIndex (inclusive) to toIndex (exclusive)
     *
     * @param fromIndex  the index of the first object to remove
     * @param toIndex    the index after the last object to remove
     */
    protected void removeRange(int fromIndex, int toIndex) {
	modCount++;
	// fromIndex and toIndex are not checked. The caller must ensure 0 <= fromIndex <= toIndex <=
	// count.
	int numMoved = this.count - toIndex;
	System.arraycopy(this.elements, toIndex, this.elements, fromIndex, numMoved);
	
	// Let gc do its work
	int newCount = this.count - (toIndex - fromIndex);
	while (this.count != newCount) {
	    this.elements[--this.count] = null;
	}
    }
    
    
    /**
     * Verifies that the index is within the bounds
     *
     * @param   index
     * @throws	IndexOutOfBoundsException
     */
    private void checkIndex(int index) {
	if (index >= this.count || index < 0) {
	    throw new IndexOutOfBoundsException(
						"Index: " + index + ", Size: " + this.count);
	}
    }
    
    
    /**
     * Serializabilize
     * @param s  the output stream
     * @throws IOException
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
	// Only count is written by default, because elements is transient. The capacity is written
	// next, followed by the used elements in order.
	s.defaultWriteObject();
	
	// Write the buffer capacity
	s.writeInt(this.elements.length);
	
	// Write all of the elements as the are in use
	for (int i=0; i<this.count; i++) {
	    s.writeObject(this.elements[i]);
	}
    }
    
    
    /**
     * Unserializabilize
     * @param s  the input stream
     * @throws IOException, ClassNotFoundException
     */
    private synchronized void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException{
	s.defaultReadObject();
	// The order of reads must match writeObject exactly: capacity first, then count elements, with
	// count already restored by defaultReadObject.
	this.elements = new Object[s.readInt()];
	for (int i=0; i<this.count; i++) {
	    this.elements[i] = s.readObject();
	}
    }
    
    protected static final class ArrayEnumeration implements Enumeration {
	private Object[] items;
	private int cursor;
	private int end;
	
	public ArrayEnumeration(Object[] items, int end) {
	    this.cursor = 0;
	    this.end = end;
	    this.items = items;
	}
	
	public boolean hasMoreElements() {
	    // end is fixed when the enumeration is created, so elements added later are not seen and
	    // removals can expose stale slots.
	    return this.cursor < this.end;
	}
	
	public Object nextElement() {
	    if (this.cursor < this.end) {
		return this.items[this.cursor++];
	    } else {
		throw new NoSuchElementException("NdArrayList Enumeration");
	    }
	}
    }
    
    
}
