package com.ellelin.decmethod;

import java.util.Vector;

/**
 * An implementation of the attribute having vector values.
 *
 */
public final class VectorAttribute implements Attribute {

    private final String name;

    /**
     * The field is final, but the Vector itself is shared by reference, so later changes by the
     * caller show through getValue.
     */
    private final Vector values;

    /**
     * Creates a vector attribute given its name and values.
     *
     * @param name   the name of the attribute.
     * @param values the values of the attribute.
     */
    public VectorAttribute(String name, Vector values) {
        this.name = name;
        this.values = values;
    }

    /**
     * Returns the attribute name.
     *
     * @return the attribute name.
     * @see Attribute#getName()
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the values of the attribute.
     *
     * @see Attribute#getValue()
     */
    public Object getValue() {
        // Returns the whole Vector as an Object, so callers must cast it to Vector to read the
        // elements.
        return this.values;
    }
}
