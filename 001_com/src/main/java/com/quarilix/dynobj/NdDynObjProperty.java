package com.quarilix.dynobj;

import java.io.Serializable;

/**
 * Describes one dynamic-object property by type and name, plus a class name for OBJECT properties.
 */
public class NdDynObjProperty implements Cloneable, Serializable {

	private int type;
	private String name;
	private String dynObjClassName;

	public NdDynObjProperty(int type, String name) {

		// Should equality of properties require identity of the name with
		// the index?  There is that possibility that a set operation to a
		// dynobj could place data into a property previously defined with
		// a different index, but the same data.  For now, the exact same name
		// is required which is enforced by overriding equals.

		this.type = type;
		this.dynObjClassName = null;
		this.name = name;
	}

	public NdDynObjProperty(String dynObjClassName, String name) {

		// Should equality of properties require identity of the name with
		// the index?  There is that possibility that a set operation to a
		// dynobj could place data into a property previously defined with
		// a different index, but the same data.  For now, the exact same name
		// is required which is enforced by overriding equals.

		this(NdDynObjType.OBJECT, name);
		this.dynObjClassName = dynObjClassName;
	}

	/**
	 * Shallow clone; the class implements Cloneable, so the catch branch is not reached.
	 */
	public static NdDynObjProperty copyProperty(NdDynObjProperty property) {

		try {

			return (NdDynObjProperty) property.clone();

		} catch (CloneNotSupportedException e) {

			// Does not happen
			return null;
		}
	}

	public int getType() {

		return this.type;
	}

	public String getName() {

		return this.name;
	}

	public String getDynObjClassName() {

		return this.dynObjClassName;
	}

	@Override
	public int hashCode() {

		// Hash uses only the name and type, which equals also compares, so equal properties hash
		// alike.
		return name.hashCode() + type;
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof NdDynObjProperty)) {
			return false;
		}

		NdDynObjProperty property = (NdDynObjProperty) obj;

		if (!name.equals(property.name)) {
			return false;
		}

		if (type != property.type) {
			return false;
		}

		// For OBJECT properties the class names must also match; a null class name here throws
		// NullPointerException.
		if (type == NdDynObjType.OBJECT && !dynObjClassName.equals(property.dynObjClassName)) {
			return false;
		}

		return true;
	}
}
