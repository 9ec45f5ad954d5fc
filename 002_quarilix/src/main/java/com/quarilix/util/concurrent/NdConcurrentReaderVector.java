package com.quarilix.util.concurrent;

import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Writers hold the object lock. Readers take one snapshot through array() and bound it with
 * getElementCount, which stops at the first null. A null stored inside the valid range therefore
 * makes those readers see a shorter vector.
 */
public class NdConcurrentReaderVector implements Cloneable, NdSerializable {

    /**
     * The backing array. Structural changes that move elements build a new array
     * and then assign it here, so a reader that fetched the array once through
     * {@link #array()} keeps working on a stable snapshot.
     */
    protected Object[] _elementData;

    /**
     * The number of valid components. Unsynchronized readers use it only as a hint
     * that is checked against the array by {@link #getElementCount(Object[], int)}.
     *
     * @serial
     */
    protected int elementCount;

    /**
     * The amount by which the capacity of the Vector is incremented when its size
     * becomes greater than its capacity. If this is zero, the capacity of the vector
     * is doubled each time it needs to grow.
     *
     * @serial
     */
    protected int capacityIncrement;

    /**
     * Counts modifications of this vector.
     */
    protected transient int modCount = 0;

    static final long serialVersionUID = 5957066419583715215L;

    /**
     * This constructor leaves every field unset, and readObject fills them afterwards.
     */
    public NdConcurrentReaderVector( NdObjectReader reader ) {
    }

    public void readObject( NdObjectReader reader )
            throws IOException, NdSerializationException {
        // Fields are read in exactly the order writeObject writes them, and the two methods must
        // change together.
        elementCount = reader.getIntVal();
        capacityIncrement = reader.getIntVal();
        _elementData = (Object[]) reader.getArray();
        reader.getEnd();
    }

    public void writeObject( NdObjectWriter writer )
            throws IOException, NdSerializationException {
        writer.putIntVal( elementCount );
        writer.putIntVal( capacityIncrement );
        writer.putArray( _elementData );
        writer.putEnd();
    }

    /**
     * Returns the current backing array, read under the lock.
     * <p/>
     * The returned array may be longer than the number of valid elements; callers
     * bound it with {@link #getElementCount(Object[], int)}.
     *
     * @return Object[]
     */

    protected final synchronized Object[] array() {
        // Reading the field under the lock makes the array most recently assigned by a writer
        // visible to the calling thread.
        return _elementData;
    }

    /**
     * Constructs an empty vector with the specified initial capacity and capacity
     * increment.
     *
     * @param capacity initial capacity of the vector
     * @param capacityIncrement amount by which the capacity grows
     */
    public NdConcurrentReaderVector( int capacity, int capacityIncrement ) {
        if (capacity<0)
            throw new IllegalArgumentException( NdStrings.getString("IllegalCapacity") + capacity );
        this._elementData =new Object[capacity];
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * Constructs an empty vector with the specified initial capacity and with its
     * capacity increment equal to zero.
     *
     * @param capacity initial capacity of the vector
     */

    public NdConcurrentReaderVector( int capacity ) {
        this( capacity, 0 );
    }

    /**
     * Constructs an empty vector so that its internal data array has size 10 and its
     * standard capacity increment is zero.
     */
    public NdConcurrentReaderVector() {
        this( 10 );
    }

    /**
     * Copies the components of this vector into the specified array.
     *
     * @param anArray the array into which the components get copied
     */
    public void copyInto( Object anArray[] ) {
        // The array is fetched once so that the count and the copy both refer to the same
        // snapshot. anArray must hold at least that many slots.
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        System.arraycopy( tmp, 0, anArray, 0, count );
    }

    /**
     * Trims the capacity of this vector to be its current size.
     * <p/>
     * The current array is replaced with an array of just the size needed to
     * contain the current elements.
     */
    synchronized public void trimToSize() {
        // The trimmed copy replaces the field, and the old array is left unchanged for readers
        // that still hold it. When the vector is empty, the new length is 0.
        modCount++;
        int oldCapacity = _elementData.length;
        if (elementCount <oldCapacity) {
            Object oldData[] = _elementData;
            _elementData =new Object[elementCount];
            System.arraycopy( oldData, 0, _elementData, 0, elementCount );
        }
    }

    /**
     * Increases the capacity of this vector, if necessary, to ensure that it can hold
     * at least the number of components specified by the minimum capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */

    synchronized public void ensureCapacity( int minCapacity ) {
        modCount++;
        grow( minCapacity );
    }

    /**
     * Not thread-safe; callers must hold the lock.
     *
     * @param minCapacity int
     */
    private void grow( int minCapacity ) {
        int oldCapacity = _elementData.length;
        if (minCapacity >oldCapacity) {
            Object oldData[] = _elementData;
            // Example: capacity 10 with increment 0 becomes 20, and with increment 5 becomes 15. A
            // request for 25 overrides either result.
            int newCapacity = (capacityIncrement >0) ? (oldCapacity + capacityIncrement)
                              : (oldCapacity * 2);
            // This also covers a zero-length array, where doubling still yields 0.
            if (newCapacity <minCapacity) {
                newCapacity = minCapacity;
            }
            _elementData =new Object[newCapacity];
            // Only the valid elements are copied. All later slots stay null from the allocation,
            // which keeps the shape getElementCount expects.
            System.arraycopy( oldData, 0, _elementData, 0, elementCount );
        }
    }

    /**
     * Sets the size of this vector. If the new size is greater than the current size,
     * the difference is padded with nulls. If the current size is greater than the
     * new size, the excess elements are discarded.
     *
     * @param newSize the new size of this vector
     */
    synchronized public void setSize( int newSize ) {
        modCount++;
        if (newSize >elementCount) {
            grow( newSize );
        }
        else {
            // Shrinking clears slots in place on the current array, so readers holding it see
            // these nulls as the new end.
            for (int i = newSize; i <elementCount; ++i) {
                _elementData[i] = null;
            }
        }
        // The count changes only after the array has been grown or cleared.
        elementCount = newSize;
    }

    /**
     * Returns the current capacity of this vector.
     *
     * @return the current capacity of this vector
     */
    public int capacity() {
        // The capacity is the length of the current snapshot. It can differ from size() when read
        // without the lock.
        return array().length;
    }

    /**
     * Returns the number of components in this vector.
     *
     * @return the number of components in this vector
     */
    public int size() {
        // This is a plain unsynchronized read, so it can lag behind a concurrent writer.
        return elementCount;
    }

    /**
     * Tests if this vector has no components.
     *
     * @return <code>true</code> if and only if this vector has no components, that
     * is, its size is zero; <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return elementCount == 0;
    }

    /**
     * Returns an enumeration over a snapshot of the current elements. Later
     * modifications of this vector are not reflected in it.
     *
     * @return Enumeration
     */
    public Enumeration elements() {
        Object tmp[] = array();
        // The enumerator's limit is fixed here, so elements appended afterwards are never
        // enumerated.
        int count = getElementCount( tmp, elementCount );
        return new ElementEnumerator( tmp, count );
    }

    /**
     * Enumerates the first <code>limit</code> elements of an array snapshot.
     */

    protected final static class ElementEnumerator implements Enumeration {

        private Object[] array;
        private int cursor = 0;
        private int limit;

        public ElementEnumerator( Object[] array, int limit ) {
            this.limit = limit;
            this.array = array;
        }


        public boolean hasMoreElements() {
            return cursor < limit;
        }

        public Object nextElement() {
            if (cursor < limit) {
                return (array[cursor++]);
            }
            throw new NoSuchElementException( NdStrings.getString( "NdConcurrentReaderVectorEnumeration" ) );
        }
    }

    /**
     * Tests if the specified object is a component in this vector.
     *
     * @param elem an object.
     * @return <code>true</code> if and only if the specified object is the same as a
     * component in this vector, as determined by the <tt>equals</tt> method;
     * <code>false</code> otherwise.
     */
    public boolean contains( Object elem ) {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        return (0 <= indexOf( elem, tmp, 0, count ));
    }

    /**
     * Returns the index of the first occurrence of the specified object in this
     * vector.
     *
     * @param elem an object.
     * @return the index of the first occurrence of the argument in this vector: that
     * is, the smallest value <tt>k</tt> such that <tt>elem.equals(elementData[k])</tt>
     * is <tt>true</tt>; <tt>-1</tt> if the object is not found.
     */
    public int indexOf( Object elem ) {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        return indexOf( elem, tmp, 0, count );
    }

    /**
     * Returns the index of the first occurrence of the specified object in this
     * vector, searching forward from <code>index</code>.
     *
     * @param elem an object.
     * @param index index to start searching from (inclusive)
     * @return the index of the first occurrence of the argument at or after
     * <code>index</code>; <tt>-1</tt> if the object is not found.
     */
    public int indexOf( Object elem, int index ) {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        return indexOf( elem, tmp, index, count );
    }

    protected static int indexOf( Object elem, Object[] tmp,
                                  int index, int count ) {
        // A null is matched by identity, and anything else by elem.equals. A start index at or
        // past count returns -1, and a negative one fails on the array access.
        if (elem == null) {
            for (int i = index; i <count; ++i) {
                if (tmp[i] == null) {
                    return i;
                }
            }
        }
        else {
            for (int i = index; i <count; i++) {
                if (elem.equals( tmp[i] )) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last occurrence of the specified object in this
     * vector.
     *
     * @param elem the desired component.
     * @return the index of the last occurrence of the specified object in this
     * vector: that is, the largest value <tt>k</tt> such that
     * <tt>elem.equals(elementData[k])</tt> is <tt>true</tt>; <tt>-1</tt> if the
     * object is not found.
     */
    public int lastIndexOf( Object elem ) {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        // For an empty vector this passes -1, so neither loop runs and -1 is returned.
        return lastIndexOf( elem, tmp, count - 1, count );
    }

    /**
     * Returns the index of the last occurrence of the specified object in this
     * vector, searching backward from <code>index</code>.
     *
     * @param elem an object.
     * @param index index to start searching backward from (inclusive)
     * @return the index of the last occurrence of the argument at or before
     * <code>index</code>; <tt>-1</tt> if the object is not found.
     */
    public int lastIndexOf( Object elem, int index ) {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        return lastIndexOf( elem, tmp, index, count );
    }

    protected static int lastIndexOf( Object elem, Object[] tmp,
                                      int index, int count ) {
        // Only the upper bound is checked. A negative index skips both loops and returns -1.
        if (index >= count) {
            throw new IndexOutOfBoundsException( index+" >= "+count );
        }
        if (elem == null) {
            for (int i = index; i >= 0; i--) {
                if (tmp[i] == null) {
                    return i;
                }
            }
        }
        else {
            for (int i = index; i >= 0; i--) {
                if (elem.equals( tmp[i] )) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the component at the specified index.
     *
     * @param index an index into this vector.
     * @return object at specified index.
     * @exception ArrayIndexOutOfBoundsException if an invalid index was given.
     */
    synchronized public Object elementAt( int index ) {
        // Only the upper bound is tested explicitly. A negative index fails on the array access
        // and is rethrown with its own message.
        if (index >=elementCount) {
            throw new ArrayIndexOutOfBoundsException( index+" >= "+elementCount );
        }
        try {
            return _elementData[index];
        }
        catch (ArrayIndexOutOfBoundsException anExceptionObject) {
            throw new ArrayIndexOutOfBoundsException( index+" < 0" );
        }
    }

    /**
     * Returns the first component of this vector.
     *
     * @return the first component of this vector; throws a
     * <code>NoSuchElementException</code> if this vector has no components.
     */
    synchronized public Object firstElement() {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        return _elementData[0];
    }

    /**
     * Returns the last component of the vector.
     *
     * @return the last component of the vector, i.e., the component at index
     * <code>size()&nbsp;-&nbsp;1</code>.
     */
    synchronized public Object lastElement() {
        if (elementCount == 0) {
            throw new NoSuchElementException();
        }
        return _elementData[elementCount-1];
    }

    /**
     * Sets the component at the specified <code>index</code> of this vector to be the
     * specified object. The previous component at that position is discarded.
     * <p/>
     * The index must be a value greater than or equal to <code>0</code> and less than
     * the current size of the vector.
     *
     * @param obj what the component is to be set to
     * @param index the specified index
     */
    synchronized public void setElementAt( Object obj, int index ) {
        // The element is overwritten in place on the shared array, and modCount is not changed.
        if (index >=elementCount) {
            throw new ArrayIndexOutOfBoundsException( index+" >= "+elementCount );
        }
        _elementData[index] = obj;
    }

    /**
     * Deletes the component at the specified <code>index</code> of this vector. Each
     * component in this vector with an index greater or equal to the specified
     * <code>index</code> is shifted downward to have an index one smaller than the
     * value it had previously.
     * <p/>
     * The <code>index</code> must be a value greater than or equal to <code>0</code>
     * and less than the current size of the vector.
     *
     * @param index the index of the object to remove.
     */
    synchronized public void removeElementAt( int index ) {
        modCount++;
        if (index >= elementCount) {
            throw new ArrayIndexOutOfBoundsException( index+" >= "+elementCount );
        }
        else if (index <0) {
            throw new ArrayIndexOutOfBoundsException( index );
        }
        // j is the number of elements after index. Example: with 5 elements, removing index 1
        // gives j = 3, which are shifted into a new array. When the last element is removed, j is
        // 0, and the live array is only shortened by the null store below.
        int j = elementCount - index - 1;
        if (j >0) {
            Object[] newData = new Object[_elementData.length];
            System.arraycopy( _elementData, 0, newData, 0, index );
            System.arraycopy( _elementData, index+1, newData, index, j );
            _elementData = newData;
        }
        elementCount--;
        // Clearing the vacated slot keeps the array null after the last element, which
        // getElementCount depends on.
        _elementData[elementCount] = null; /* to let gc do its work */
    }

    /**
     * Inserts the specified object as a component in this vector at the specified
     * <code>index</code>. Each component in this vector with an index greater or
     * equal to the specified <code>index</code> is shifted upward to have an index
     * one greater than the value it had previously.
     * <p/>
     * The <code>index</code> must be a value greater than or equal to <code>0</code>
     * and less than or equal to the current size of the vector. (If the index is
     * equal to the current size of the vector, the new element is appended to the
     * Vector.)
     *
     * @param obj the component to insert
     * @param index where to insert the new component
     */
    synchronized public void insertElementAt( Object obj, int index ) {
        modCount++;
        if (index >elementCount) {
            throw new ArrayIndexOutOfBoundsException( index+" > "+elementCount );
        }
        // Growing first guarantees the new array is long enough for elementCount + 1.
        grow( elementCount + 1 );
        // The insert always builds a new array, so a snapshot held by a reader is never shifted
        // under it. Example: [a, b, c] with x inserted at 1 becomes [a, x, b, c].
        Object[] tmp = new Object[_elementData.length];
        System.arraycopy( _elementData, 0, tmp, 0, index );
        System.arraycopy( _elementData, index, tmp, index+1, elementCount-index );
        tmp[index] = obj;
        _elementData = tmp;
        elementCount++;
    }

    /**
     * Adds the specified component to the end of this vector, increasing its size by
     * one. The capacity of this vector is increased if its size becomes greater than
     * its capacity.
     *
     * @param obj the component to be added
     */
    synchronized public void addElement( Object obj ) {
        modCount++;
        // Appending writes into the live array without copying. A reader's snapshot then gains a
        // non-null slot just past its old end.
        grow( elementCount + 1 );
        _elementData[elementCount++] = obj;
    }

    /**
     * Removes the first occurrence of the argument from this vector. If the object is
     * found in this vector, each component in the vector with an index greater or
     * equal to the object's index is shifted downward to have an index one smaller
     * than the value it had previously.
     *
     * @param obj the component to be removed
     * @return <code>true</code> if the argument was a component of this vector;
     * <code>false</code> otherwise.
     */
    synchronized public boolean removeElement( Object obj ) {
        modCount++;
        // indexOf takes this object's lock again, which Java allows because the lock is reentrant.
        // Only the first equal element is removed.
        int i = indexOf( obj );
        if (i >= 0) {
            removeElementAt( i );
            return true;
        }
        return false;
    }

    /**
     * Removes all components from this vector and sets its size to zero.
     */
    synchronized public void removeAllElements() {
        /* Allow our _elementData array to be handled by the GC. */
        _elementData = new Object[elementCount];
        // A fresh array replaces the old one, so readers keep their old snapshot intact. The new
        // length equals the old size, not the old capacity.
        elementCount = 0;
    }

    /**
     * Returns a clone of this vector. The copy will contain a reference to a clone of
     * the internal data array, not a reference to the original internal data array of
     * this <tt>Vector</tt> object.
     *
     * @return a clone of this vector.
     */
    synchronized public Object clone() {
        try {
            NdConcurrentReaderVector v = (NdConcurrentReaderVector) super.clone();
            // The clone gets an array exactly as long as the current size, plus its own
            // modification count.
            v._elementData = new Object[elementCount];
            System.arraycopy( _elementData, 0, v._elementData, 0, elementCount );
            v.modCount = 0;
            return v;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Returns an array containing all of the elements in this vector in the correct
     * order.
     *
     * @return an array containing the elements of this vector
     */
    public Object[] toArray() {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        Object[] result = new Object[count];
        System.arraycopy( tmp, 0, result, 0, count );
        return result;
    }

    /**
     * Returns an array containing all of the elements in this vector in the correct
     * order; the runtime type of the returned array is that of the specified array.
     * <p/>
     * If the vector fits in the specified array, it is returned therein. Otherwise,
     * a new array is allocated with the runtime type of the specified array and the
     * size of this vector.
     * <p/>
     * If this vector fits in the specified array with room to spare (i.e., the array
     * has more elements than this vector), the element in the array immediately
     * following the end of the vector is set to <tt>null</tt>.
     *
     * @param anArray the array into which the elements of the vector are to be stored,
     * if it is big enough; otherwise, a new array of the same runtime type is
     * allocated
     * @return an array containing the elements of the vector
     * @throws ArrayStoreException the runtime type of anArray is not a supertype of
     * the runtime type of every element in this vector.
     */
    synchronized public Object[] toArray( Object anArray[] ) {
        Object[] tmp = array();
        int count = getElementCount( tmp, elementCount );
        // Example: for 3 elements, a 2-slot array is replaced by a new 3-slot array of the same
        // component type. For a 5-slot array, slot 3 is set to null.
        if (anArray.length < count) {
            anArray = (Object[]) Array.newInstance(
                    anArray.getClass().getComponentType(), count );
        }
        System.arraycopy( tmp, 0, anArray, 0, count );
        if (anArray.length > count) {
            anArray[count] = null;
        }
        return anArray;
    }

    final public String toString() {
        Object[] tmp = array();
        int max = getElementCount( tmp, elementCount ) - 1;

        StringBuffer retValue = new StringBuffer();
        Enumeration i = new ElementEnumerator( tmp, max + 1 );
        retValue.append( "[" );

        for (int j = 0; j <= max; ++j) {
            retValue.append( String.valueOf( i.nextElement() ) );
            if (j < max) {
                retValue.append( ", " );
            }
        }
        retValue.append( "]" );

        return retValue.toString();
    }

    /**
     * Determines the number of leading non-null elements in an array. The array is
     * expected to hold a run of non-null elements followed by a run of nulls, for
     * example [3, 4, 5, null, null]; for other arrays the result is undefined.
     * <p/>
     * The given count is checked first and returned if it matches the array;
     * otherwise a binary search finds the boundary.
     *
     * @param snapshot the array to inspect
     * @param maybeCount the expected count
     * @return the number of non-null elements, i.e. the index of the first null
     * element.
     */
    protected int getElementCount( Object[] snapshot, int maybeCount ) {
        // Counts the leading non-null slots of a snapshot array, trusting maybeCount only if the
        // array agrees with it. Example: for [a, b, c, null, null] and a count of 3, slot 2 is
        // non-null and slot 3 is null, so 3 is returned at once. With a stale count of 5, slot 4
        // is null, so the search below runs and still returns 3.
        int length = snapshot.length;
        if (length == 0) {
            return 0;
        }
        // A count larger than the array belongs to a different array than this snapshot, so only a
        // count within the length can take the fast path.
        if (maybeCount <= length) {
            if (maybeCount == 0) {
                if (snapshot[maybeCount] == null) {
                    return maybeCount;
                }
            }
            else
            if ((snapshot[maybeCount - 1] != null) &&
                (((maybeCount == length) ||
                  (snapshot[maybeCount] == null)))) {
                return maybeCount;
            }
        }
        // The search relies on the non-null-then-null shape: a null at mid means the boundary is
        // at or below mid, and a non-null at mid means it is above.
        int low = 0;
        int high = length - 1;
        while (true) {
            int mid = (low + high) / 2;
            int direction;
            if (snapshot[mid] == null) {
                if (mid == 0) {
                    return 0; // First element is empty
                }
                if (snapshot[mid - 1] != null) {
                    return mid; // mid-1 is the last non-empty element
                }
                direction = -1;
            }
            else {
                if (mid == length - 1) {
                    return length; // Last element is non-empty
                }
                if (snapshot[mid + 1] == null) {
                    return mid + 1; // mid+1 is the first empty element
                }
                direction = 1;
            }
            if (direction == 0) {
                return mid;
            }
            if (mid == low && direction < 0) {
                return 0;
            }
            if (mid == high && direction > 0) {
                return length;
            }
            // When high is low + 1, mid equals low, so setting low = mid would never move.
            // Stepping by one ends the loop.
            if (low == mid) {
                ++low;
                continue;
            }
            if (high == mid) {
                --high;
                continue;
            }
            if (direction > 0) {
                low = mid;
                continue;
            }
            high = mid;
        }
    }

}
