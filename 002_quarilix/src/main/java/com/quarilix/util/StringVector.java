package com.quarilix.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Extends java.util.Vector, but performs casting internally.  This
 * simplifies the API and avoids many instances of casting in higher level
 * code.
 *
 * The java.util.Vector object maintains a collection of objects and
 * allows for multithreaded access to its contents.
 *
 * @see java.util.Vector
 * @version $Revision: 171682 $
 */

public class StringVector extends Vector {

    // Version tracking
    public static final String REVISION = "$Revision: 171682 $";

    /**
     * This constructor should never be called.
     * @see #StringVector()
     */
    private StringVector(Vector v) {
        // your instance will be a blank array.
    }

    /**
     * Create a new StringVector object with an initially blank array
     * and the default size and increment.
     */
    public StringVector() {
        super();
    }

    /**
     * Create a new StringVector object with an initially blank array
     * and size given by the argument.
     */
    public StringVector(int initialSize) {
        super(initialSize);
    }

    /**
     * Create a new StringVector object with an initially blank array
     * and size given by the argument.  The array will increment by
     * incr every time it is resized.
     */
    public StringVector(int initialSize, int incr) {
        super(initialSize, incr);
    }

    /**
     * requires the passed array is at least the size of the vector
     * @exception NullPointerException if the given array is null
     * @see StringVector#copyInto
     * @see StringVector#getString
     * @see StringVector#elementAt
     */
    public synchronized void copyStringsInto(String[] anArray) {
        // A too-small array throws IndexOutOfBoundsException; a non-String element in the vector
        // causes ArrayStoreException.
        this.copyInto(anArray);
    }

    /**
     * Gets a StringEnumeration object which is used to enumerate over the
     * elements in this Vector.
     */
    public synchronized StringEnumeration getStringEnumeration() {
        // The enumeration is live over this vector; changing the vector while enumerating can give
        // inconsistent results.
        return new StringEnumeration(this.elements());
    }

    /**
     * returns true if the passed string is contained in the vector.
     * @see java.lang.String#equals
     * @see #containsString
     * @see #contains
     */
    public synchronized boolean containsString(String obj) {
        // Matching uses equals, so a null argument matches a stored null element.
        return this.contains(obj);
    }

    /**
     * returns the first instance where obj can be found in the vector
     * @see java.lang.String#equals
     * @see #indexOfString
     * @see #indexOf
     */
    public synchronized int indexOfString(String obj) {
        return this.indexOf(obj);
    }

    /**
     * returns the first instance where obj can be found in the vector
     * starting from the given index.
     * @see java.lang.String#equals
     * @see #indexOfStringFrom
     * @see #indexOf
     */
    public synchronized int indexOfStringFrom(String obj, int idx) {
        // Search starts at idx inclusive; a negative idx throws IndexOutOfBoundsException.
        return this.indexOf(obj, idx);
    }

    /**
     * Returns the index of the last occurance of the given string in this
     * vector, or -1 if no instance of the String was found.
     * @see java.lang.String#equals
     * @see #lastIndexOfString
     * @see #lastIndexOf
     */
    public synchronized int lastIndexOfString(String s) {
        return this.lastIndexOf(s);
    }

    /**
     * Returns the index of the last occurance of the given string in this
     * vector, or -1 if no instance of the String was found exluding
     * any matching strings after the given index.
     * @see java.lang.String#equals
     * @see #lastIndexOfStringFrom
     * @see #lastIndexOf
     */
    public synchronized int lastIndexOfStringFrom(String s, int idx) {
        // Search runs backwards from idx inclusive; idx at or beyond the size throws
        // IndexOutOfBoundsException.
        return this.lastIndexOf(s, idx);
    }

    /**
     * Returns the string at the given index.
     * @exception ArrayIndexOutOfBoundsException if idx is out of range.
     * @see #getString
     * @see #elementAt
     */
    public synchronized String getString(int idx) throws ArrayIndexOutOfBoundsException {
        // Non-String elements added through the inherited Vector methods fail here with
        // ClassCastException.
        return (String)(this.elementAt(idx));
    }

    /**
     * Returns the first string in the vector.
     * @exception NoSuchElementException thrown if the vector contains no items.
     * @see #firstString
     * @see #firstElement
     */
    public synchronized String firstString() throws NoSuchElementException {
        return (String)(this.firstElement());
    }

    /**
     * returns the final string in the vector.
     * @exception NoSuchElementException thrown if the vector contains no items.
     * @see #lastString
     * @see #lastElement
     */
    public synchronized String lastString() throws NoSuchElementException {
        return (String)(this.lastElement());
    }

    /**
     * Sets the string at the given index.
     * @exception ArrayIndexOutOfBoundsException if idx is out of range.
     * @see #setString
     * @see #setElementAt
     */
    public synchronized void setString(String obj, int idx) throws ArrayIndexOutOfBoundsException {
        // The string comes first and the index second, following setElementAt rather than
        // List.set.
        this.setElementAt(obj, idx);
    }

    /**
     * Remove the string at the given index.
     * @exception ArrayIndexOutOfBoundsException if index is out of range
     * @see #removeStringAt
     * @see #removeElementAt
     */
    public synchronized void removeStringAt(int index) throws ArrayIndexOutOfBoundsException {
        this.removeElementAt(index);
    }

    /**
     * Insert the given string into the vector at the given point
     * @exception ArrayIndexOutOfBoundsException if index is out of range
     * @see #insertString
     * @see #insertElementAt
     */
    public synchronized void insertString(String obj, int idx) throws ArrayIndexOutOfBoundsException {
        // idx may equal the size, which appends; a larger value throws.
        this.insertElementAt(obj, idx);
    }

    /**
     * Add the given string to the vector.
     * @see #addString
     * @see #addElement
     */
    public synchronized void addString(String obj) {
        this.addElement(obj);
    }

    /**
     * Remove the first instance of the given string from the vector.
     * Returns true if the string was found and removed, and false if
     * the vector does not contain the string to be removed.
     * @see #removeString
     * @see #removeElement
     */
    public synchronized boolean removeString(String obj) {
        // Only the first equal element is removed; later duplicates stay.
        return this.removeElement(obj);
    }
}
