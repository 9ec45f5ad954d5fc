/*
 * Defines the property stored under the fixed name $value, which NdDynObjObject treats as the
 * inherited value, and keeps an aliased property name. Equality also requires the same aliased
 * name.
 */
package com.quarilix.dynobj;

public class NdDynObjValueProperty extends NdDynObjProperty
{
	public static final String VALUE_PROPERTY_NAME = "$value";
	private String aliasedPropertyName;

	public NdDynObjValueProperty(int type, String aliasedPropertyName)
	{
		super(type,VALUE_PROPERTY_NAME);
		this.aliasedPropertyName = aliasedPropertyName;
	}

	public NdDynObjValueProperty(String dynObjClassName, String aliasedPropertyName)
	{
		super(dynObjClassName,VALUE_PROPERTY_NAME);
		this.aliasedPropertyName = aliasedPropertyName;
	}
	
	public String getAliasedPropertyName()
	{
		return aliasedPropertyName;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof NdDynObjValueProperty))
			return false;
		NdDynObjValueProperty np = (NdDynObjValueProperty) o;
		if (!super.equals(np))
			return false;
		if (!aliasedPropertyName.equals(np.aliasedPropertyName))
			return false;
		return true;
	}
}
