package com.quarilix.objects.jdbc;

/**
 * Encapsulates a Blaze Objects object name.
 *
 * @see NdDbServer#getObjectNameList(String)
 */
public class ObjectName {
    /**
     * Constructs an <code>ObjectName</code> instance given the
     * object name.
     *
     * @param name the object name.
     */
    ObjectName(String name) {
        // Package-private, so only this package creates names; the string is stored unchanged.
        this.name = name;
    }

    /**
     * Returns the name of the object that this instance represents.
     *
     * @return the name of the object.
     */
    public String getName() {
        return name;
    }


    private String name;
}
