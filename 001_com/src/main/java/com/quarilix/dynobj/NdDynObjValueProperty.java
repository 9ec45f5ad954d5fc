/*
 * A property whose name is always "$value" and which records the name of the property it stands in
 * for. Its equality checks the aliased name on top of the inherited name, type and class-name
 * checks.
 */
package com.quarilix.dynobj;

public class NdDynObjValueProperty extends NdDynObjProperty {

	public static final String VALUE_PROPERTY_NAME = "$value";

	private String aliasedPropertyName;

	public NdDynObjValueProperty(int type, String aliasedPropertyName) {

		super(type, VALUE_PROPERTY_NAME);

		this.aliasedPropertyName = aliasedPropertyName;
	}

	public NdDynObjValueProperty(String dynObjClassName, String aliasedPropertyName) {

		super(dynObjClassName, VALUE_PROPERTY_NAME);

		this.aliasedPropertyName = aliasedPropertyName;
	}

	public String getAliasedPropertyName() {

		return aliasedPropertyName;
	}

	/**
	 * Only another value property can be equal. The inherited hashCode ignores the alias, so two
	 * value properties that differ only by alias share a hash code but are not equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof NdDynObjValueProperty)) {
			return false;
		}

		NdDynObjValueProperty valueProperty = (NdDynObjValueProperty) obj;

		if (!super.equals(valueProperty)) {
			return false;
		}

		if (!aliasedPropertyName.equals(valueProperty.aliasedPropertyName)) {
			return false;
		}

		return true;
	}

}
