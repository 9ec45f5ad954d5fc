/*
 * Creates the native indexed and keyed collections; the indexed kind can take an initial capacity.
 * RuntimeSupport.getCollectionFactory returns it.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.java.NdNativeKeyedCollection;
import com.quarilix.objects.java.NdNativeModifiableIndexedCollection;

public interface CollectionFactory {
    NdNativeModifiableIndexedCollection newNativeModifiableIndexedCollection();

    NdNativeModifiableIndexedCollection newNativeModifiableIndexedCollection(int capacity);

    NdNativeKeyedCollection newNativeKeyedCollection();
}
