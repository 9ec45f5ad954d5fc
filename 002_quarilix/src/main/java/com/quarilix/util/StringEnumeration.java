package com.quarilix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A datatype-specific wrapper to the java.util.Enumeration class, this
 * object is returned to enumerate over strings in a StringVector object.
 * this avoids casting objects of type Object.
 *
 * @see java.util.Enumeration
 * @see StringVector
 * @version $Revision: 171682 $
 */
public class StringEnumeration {

    // Version tracking
    public static final String REVISION = "$Revision: 171682 $";

    /**
     * Elements are cast to String on read, so a non-String element fails there with
     * ClassCastException.
     */
    Enumeration enumeration;

    /**
     * Create a new StringEnumeration wrapper for the elements in the passed
     * java.util.Enumeration
     */
    StringEnumeration(Enumeration e) {
        enumeration = e;
    }

    /**
     * Return the next string in the enumeration.
     * @exception java.util.NoSuchElementException if no more strings exist.
     */
    public String nextString() throws NoSuchElementException {
        // Throws NoSuchElementException when exhausted and ClassCastException when the element is
        // not a String.
        return (String)(enumeration.nextElement());
    }

    /**
     * returns true if the enumeration contains more strings.
     */
    public boolean hasMoreStrings() {
        return enumeration.hasMoreElements();
    }

}
