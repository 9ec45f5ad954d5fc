package com.ellelin.decmethod;

/**
 * An abstraction of an attribute.
 *
 */
public interface Attribute {

    /**
     * Returns the attribute name.
     *
     * @return the attribute name.
     */
    public String getName();

    /**
     * Returns the value of the attribute.
     *
     */
    public Object getValue();

}
