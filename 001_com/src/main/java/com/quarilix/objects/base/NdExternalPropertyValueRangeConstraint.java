package com.quarilix.objects.base;

/**
 * Provides access to the minimum and maximum value constraint of a property. 
 * The minimum value constraint should be the smallest value assignable to the property to which this property constraint is assigned.
 * The maximum value constraint should be the largest value assignable to the property to which this property constraint is assigned. 
 * <br>See <code>NdExternalPropertyMinValueConstraint</code> and <code>NdExternalPropertyMaxValueConstraint</code>.
 */
public interface NdExternalPropertyValueRangeConstraint extends NdExternalPropertyValueConstraint {
	
	/**
	 * Returns an instance of a minimum value constraint which defines the smallest value assignable to this property.
	 * @return instance of NdExternalPropertyMinValueConstraint.
	 */
	public NdExternalPropertyMinValueConstraint getMinConstraint();
	
	/**
	 * Returns an instance of a maximum value constraint which defines the largest value assignable to this property.
	 * @return instance of NdExternalPropertyMaxValueConstraint
	 */
	public NdExternalPropertyMaxValueConstraint getMaxConstraint();

}
