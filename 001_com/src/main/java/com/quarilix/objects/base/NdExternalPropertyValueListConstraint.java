package com.quarilix.objects.base;

/**
 * Provides access to a list of "fixed value" constraints that constrain a property's value.
 * The value of the property to which this is assigned must at least one element in the list fixed value constraints that provides access to the valid values.
 * <br>Fixed value constraints do not require the value to be distinct, but rather they allow the declaration of values that can be assigned to a property. 
 * <br>See also <code>NdExternalPropertyFixedValueConstraint</code>.
 */
public interface NdExternalPropertyValueListConstraint extends NdExternalPropertyValueConstraint {
	
	/**
	 * Returns a list of fixed value constraints for the list.
	 * @return an array of <code>NdExternalPropertyFixedValueConstraint</code> that defines the lists which determine whether a value is valid.
	 */
	public NdExternalPropertyFixedValueConstraint[] getValueListConstraints();
	
}
