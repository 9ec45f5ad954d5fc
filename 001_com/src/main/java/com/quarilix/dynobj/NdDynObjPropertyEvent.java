/*
 * An event that carries its source object and the name of one property, both fixed at
 * construction.
 */
package com.quarilix.dynobj;

import java.util.EventObject;

public class NdDynObjPropertyEvent extends EventObject {

	private String propertyName;

	public NdDynObjPropertyEvent(Object source, String name) {

		super(source);
		propertyName = name;
	}

	public String getPropertyName() {
		return propertyName;
	}
}
