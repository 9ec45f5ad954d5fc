package com.quarilix.objects.java;

import com.quarilix.objects.base.NdCloneable;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is the Java implementation of the collection type
 * NdModifiableIndexedCollection.  Elements are accessed by integer indices
 * starting at the collection's lower bound, and can be inserted, appended
 * and removed.
 *
 */
public class NdModifiableIndexedCollection extends NdCollection
     implements NdTemplateJavaClass, NdCloneable, Serializable {

    // Serialization version information
    static final long serialVersionUID = -8175266065816595691L;

    /**
     * A reference to the native collection object that backs this
     * NdModifiableIndexedCollection. Allows for convenience casting of the
     * backing store to the NdNativeModifiableIndexedCollection interface.
     */
    protected transient NdNativeIndexedCollection nativeIndexed;

    /**
     * the offset between collection indices and native indices.
     */
    private int indexOffset;

    /**
     * Initializes the new collection with the specified NdModifiableIndexedCol-
     * lection Native Collection backing store (replacing the one that would nor-
     * mally have been created).
     *
     * @param resultType the contained type of the collection (actual for the
     *                  object).
     * @param newRep IndexedCollection Native Collection backing store to which
     *               elements of the collection will be forwarded.
     * @param index the index of the first element in the collection.
     */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor resultType,
                                         NdNativeModifiableIndexedCollection newRep,
                                         int index) {
        super(resultType, newRep);
        nativeIndexed = newRep;
        // The offset turns collection indices into native ones. For example, with index 1 and a
        // native lower bound of 0 the offset is 1, so collection index 1 maps to native index 0.
        indexOffset = index - newRep.getLowerBound();
    }

    /**
     * Initializes the new collection with the specified NdModifiableIndexedCol-
     * lection Native Collection backing store (replacing the one that would nor-
     * mally have been created). The lower bound of the new collection is defined
     * by the NdNativeModifiableIndexedCollection backing store.
     *
     * @param resultType the contained type of the collection (actual for the
     *                   object).
     * @param newRep IndexedCollection Native Collection backing store to which
     *               elements of the collection will be forwarded.
     */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor resultType,
                                         NdNativeModifiableIndexedCollection newRep) {
        // Passing the native lower bound as the index makes the offset zero, so collection and
        // native indices are the same.
        this(resultType, newRep, newRep.getLowerBound());
    }

    /**
     * Initializes the new collection with the specified
     * Java Collection backing store (replacing the one that would nor-
     * mally have been created).
     *
     * @param resultType the contained type of the collection (actual for the
     *                  object).
     * @param newRep Vector that will be used as the backing store of the
     *               collection.
     * @param index the index of the first element in the collection.
     */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor resultType,
                                         Vector newRep,
                                         int index) {
        // The Vector is wrapped rather than copied, so it stays shared with whoever passed it in.
        this(resultType,
             new NdNativeModifiableIndexedCollectionBase(newRep),
             index);
    }

    /**
     * Creates a new NdModifiableIndexedCollection of the specified contained
     * type built on top of the specified Java vector with a lower bound of
     * zero.
     *
     * @param resultType the contained type of the collection (actual for the 
     *                  object).
     * @param newRep the backing store from which elements of the collection
     *                will come.
     * @see #NdModifiableIndexedCollection(NdExternalTypeDescriptor,Vector,int)
     */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor resultType,
                                         Vector newRep) {
        this(resultType, newRep,
             0);
    }

    /**
     * Creates a new NdModifiableIndexedCollection of the specified contained
     * type with the specified number of elements and with a lower bound
     * equal to the last parameter.
     *
     * @param newType the contained type of the collection (actual for
     *                the object).
     * @param capacity the number of elements required.
     * @param index the index of the first element in the collection.
     * @see #NdModifiableIndexedCollection(
     *              NdExternalTypeDescriptor, NdNativeModifiableIndexedCollection)
    */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor newType,
                                         int capacity, int index) {
        this(newType,
             NdDotNETLib.getCollectionSupport().
                newNativeModifiableIndexedCollection(capacity),
             index);
    }

    /**
     * Initializes the new collection with the specified number of elements
     * and a lower bound of zero.
     * @see #NdModifiableIndexedCollection(NdExternalTypeDescriptor,int,int)
     */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor newType,
                                         int capacity) {
        this(newType, capacity,
             0);
    }

    /**
     * Create a new empty collection of the specified contained type with
     * a lower bound of zero.
     */
    public NdModifiableIndexedCollection(NdExternalTypeDescriptor newType) {
        this(newType,
             NdDotNETLib.getCollectionSupport().
                newNativeModifiableIndexedCollection(),
             0);
    }

    /**
     * Create a new empty contained-type-less collection.
     */
    public NdModifiableIndexedCollection() {
        this(null,
             NdDotNETLib.getCollectionSupport().
                newNativeModifiableIndexedCollection());
    }

    /**
     * The private constructors exist to serve the static factories, which take no contained type
     * and therefore use null.
     */
    private NdModifiableIndexedCollection(int capacity, int newLowerBound) {
        this(null,
             NdDotNETLib.getCollectionSupport().
                newNativeModifiableIndexedCollection(capacity),
             newLowerBound);
    }

    private NdModifiableIndexedCollection(int capacity) {
        this(null,
             NdDotNETLib.getCollectionSupport().
                newNativeModifiableIndexedCollection(capacity),
             0);
    }

    /**
     * Create a new empty indexed collection.
     */
    public static NdModifiableIndexedCollection newModifiableIndexedCollection() {
        return new NdModifiableIndexedCollection();
    }

    /**
     * Create a modifiable indexed collection with the specified number of
     * elements and lower bound.
     */
    public static NdModifiableIndexedCollection newModifiableIndexedCollection(
        int capacity, int newLowerBound)
    {
        return new NdModifiableIndexedCollection(capacity, newLowerBound);
    }

    /**
     * Create a modifiable indexed collection with the specified number of
     * elements and a lower bound of zero.
     */
    public static NdModifiableIndexedCollection newModifiableIndexedCollection(
        int capacity)
    {
        return new NdModifiableIndexedCollection(capacity);
    }

    /**
     * notifies property listeners when an element is added or removed from
     * the collection.
     * @param countDifference the change in the number of elements.
     */
    private void notifyCountChanged(int countDifference) {
        final int newCount = getCount();
        // The old count is derived from the current count, so this must only be called after the
        // native store has already changed.
        final int oldCount = newCount - countDifference;
        fireItemCountModified(oldCount, newCount);
    }

    /**
     * Translate a collection index to a native index.
     */
    protected final int getNativeIndex(int index) {
        // Indices are not range-checked here, so an index below the lower bound produces a
        // negative native index.
        return index - indexOffset;
    }

    /**
     * Translate a native index to a collection index.
     */
    protected final int getCollectionIndex(int index) {
        return index + indexOffset;
    }

    /**
     * Returns the current number of elements in the collection.
     */
    @Override
    public int getCount() {
        return nativeIndexed.size();
    }

    /**
     * Returns an Enumeration of the collection elements.
     */
    @Override
    public Enumeration buildEnumeration() {
        return nativeIndexed.elements();
    }

    /**
     * Tests if the specified object is an element of this collection.
     *   Returns true if and only if the argument is one of the elements of
     * this collection; false otherwise.
     *
     * @param value the object to search for.
     */
    @Override
    public boolean contains(Object value) {
        return nativeIndexed.contains(value);
    }

    /**
     * Get the element of this collection at the specified index.
     */
    public Object getElement(int index) {
        return nativeIndexed.elementAt(getNativeIndex(index));
    }

    /**
     * Sets an element of the collection to the specified value at the
     * specified index.
     */
    public void setElement(int index, Object value) {
        // Only indices below the count are treated as replacements. This compares the position
        // relative to the lower bound with the count.
        if (index - getLowerBound() < getCount()) {
            final Object oldValue = getElement(index);
            nativeIndexed.setElementAt(value, getNativeIndex(index));
            fireItemModified(new Integer(index), oldValue, value);
        } else {
            // An index at or past the count is passed to setElementAt as it stands, and events are
            // fired as though one element was added.
            nativeIndexed.setElementAt(value, getNativeIndex(index));
            notifyCountChanged(1);
            fireItemAdded(getCount(), new Integer(index), value);
        }
    }

    /**
     * Get the first valid index in the collection.
     */
    public int getLowerBound() {
        return getCollectionIndex(
                 nativeIndexed.getLowerBound());
    }

    /**
     * Gets the first index of the specified object in the collection.
     */
    public int getFirstElementIndex(Object value) {
        // A value that is not found still has the offset added to the native result, so the "not
        // found" value is shifted by the offset as well.
        return getCollectionIndex(nativeIndexed.indexOf(value));
    }

    /**
     * Gets the last index of the specified object in the collection.
     */
    public int getLastElementIndex(Object value) {
        return getCollectionIndex(nativeIndexed.lastIndexOf(value));
    }

    /**
     * Removes all of the elements from this collection. The collection will
     * be empty after this call returns (unless it throws an exception).
     *
     * @see Vector#removeAllElements
     */
    public void clear() {
        final int oldCount = getCount();
        ((NdNativeModifiableIndexedCollection)nativeIndexed).removeAllElements();
        // The old count is captured before clearing so that the event can report how many elements
        // were removed.
        fireItemListCleared(oldCount);
    }

    /**
     * Inserts an element at the specified index in the collection.
     */
    public void insert(int index, Object value) {
        ((NdNativeModifiableIndexedCollection)nativeIndexed).insertElementAt(
                value, getNativeIndex(index));
        // The count event has to follow the native insert, because notifyCountChanged works from
        // the count after the change.
        notifyCountChanged(1);
        fireItemAdded(getCount(), new Integer(index), value);
    }

    /**
     * append an element at the end of the the collection.
     */
    public void append(Object value) {
        // The lower bound plus the count is the collection index just past the last element.
        insert(getLowerBound() + getCount(), value);
    }

    /**
     * Removes the element at the specified index from the collection.
     */
    public void remove(int index) {
        // The value is read before removal so the removed-item event can carry it.
        final Object oldValue = getElement(index);
        ((NdNativeModifiableIndexedCollection)nativeIndexed).removeElementAt(
            getNativeIndex(index));
        notifyCountChanged(-1);
        fireItemRemoved(getCount(), new Integer(index), oldValue);
    }
    /**
     * Clone the collection object: the native collection is cloned and
     * every non-null element is cloned through the given context.
     */
    @Override
    public Object clone(NdExecutionContext context)
        throws CloneNotSupportedException
    {
        if (!(nativeIndexed instanceof NdNativeCloneable)) {
            throw new CloneNotSupportedException(
                      NdStrings.getString("NativeCollNotCloneable"));
        }
        NdNativeModifiableIndexedCollection id = 
               (NdNativeModifiableIndexedCollection)(
                    (NdNativeCloneable)nativeIndexed).clone();

        // The clone keeps the same lower bound as the source collection.
        NdModifiableIndexedCollection result =
           new NdModifiableIndexedCollection(getContainedType(), id,
                                             getLowerBound());
        final int count = getCount();
        // This loop uses collection indices from the lower bound up to the last element.
        final int lower = getLowerBound();
        for (int i = lower; i < lower + count; i++) {
            
            final Object value = getElement(i);
            final Object vclone;
            if (((NdNativeCloneable)nativeIndexed).isNullObject(value))
                vclone = value;
            else
                vclone = context.clone(value);
            // For indices of existing elements, setElement fires a modification event on the clone
            // rather than an addition.
            result.setElement(i, vclone);
        }

        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " " + NdStrings.formatOne("CollectionFor",
                                                            nativeIndexed);
    }
    /**
     * Serializes the collection through the shared helper.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        NdDotNETLib.defaultWriteObjectHelper(s, this);
    }

    /**
     * Deserializes the collection through the shared helper and restores
     * the transient reference to the native collection.
     */
    private void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException {

        NdDotNETLib.defaultReadObjectHelper(s, this);
        // The native reference is transient and so is not restored by deserialization; it is taken
        // back from the superclass after the helper has run.
        nativeIndexed = (NdNativeIndexedCollection)
                            super.getNativeCollection();
    }
}
