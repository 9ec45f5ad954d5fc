package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSupportJavaClass;

/**
 * Represents an immutable primitive object passed as an opeque data object.
 */
public class NdExternalPrimitive implements NdExternalPassThrough, NdSupportJavaClass {
	
	/**
	 * A null here makes hashCode and toString throw, while equals routes through
	 * NdBaseObject.areEqual.
	 */
	private Object object = null;
	
	/**
	 * Constructs a new instance of this class from given object.
	 * @param object object that is an immutable primitive type.
	 */
	protected NdExternalPrimitive(final Object object) {
		this.object = object;
	}

	/**
	 * Returns the object primitive being passed through.
	 * <br>See <code>NdExternalPassThrough</code>.
	 * @see com.quarilix.objects.base.NdExternalPassThrough#getObject()
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * Returns the hash code for the primitive object.
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return object.hashCode();
	}

	/**
	 * Determines whether an externally supported primitive is equal to another.
	 * <br>Another externally supported primitive is compared by its wrapped object; any other object is compared directly to the wrapped object. 
	 * @param o object to compare equality to.
	 * @return true, if the object is equal to this one as described.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object o) {
		final boolean equal;
		// Another wrapper compares by its wrapped object; anything else compares against the
		// wrapped object itself. So a wrapper around "x" equals the plain string "x", but
		// "x".equals(wrapper) is false.
		if (o instanceof NdExternalPrimitive) {
			equal = NdBaseObject.areEqual(this.object, ((NdExternalPrimitive)o).object);
		} else {
			equal = NdBaseObject.areEqual(this.object, o);
		}
		return equal;
	}

	/**
	 * Returns the string representation of the primitive object.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return object.toString();
	}

}
