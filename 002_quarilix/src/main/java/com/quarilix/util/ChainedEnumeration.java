package com.quarilix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Utility enumeration class used to chain multiple enumerations together.
 *
 */
public class ChainedEnumeration implements Enumeration
{
    private final Enumeration[] enumerations;
    private int index;

    /**
     * Creates enumeration to chain a series of enumerations.
     * @param enumerations Array of enumerations to traverse.
     */
    public ChainedEnumeration(final Enumeration[] enumerations)
    {
        // The array is held, not copied; enumerations must not be null or the chain throws on
        // reaching them.
        this.enumerations = enumerations;
        this.index = 0;
    }

    public boolean hasMoreElements()
    {
        boolean returner = false;

        // Exhausted enumerations are skipped for good; index never moves back, even if a
        // sub-enumeration later gains elements.
        while ( index < enumerations.length )
        {
            returner = enumerations[index].hasMoreElements();
            if ( returner )
                break;

            ++index;
        }

        return returner;
    }

    public Object nextElement()
    {
        // hasMoreElements advances index to the next enumeration with elements before reading from
        // it.
        if ( hasMoreElements() )
            return enumerations[index].nextElement();

        throw new NoSuchElementException();
    }
}
