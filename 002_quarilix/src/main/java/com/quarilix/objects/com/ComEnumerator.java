package com.quarilix.objects.com;

import java.util.Enumeration;

/** 
 * A ComEnumerator enumerates elements contained in a COM object, such as an
 * array.
 *
 * @see ComBridge#getEnumerator
 */
public interface ComEnumerator extends Enumeration {
    /**
     * Starts the enumeration again from the first element.
     */
    abstract public void reset();
}
