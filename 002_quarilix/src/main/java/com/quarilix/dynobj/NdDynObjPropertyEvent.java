package com.quarilix.dynobj;

import java.util.EventObject;

/**
 * Event indicating a change in a DynObj property.
 *
 */
 
public class NdDynObjPropertyEvent extends EventObject
{
	private String propertyName;

	/**
	 * Carries only the property name. Values are not included in the event.
	 */
	public NdDynObjPropertyEvent(Object thissource,String pName) 
	{
		super(thissource);
		propertyName = pName;
	}
	
	public String getPropertyName()
	{
		return propertyName;
	}
}
