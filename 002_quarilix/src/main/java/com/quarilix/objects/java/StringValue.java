package com.quarilix.objects.java;

/**
 * A tree node that wraps a string value.
 */
final class StringValue extends TreeNode
{
    //======================================================= Private Fields
    /**
     * The wrapped value.
     */
    private String value;

    //=================================================== Protected Interface
    /**
     * Constructor.
     */
    StringValue(String value) {
	this.value = value;
    }
    
    /**
     * Compare the wrapped value with a string.
     *
     * @return less than 0 if this value is less than v; greater than 0 if
     * this value is greater than v; zero if this value is equal to v.
     */
    public final int compareValue(Object v) {
	// Throws ClassCastException if v is not a String and NullPointerException if v is null.
	return value.compareTo((String)v);
    }
    
    //=================================================== Public Interface
    /**
     * Get the wrapped value.
     */
    public final Object getValue() {
	return value;
    }
    
    /**
     * Get the string representation of this object.
     */
    public final String toString() {
	// Returns the wrapped string itself, so a null value yields null rather than "null".
	return value;
    }
}
