package com.quarilix.util;

/**
 * This class contains the name and value of a specific data item.
 */
public class NdNameValuePair {

    /**
     * Name of a specific data item.
     */
    private String name = null;

    /**
     * Value of a specific data item.
     */
    private Object value = null;

    /**
     * Constructor for the NdNameValuePair class.
     * 
     * @param name
     *            Name of a specific data item.
     * @param value
     *            Value of a specific data item.
     */
    public NdNameValuePair( String name, Object value ) {
	this.name = name;
	this.value = value;
    }

    /**
     * Gets the name of the field.
     * 
     * @return the name.
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the name of the field.
     * 
     * @param name
     *            the name to set.
     */
    public void setName( String name ) {
	this.name = name;
    }

    /**
     * Gets the value of the field.
     * 
     * @return the value.
     */
    public Object getValue() {
	return value;
    }

    /**
     * Sets the value of the field.
     * 
     * @param value
     *            the value to set.
     */
    public void setValue( String value ) {
	// The parameter is a String even though the field and getter use Object, so only strings can
	// be set after construction.
	this.value = value;
    }

    /**
     * Create a string representation of this object.
     * 
     * @return The string representation.
     */
    @Override
    public String toString() {
	// Null parts print as "null", for example a pair with name x and no value prints as x[null].
	return name + "[" + value + "]";
    }

    /**
     * Check to see if two objects are equivlent. Note that no other comparisons are performed (e.g.
     * hashCode comparisions).
     * 
     * @param passed
     *            object to compare.
     * 
     * @return <code>true</code> if the objects are equal, else <code>false</code>.
     */
    @Override
    public boolean equals( Object passed ) {
	boolean retval = false;
	if( passed instanceof NdNameValuePair ) {
	    final NdNameValuePair pair = (NdNameValuePair) passed;

	    // A pair with a null name is never equal to anything, not even itself. hashCode is not
	    // overridden, so these pairs do not behave consistently as keys in hash-based collections.
	    if( name != null && name.equals( pair.getName() ) ) {
		final Object pair_value = pair.getValue();
		if( ( value == null && pair_value == null )
			|| ( value != null && value.equals( pair_value ) ) ) {
		    retval = true;
		}
	    }
	}

	return retval;
    }

}
