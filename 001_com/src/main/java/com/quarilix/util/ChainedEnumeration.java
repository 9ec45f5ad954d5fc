package com.quarilix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A special enumerator takes multiple enumerations and chains them into a single enumeration.
 * <p/>
 */
public class ChainedEnumeration implements Enumeration {


    /**
     * Constructor for chaining enumerations into a single enumeration.
     *
     * @param enums - the enumerations to chain into a single enumeration.
     */
    public ChainedEnumeration(Enumeration[] enums) {
        // Uses the caller's array directly; null entries throw when they are reached.
        this.enumerations = enums;
        this.current = 0;
    }


    /**
     * Tests if this enumeration contains more elements.
     *
     * @return true if and only if this enumeration object contains at least one more element to provide; false
     *         otherwise.
     */
    @Override
    public boolean hasMoreElements() {
        boolean result = false;

        // Skips past exhausted enumerations for good. current only moves forward, so an
        // enumeration that later gains elements is not revisited.
        while (current < enumerations.length) {
            result = enumerations[current].hasMoreElements();
            if (result) {
                break;
            } else {
                current++;
            }
        }
        return result;
    }

    /**
     * Returns the next element of this enumeration if this enumeration object has at least one more element to
     * provide.
     *
     * @return the next element of this enumeration.
     * @throws java.util.NoSuchElementException if no more elements exist.
     */
    @Override
    public Object nextElement() {
        if (hasMoreElements()) {
            // hasMoreElements() has just moved current to a non-empty enumeration.
            return enumerations[current].nextElement();
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * The array of enumerations to be chained.
     */
    private final Enumeration[] enumerations;

    /**
     * The current enumeration.
     */
    private int current;

}
