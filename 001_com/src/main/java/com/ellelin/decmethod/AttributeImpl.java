package com.ellelin.decmethod;

/**
 * An implementation of {@link Attribute}.
 *
 */
public class AttributeImpl implements Attribute {

    private String name;

    /**
     * The value is held as a String, so getValue always returns a String or null despite its
     * Object return type.
     */
    private String value;

    /**
     * Creates an attribute given its name and value.
     *
     * @param name the attribute name.
     * @param value the attribute value.
     */
    public AttributeImpl(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the attribute name.
     *
     * @return the attribute name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the value of the attribute.
     *
     */
    public Object getValue() {
        return this.value;
    }

}
