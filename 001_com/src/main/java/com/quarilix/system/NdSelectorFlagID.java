/*
 * Identifies a selector flag by a name string. Equality, hashing and toString use only that name,
 * so two ids built with the same name are interchangeable in sets and maps.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.ObjectUniqueID;

import java.io.Serializable;

public class NdSelectorFlagID
        implements Serializable {

    NdSelectorFlagID(String name)
    {
        NdBaseObject.advAssert(name != null);
        this.name = name;
    }

    public NdSelectorFlagID()
    {
        // The public constructor takes its name from ObjectUniqueID.next with the DEFAULT setting.
        this(new ObjectUniqueID(null).next(ObjectUniqueID.DEFAULT));
    }

    public boolean equals(Object o)
    {
        boolean result = false;

        if (o instanceof NdSelectorFlagID)
            result = NdBaseObject.areEqual(this.name, ((NdSelectorFlagID)o).name);

        return result;
    }

    public int hashCode()
    {
        return this.name.hashCode();
    }

    public String toString()
    {
        return this.getClass().getName() + NdLocalizedConstants.getColon() + this.name;
    }

    private String name;
}
