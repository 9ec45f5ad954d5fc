package com.quarilix.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An array backed list, much like <code>java.util.ArrayList</code>, except
 * that it does not implement the standard Collection interfaces, but rather
 * replicates their functionality.  Most of the javadoc documentation has
 * been omitted since it is the same as for <code>java.util.ArrayList</code>.
 * The methods are not synchronized.
 */
public final class NdArrayList implements Cloneable, Serializable {

// variables

/**
 * The array buffer into which the components of the NdArrayList are stored.
 */
private transient Object [] elementData;

/**
 * The number of valid components in this NdArrayList object.
 */
private int size;

// transient variables

/**
 * The number of times this NdArrayList has been
 * <i>structurally modified</i>.  Structural modifications are those that
 * change the size of the list, or otherwise perturb it in such a fashion
 * that iterations in progress may yield incorrect results.
 */
protected transient int modCount = 0;

/**
 * Constructs an empty list with the given initial capacity.
 *
 * @param   initialCapacity   the initial capacity of the list.
 * @exception IllegalArgumentException if the specified initial capacity
 *            is negative
 */
public NdArrayList (int initialCapacity) {
	super ();
	if (initialCapacity < 0) {
		throw new IllegalArgumentException ("Illegal Capacity: "+initialCapacity);
	}
	elementData = new Object[initialCapacity];
}

/**
 * Default constructor.
 */
public NdArrayList () {
	this (10);
}

/**
 * Trims the capacity of this <tt>NdArrayList</tt> instance to be the
 * list's current size.  An application can use this operation to minimize
 * the storage of an <tt>NdArrayList</tt> instance.
 */
public void trimToSize() {
	// Counted as a structural change even when the buffer already fits, matching ensureCapacity.
	modCount++;
	int oldCapacity = elementData.length;
	if (size < oldCapacity) {
	Object oldData[] = elementData;
	// After trimming, capacity equals size, so the next add always reallocates.
	elementData = new Object[size];
	System.arraycopy(oldData, 0, elementData, 0, size);
	}
}

/**
 * Increases the capacity of this <tt>NdArrayList</tt> instance, if
 * necessary, to ensure  that it can hold at least the number of elements
 * specified by the minimum capacity argument. 
 *
 * @param   minCapacity   the desired minimum capacity.
 */
public void ensureCapacity(int minCapacity) {
	// modCount goes up even when no growth happens, so every add counts as a structural change
	// through this call.
	modCount++;
	int oldCapacity = elementData.length;
	if (minCapacity > oldCapacity) {
	Object oldData[] = elementData;
	// Growth is about one and a half times plus one, so a full list of 10 grows to 16 and one of 0
	// grows to 1; if that is still short of minCapacity, minCapacity is used as is.
	int newCapacity = (oldCapacity * 3)/2 + 1;
    if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
    }
	elementData = new Object[newCapacity];
	// Only the first size slots are copied; slots past size are left null in the new buffer.
	System.arraycopy(oldData, 0, elementData, 0, size);
	}
}

/*
 *
 * ================================= *
 * Start of replicated Vector methods. 
 * ================================= *
 *
 */

/**
 * Returns the number of components in this list.
 *
 * @return  the number of components in this list.
 */
public int size() {return size;}

/**
 * Tests if this list has no components.
 *
 * @return  <tt>true</tt> if and only if this list has no components, that is,
 *          its size is zero; <tt>false</tt> otherwise.
 */
public boolean isEmpty() {return size == 0;}

/**
 * Tests if the specified object is a component in this list.
 *
 * @param   elem   an object.
 * @return  <tt>true</tt> if and only if the specified object is the same as a
 *          component in this list, as determined by the <tt>equals</tt>
 *          method; <tt>false</tt> otherwise.
 */
public boolean contains(Object elem) {return indexOf(elem) >= 0;}

/**
 * Searches for the first occurence of <code>elem</code>.
 *
 * @param   elem   an object.
 * @return  the index of the first occurrence of the argument in this
 *          list; returns <tt>-1</tt> if the object is not found.
 */
public int indexOf(Object elem) {
	if (elem == null) {
	for (int i = 0; i < size; i++) if (elementData[i] == null) return i;
	} else {
	for (int i = 0; i < size; i++) if (elem.equals(elementData[i])) return i;
	}
	return -1;
}

/**
 * Returns the index of the last occurrence of the specified object in
 * this list.
 *
 * @param elem   the desired component.
 * @return  the index of the last occurrence of the specified object in
 *          this list; returns -1 if the object is not found.
 */
public int lastIndexOf(Object elem) {
	if (elem == null) {
	for (int i = size-1; i >= 0; i--) if (elementData[i] == null) return i;
	} else {
	for (int i = size-1; i >= 0; i--) if (elem.equals(elementData[i])) return i;
	}
	return -1;
}

/**
 * Returns a clone of this list.  The elements of the NdArrayList are not
 * themselves cloned.
 *
 * @return  a clone of this list.
 */
public Object clone() {
	try { 
	NdArrayList v = (NdArrayList)super.clone();
	// The clone gets its own buffer sized to exactly size, so later adds or removes on one list do
	// not show in the other; the elements themselves are shared.
	v.elementData = new Object[size];
	System.arraycopy(elementData, 0, v.elementData, 0, size);
	// A clone starts with a fresh modification count rather than inheriting the source's.
	v.modCount = 0;
	return v;
	} catch (CloneNotSupportedException e) { 
	// this shouldn't happen, since we are Cloneable
	throw new InternalError();
	}
}

/**
 * Copies the components of this list into the specified array.
 * The item at index <code>k</code> in this list is copied into component
 * <code>k</code> of <code>anArray</code>.
 *
 * @param   anArray   the array into which the components get copied.
 * @exception ArrayStoreException if the contents of this
 *		NdArrayList cannot be cast to the runtime type of the
 *		<code>anArray</code> argument.
 */
public void copyInto(Object anArray[]) {
	// Throws if anArray is shorter than size; slots past size in anArray are left untouched.
	System.arraycopy(elementData, 0, anArray, 0, size);
}

/**
 * Returns an array containing all of the elements in this <tt>NdArrayList</tt>
 * in the correct order. 
 */
public Object[] toArray() {
	Object anArray[] = new Object[size];
	System.arraycopy(elementData, 0, anArray, 0, size);
	return anArray;
}

/**
 * Returns an array containing all of the elements in this <tt>NdArrayList</tt>
 * in the correct order; the runtime type of the returned array is that of the
 * specified array. 
 *
 * @param   anArray   the array into which the members of the list are to be
 *             stored, if it is big enough; otherwise, a new array
 *             of the same runtime type is allocated for this purpose.
 * @return   an array containing all of the elements in this
 *             <tt>NdArrayList</tt> in the correct order.
 * @exception ArrayStoreException  if the runtime type of the specified
 *       array is not a supertype of the runtime type of every element
 *       in this <tt>NdArrayList</tt>.
 * @exception NullPointerException if the specified array is
 *	     <tt>null</tt>.
 */
public Object[] toArray(Object anArray[]) {
	Object a[] = anArray;
	// A big enough array is filled in place; otherwise a new one of the same component type is
	// made, exactly size long.
	if (a.length < size) {
	a = (Object[])Array.newInstance(
					anArray.getClass().getComponentType(), size);
	}
	System.arraycopy(elementData, 0, a, 0, size);
	// Writing null just past the last element lets a caller holding a larger array find where the
	// list ends.
	if (a.length > size)
	a[size] = null;
	return a;
}

/**
 * Returns the component at the specified index.
 *
 * @param      index   an index into this list.
 * @return     the component at the specified index.
 * @exception  IndexOutOfBoundsException  <code>index</code> is negative or not less than the current size of this
 *               <tt>NdArrayList</tt> object.
 */
public Object get(int index) {
	checkIndex (index);
	return elementData[index];
}

/**
 * Returns the component at the specified index.
 *
 * @param      index   an index into this list.
 * @return     the component at the specified index.
 * @exception  IndexOutOfBoundsException  <code>index</code> is negative or not less than the current size of this
 *               <tt>NdArrayList</tt> object.
 */
public Object elementAt(int index) {
	checkIndex (index);
	return elementData[index];
}

/**
 * Returns the first component of the list, i.e., the item at index
 * <tt>0</tt>.
 *
 * @return     the first component of the list.
 * @exception  NoSuchElementException    if this list has no components.
 */
public Object firstElement() {
	if (size == 0) {throw new NoSuchElementException();}
	return elementData[0];
}

/**
 * Returns the last component of the list, i.e., the item at index
 * <tt>size() - 1</tt>.
 *
 * @return  the last component of the list, i.e., the item at index <tt>size() - 1</tt>.
 * @exception  NoSuchElementException    if this list is empty.
 */
public Object lastElement() {
	if (size == 0) {throw new NoSuchElementException();}
	return elementData[size - 1];
}

/**
 * Replaces the component at the specified index of this <tt>NdArrayList</tt>
 * with the specified <code>anObject</code>. 
 *
 * @param      index   the index of the component to be replaced.
 * @param      anObject   the replacement object.
 * @return     the component previously at position <code>index</code>.
 * @exception  IndexOutOfBoundsException  <code>index</code> is negative or not less than the current size of this
 *               <tt>NdArrayList</tt> object.
 */
public Object set(int index, Object anObject) {
	checkIndex (index);
	Object oldValue = elementData[index];
	// set is not counted as a structural change, so modCount stays the same.
	elementData[index] = anObject;
	return oldValue;
}

/**
 * Inserts the specified component into this list at the specified index.
 * Each component previously at that position or any higher position is
 * shifted up one position.
 *
 * @param   anObject   the component to be inserted.
 * @param   index   the position where the component is to be inserted.
 * @exception  IndexOutOfBoundsException  <code>index</code> is negative or greater than the current size of this
 *               <tt>NdArrayList</tt> object.
 */
public void insertElementAt(Object anObject, int index) {
	add (index, anObject);
}

/**
 * Sets the component at the specified <code>index</code> of the list to
 * the specified object. The previous component at that position is
 * discarded.
 * <p>
 * The index must be a value greater than or equal to <code>0</code>
 * and less the current size of the list.
 *
 * @param   anObject    what the component is to be set to.
 * @param   index   the specified index.
 * @exception IndexOutOfBoundsException if the specified index
 *            is invalid.
 */
public void setElementAt(Object anObject, int index) {
	checkIndex (index);
	// Like set, this replaces in place without touching modCount.
	elementData[index] = anObject;
}

/**
 * Appends the specified element to the end of this list. 
 *
 * @param anObject element to be appended to this list.
 * @return <code>true</code> (as per the general contract of Collection.add).
 */
public boolean add(Object anObject) {
	ensureCapacity(size + 1);  // Increments modCount!!
	elementData[size++] = anObject;
	return true;
}

/**
 * Adds the specified component to the end of this list,
 * increasing its size by one.
 *
 * @param   anObject   the component to be added.
 */
public void addElement(Object anObject) {
	ensureCapacity(size + 1);  // Increments modCount!!
	elementData[size++] = anObject;
}

/**
 * Inserts the specified element at the specified position in this list.
 * Shifts the element currently at that position (if any) and any
 * subsequent elements to the right (adds one to their indices).
 *
 * @param element element to be inserted.
 * @param index index at which the specified element is to be inserted.
 * @exception IndexOutOfBoundsException index is out
 * 		of range.
 */
public void add(int index, Object element) {
	// index may equal size, which appends at the end; only values past size or below zero are
	// rejected.
	if (index > size || index < 0)
	throw new IndexOutOfBoundsException(
		"Index: "+index+", Size: "+size);

	ensureCapacity(size+1);  // Increments modCount!!
	// Shifts the tail up one slot before writing; when index equals size the length is zero and
	// nothing moves.
	System.arraycopy(elementData, index, elementData, index + 1, size - index);
	elementData[index] = element;
	size++;
}

/**
 * Removes the first occurrence of the specified element in this list.
 * More formally, removes the element with the lowest index i such that
 * <code>(o==null ? get(i)==null : o.equals(get(i)))</code>.
 *
 * @param o element to be removed from this list.
 * @return the element that was removed from the list.
 * @exception IndexOutOfBoundsException if the list does not contain
 *            the element.
 */
public Object remove(Object o) {
	// When o is absent indexOf gives -1, so remove(int) throws IndexOutOfBoundsException rather
	// than returning null.
	return remove(indexOf(o));
}

/**
 * Removes the first (lowest-indexed) occurrence of the argument
 * from this List. The occurrence is found by searching forwards
 * from <code>index 0</code> of the List, comparing element(s) using 
 * the <code>equals</code> method,  if necessary.  If the object is 
 * found in this List, the List element at that position is removed.
 * <p>
 * If the object is found, this method returns <code>true</code>;
 * otherwise, it returns <code>false</code>. 
 *
 *
 * @param obj   the component to be removed.
 * @return      <code>true</code> if the obj is a component in this List;
 *              <code>false</code> otherwise.
 */
public boolean removeElement(Object obj) {
	int i = indexOf(obj);
	// Removes only the first match; later duplicates stay.
	if (i != -1) {remove(i); return true;}
	return false;
}

/**
 * Removes the element at the specified position in this list.
 * shifts any subsequent elements to the left (subtracts one from their
 * indices).  Returns the element that was removed from the list.
 *
 *
 * @exception IndexOutOfBoundsException index out of
 *                                           range (index &lt; 0 || index &gt;= size()).
 * @param index the index of the element to removed.
 * @return element that was removed.
 */
public Object remove(int index) {
	checkIndex (index);
	modCount++;
	Object oldValue = elementData[index];

	// For the last element numMoved is 0 and no copy is needed.
	int numMoved = size - index - 1;
	if (numMoved > 0)
	System.arraycopy(elementData, index+1, elementData, index, numMoved);
	// Clearing the vacated slot drops the list's reference to the removed object.
	elementData[--size] = null; // Let gc do its work

	return oldValue;
}

/**
 * Deletes the component at the specified <code>index</code>. Each
 * component in this list with an index greater or equal to the
 * specified <code>index</code> is shifted downward to have an index
 * one smaller than the value it had previously.
 * <p>
 * The index must be a value greater than or equal to <code>0</code>
 * and less the current size of the list.
 *
 * @param      index   the index of the object to remove.
 * @exception IndexOutOfBoundsException if the specified index
 *            is invalid.
 */
public void removeElementAt(int index) {
	remove (index);
}

/**
 * Removes all of the elements from this NdArrayList.  The NdArrayList will
 * be empty after this call returns (unless it throws an exception).
 */
public void clear() {
	modCount++;
	// Only the first size slots can hold references, so the rest need no clearing; capacity is
	// kept.
	for (int i = 0; i < size; i++)
	elementData[i] = null;
	size = 0;
}

/**
 * Returns an enumeration of the components of this list.
 *
 * @return  an enumeration of the components of this list.
 * @see     java.util.Enumeration
 */
public Enumeration elements() {
	// The enumerator keeps the current buffer and size; later changes to this list are not
	// reflected in a consistent way, and modCount is not checked.
	return new ElementEnumerator(elementData, size);
}

/**
 * Remove all elements between the <code>fromIndex</code> and <code>toIndex</code> elements,
 * exclusive.
 */
protected void removeRange(int fromIndex, int toIndex) {
	modCount++;
	// Bounds are not checked here; callers must pass 0 <= fromIndex <= toIndex <= size.
	int numMoved = size - toIndex;
	System.arraycopy(elementData, toIndex, elementData, fromIndex,
			 numMoved);

	// Let gc do its work
	int newSize = size - (toIndex-fromIndex);
	// Nulls the now unused tail slots one by one down to the new size.
	while (size != newSize)
	elementData[--size] = null;
}

/**
 * Check if the given index is in range.  If not, throw an appropriate
 * runtime exception.
 */        
private void checkIndex(int index) {
	// Checks against size, not capacity, so slots that exist in the buffer but are past size are
	// still rejected.
	if (index >= size || index < 0) {
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}
}

/**
 * Writes the NdArrayList, and all elements contained in the NdArrayList,
 * out to the specified stream.
 *
 * @serialData The default fields (including the list's size) are emitted
 *                 first, then the length of the array buffer,
 *                 followed by each element that it contains, in the
 *                 proper sequence.
 */
private synchronized void writeObject(ObjectOutputStream s)
	throws IOException {
	// Write out element count, and any hidden stuff
	s.defaultWriteObject();

	// Write out array length
	s.writeInt(elementData.length);

	// Write out all elements in the proper order.
	for (int i=0; i<size; i++)
	s.writeObject(elementData[i]);
}

/**
 * Reads the NdArrayList from a stream (that is, deserializes it).
 *
 * @serialData The default fields (including the list's size) are read
 *                 first, then the length of the array buffer,
 *                 followed by each element that it contains, in the
 *                 proper sequence.
 */
private synchronized void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException {
	// Read in element count, and any hidden stuff
	s.defaultReadObject();

	// Read in array length and allocate array
	int arrayLength = s.readInt();
	// The buffer is rebuilt with its saved capacity, not just size, since elementData is transient
	// and not written by default serialization.
	elementData = new Object[arrayLength];

	// Read in all elements in the proper order.
	for (int i=0; i<size; i++)
	elementData[i] = s.readObject();
}

/*
 *
 * ================================= *
 * End of replicated Vector methods. 
 * ================================= *
 *
 */

protected static final class ElementEnumerator implements Enumeration {
	/**
	 * count is fixed when the enumerator is made, so it never sees elements added afterwards.
	 */
	private int count;
	private Object[] items;
	private int cursor = 0;

	public ElementEnumerator (Object[] itemsToEnumerate, int countOfItems) {
		this.count = countOfItems;
		this.items = itemsToEnumerate;
	}

/**
 * Returns <code>true</code> if the enumeration contains more elements;
 * <code>false</code> otherwise.
 *
 * @return  <code>true</code> if the enumeration contains more elements;
 *          <code>false</code> otherwise.
 * @see     java.util.Enumeration#nextElement()
 */
	public boolean hasMoreElements () {
		return cursor < count;
	}

/**
 * Returns the next element of this enumeration if this enumeration
 * has at least one more element to provide.
 *
 * @return     the next element of this enumeration.
 * @exception  NoSuchElementException  if no more elements exist.
 * @see        java.util.Enumeration#hasMoreElements()
 */
	public Object nextElement () {
		if (cursor < count) {
			return (items[cursor++]);
		}
		throw new NoSuchElementException ("NdArrayList Enumeration");
	}
}

}
