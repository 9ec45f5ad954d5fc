package com.quarilix.objects.com;

import java.util.Enumeration;

/**
 * An enumeration over the elements of a COM object that holds native resources until it is
 * closed.
 */
public interface CloseableEnumeration extends Enumeration {

    /**
     * Releases the underlying COM enumerator and any element fetched ahead but not handed out.
     */
    void close();
}
