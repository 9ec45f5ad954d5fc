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
import java.util.Hashtable;

/**
 * This class is the Java implementation of the collection type
 * NdKeyedCollection.  Keyed collections map unique keys to a collected type.
 * Elements of a keyed collection can be accessed by indexing by the key value.
 *
 */
public class NdKeyedCollection extends NdCollection implements NdTemplateJavaClass, NdCloneable, Serializable {

    // Serialization version information
    static final long serialVersionUID = -5130747345676323397L;

    /**
     * the datatype of the keys in the collection.
     */
    private NdExternalTypeDescriptor keyType;

    /**
     * the native collection object that backs this NdKeyedCollection. This
     * object encapsulates the data and simple data operations common to all
     * NdKeyedCollections.
     */
    private NdNativeKeyedCollection nativeKeyed;

    /**
     * Initializes the new collection with the specified NdKeyedCollection
     * Native Collection backing store (replacing the one that would normally
     * have been created).
     *
     * @param newType the contained type of the collection (actual for the
     *        object).
     * @param newKeyType the type of the keys in the collection (actual for the
     *        object); the default contained type is used when null.
     * @param newNative the NdKeyedCollection Native Collection to which
     *        elements of the collection will be forwarded.
     */
    public NdKeyedCollection(NdExternalTypeDescriptor newType,
                             NdExternalTypeDescriptor newKeyType,
                             NdNativeKeyedCollection newNative) {
        // The native store is handed to the superclass as well and kept here under its keyed type,
        // so both views always share one backing object.
        super(newType, newNative);
        // A null key type falls back to the default contained type, so getKeyType never returns
        // null straight after construction; setKeyType can still store null later.
        if (newKeyType != null)
            keyType = newKeyType;
        else
            keyType = NdCollection.getDefaultContainedType();
        nativeKeyed = newNative;
    }

    /**
    * Initializes the new collection with the specified
    * Java Collection backing store (replacing the one that would normally
    * have been created) and a specified collected and key type.
    *
    * @param newType the contained type of the collection (actual for the
    *                object).
    * @param newKeyType the type of the keys in the collection (actual for
    *                   the object).
    * @param newRep Hashtable that will be used as the backing store of
    *               the collection.
    */
    public NdKeyedCollection(NdExternalTypeDescriptor newType,
                             NdExternalTypeDescriptor newKeyType,
                             Hashtable newRep) {
        // The Hashtable is wrapped rather than copied into a fresh store, so later changes made
        // through either the table or this collection show up in both.
        this(newType, newKeyType, new NdNativeKeyedCollectionBase(newRep));
    }

    /**
     * Construct a keyed collection of the specified type and with
     * the specified key type.
     */
    public NdKeyedCollection(NdExternalTypeDescriptor newType,
                             NdExternalTypeDescriptor newKeyType) {
        // The backing store comes from the shared collection support object, so its concrete class
        // is decided there and not in this class.
        this(newType, newKeyType,
             NdDotNETLib.getCollectionSupport().newNativeKeyedCollection());
    }

    /**
     * Creates a new NdKeyedCollection with null contained type and null
     * key type.
     */
    public NdKeyedCollection() {
        // Both the contained type and the key type are passed as null; the key type then takes the
        // default contained type through the main constructor.
        this(null, null,
             NdDotNETLib.getCollectionSupport().newNativeKeyedCollection());
    }

    /**
     * Get the type of the keys for the collection.
     */
    public NdExternalTypeDescriptor getKeyType() {
        return keyType;
    }

    /**
     * Set the type of the keys for the collection.
     * <P>No validity checking of object types with the keyed collection is
     * implemented.
     */
    public void setKeyType(NdExternalTypeDescriptor newType) {
        keyType = newType;
    }

    /**
     * Create a new, empty keyed collection.
     */
    public static NdKeyedCollection newKeyedCollection() {
        return new NdKeyedCollection();
    }

    /**
     * Gets the number of elements in the collection.
     */
    @Override
    public int getCount() {
        return nativeKeyed.size();
    }

    /**
     * Get an enumeration of the elements of the collection.
     */
    @Override
    public Enumeration buildEnumeration() {
        return nativeKeyed.elements();
    }

    /**
     * Gets an enumeration of the keys of the collection.
     */
    public Enumeration buildEnumerationOfKeys() {
        return nativeKeyed.keys();
    }

    /**
     * Tests if the specified object is an element of this collection.
     * Returns <b>true</b> if and only if a key maps to a value which
     * is equals(value).
     *
     * @param value  an element in the collection.
     */
    @Override
    public boolean contains(Object value) {
        return nativeKeyed.contains(value);
    }

    /**
     * Remove all of the elements of the collection.
     */
    public void clear() {
        nativeKeyed.clear();
        // notify listeners that the whole collection has changed
        firePropertyModified(null, null, null);
    }

    /**
     * Get the element associated with the specified Object.  Returns <b>null
     * </b> if the key does not exist in the collection.  If the collected
     * type contains the value <b>null</b> then it is not possible to
     * differentiate between cases where there is a value of <b>null</b> and
     * <b>null</b> being returned because the key does not exist in the
     * collection.
     */
    public Object getElement(Object keyValue) {
        return nativeKeyed.get(keyValue);
    }

    /**
     * Sets an entry in the collection.  If the key value is not already
     * in the collection, adds the new element into the keyed collection.
     */
    public void setElement(Object key, Object newValue) {
        // The old value and count are read before the put because afterwards they can no longer be
        // recovered for the change events.
        final Object oldValue = getElement(key);
        final int oldCount = getCount();
        nativeKeyed.put(key, newValue);
        final int newCount = getCount();
        // A changed count is the only way to tell an added key from a replaced value, since put
        // covers both cases.
        if (newCount != oldCount) {
            // The item-added event is given the new count, so adding the first key reports a count
            // of 1.
            fireItemAdded(getCount(), key, newValue);
            fireItemCountModified(oldCount, newCount);
        } else {
            // For a replaced value the count stays the same, so only a modification event is
            // fired, carrying both the old and the new value.
            fireItemModified(key, oldValue, newValue);
        }
    }

    /**
     * Remove an entry from the collection.
     */
    public void remove(Object keyValue) {
        // The value is fetched before removal so the removed-item event can report it; a key that
        // is not present gives null here.
        final Object removed = getElement(keyValue);
        final int oldCount = getCount();
        nativeKeyed.remove(keyValue);
        final int newCount = getCount();
        // Events fire only when the count changed, so an absent key produces no events.
        if (newCount != oldCount) {
            fireItemCountModified(oldCount, newCount);
            fireItemRemoved(newCount, keyValue, removed);
        }
    }

    /**
     * Clone the collection object: the native collection is cloned and
     * every non-null element is cloned through the given context.
     */
    @Override
    public Object clone(NdExecutionContext context)
        throws CloneNotSupportedException
    {
        // Cloning depends on the native store supporting it; otherwise the whole clone is refused
        // before any copying starts.
        if (!(nativeKeyed instanceof NdNativeCloneable)) {
            throw new CloneNotSupportedException(
                     NdStrings.getString("NativeCollNotCloneable"));
        }
        NdNativeKeyedCollection kd =
             (NdNativeKeyedCollection)((NdNativeCloneable)nativeKeyed).clone();

        // The result is built around the cloned native store, so it starts with the same keys,
        // still holding the original element references.
        NdKeyedCollection result =
            new NdKeyedCollection(getContainedType(), keyType, kd);

        // Each entry of the copy is then overwritten with a deep clone of its element; null-like
        // elements are kept as they are.
        for (Enumeration e = buildEnumerationOfKeys(); e.hasMoreElements();) {
            final Object keyValue = e.nextElement();
            final Object contained = getElement(keyValue);
            final Object containedClone;
            // The native store decides what counts as a null object, because a platform null may
            // not be Java null.
            if (((NdNativeCloneable)nativeKeyed).isNullObject(contained)) {
                containedClone = contained;
            } else {
                containedClone = context.clone(contained);
            }
            // Because the key already exists in the result, setElement fires a modification event
            // rather than an addition.
            result.setElement(keyValue, containedClone);
        }

        return result;
    }

    /**
     * Serializes the collection through the shared helper.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // Serialization is handed to the shared helper in both directions, so writeObject and
        // readObject must be kept in step with each other.
        NdDotNETLib.defaultWriteObjectHelper(s, this);
    }

    /**
     * Deserializes the collection through the shared helper.
     */
    private void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException {

        NdDotNETLib.defaultReadObjectHelper(s, this);
    }

    @Override
    public String toString() {
        return super.toString() + " " + NdStrings.formatOne("CollectionFor",
                                                            nativeKeyed);
    }
}
