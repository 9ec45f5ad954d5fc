package com.ellelin.decmethod;

/**
 * An implementation of the attribute having only scalar values.
 *
 */
public final class ScalarAttribute
        implements Attribute {

    /**
     * Both fields are final and set only in the constructor, so an instance never changes which
     * name and value it refers to.
     */
    private final String name;

    /**
     * Any object is accepted. The reference is stored as given and returned as is.
     */
    private final Object value;

    /**
     * Creates a scalar attribute given its name and value.
     *
     * @param name  the name of the attribute.
     * @param value the value of the attribute.
     */
    public ScalarAttribute(String name,
                           Object value) {
        this.name = name;
        this.value = value;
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
     * Gets the value of the attribute.
     *
     * @see Attribute#getValue()
     */
    public Object getValue() {
        return this.value;
    }
}
