package com.quarilix.objects.dotnet;

import com.quarilix.objects.java.NdNativeKeyedCollection;
import com.quarilix.objects.java.NdNativeModifiableIndexedCollection;

/**
 * <code>CollectionFactory</code> interface.
 * This interface provides for the dynamic creation of native modifiable indexed and keyed collections.
 */
public interface CollectionFactory {

    /**
     * Create an empty modifiable indexed collection.
     * @return the new modifiable collection.
     */
    NdNativeModifiableIndexedCollection newNativeModifiableIndexedCollection();

    /**
     * Create an empty modifiable indexed collection with the given length.
     * @return the new modifiable collection.
     */
    NdNativeModifiableIndexedCollection newNativeModifiableIndexedCollection(int length);

    /**
     * Create an empty modifiable keyed collection.
     * @return the new modifiable collection.
     */
    NdNativeKeyedCollection newNativeKeyedCollection();
}
