/*
 * Growable, zero-based indexed collection backed by a Vector. Values pass through convertIn on the
 * way in and convertOut on the way out. elementAt and setElementAt turn a bad index into an
 * NdWrappedValueException that wraps an NdUnavailableValueException. setElementAt at index size()
 * appends instead of failing. getJavaArray always builds a new converted array, while
 * getJavaVector may return the backing Vector itself.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ArrayOperations;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdWrappedValueException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class NdNativeModifiableIndexedCollectionBase extends NdNativeCollectionBase implements NdNativeModifiableIndexedCollection, NdJavaIndexedCollection, NdNativeCloneable, Serializable, Cloneable {

	static final long serialVersionUID = 8563708366700813372L;
	
	private Vector vector;

	NdNativeModifiableIndexedCollectionBase() {
		this(new Vector());
	}
	
	NdNativeModifiableIndexedCollectionBase(int size) {
		this(new Vector());
		// setSize fills the new slots with null, so a new collection of size 3 holds three nulls.
		this.vector.setSize(size);
	}


	public NdNativeModifiableIndexedCollectionBase(Vector vector) {
		this.vector = vector;
	}

	public Object clone() throws CloneNotSupportedException {
		NdNativeModifiableIndexedCollectionBase cloned = (NdNativeModifiableIndexedCollectionBase)super.clone();
		// The clone gets a new, empty Vector with capacity equal to this size; elements are not
		// copied.
		cloned.vector = new Vector(this.size());
		return cloned;
	}
	
	public boolean isNullObject(Object value) {
		return (value == NULL_OBJECT);
	}
	public int size() {
		return this.vector.size();
	}

	public Enumeration getElementsEnumeration() {
		return this.vector.elements();
	}

	public boolean contains(Object value) {
		return this.vector.contains(this.convertIn(value));
	}

	public int indexOf(Object value) {
		return this.vector.indexOf(this.convertIn(value));
	}

	public int lastIndexOf(Object value) {
		return this.vector.lastIndexOf(this.convertIn(value));
	}

	public Object elementAt(int index) {
		try {
			return this.convertOut(this.vector.elementAt(index));
		} catch (ArrayIndexOutOfBoundsException e) {
			String message = NdStrings.formatOne("InvalidIndex", new Integer(index));
			throw new NdWrappedValueException(new NdUnavailableValueException(message));
		}
	}

	public void setElementAt(Object value, int index) {
		// With size 2, index 2 appends and indices 0 to 1 replace. Index 3 or a negative index is
		// rejected as invalid.
		if (index == this.size()) {
			// Setting one past the end appends the value.
			this.insertElementAt(value, index);
		} else {
			try {
				this.vector.setElementAt(convertIn(value), index);
			} catch (ArrayIndexOutOfBoundsException e) {
				String message = NdStrings.formatOne("InvalidIndex", new Integer(index));
				throw new NdWrappedValueException(new NdUnavailableValueException(message));
			}
		}
	}

	public void removeElementAt(int index) {
		// Unlike elementAt, a bad index here surfaces as Vector's own
		// ArrayIndexOutOfBoundsException.
		this.vector.removeElementAt(index);
	}

	public void insertElementAt(Object value, int index) {
		this.vector.insertElementAt(convertIn(value), index);
	}

	public void removeAllElements() {
		this.vector.removeAllElements();
	}

	public Object getJavaArray(Class elementType) {
		int size = this.size();
		ArrayOperations reflector = NdDotNETLib.getArrayReflectorForElementType(elementType);
		NdValueConverter javaToJavaConverter = getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(elementType)); 		
		NdValueConverter dotNETConverter;
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			dotNETConverter = getInValueConverter(NdJavaTypes.JAVA_OBJECT_CLASS);
		} else {
			dotNETConverter = null;
		}
		Object array = reflector.newInstance(elementType, size);
		// Each value goes through the Java-to-Java converter for the boxed target type first. With
		// .NET support on, it then goes through the Object in-converter before it is stored in the
		// new array.
		for (int i = 0; i < size; i++) {
			Object value = this.elementAt(i);
			if (javaToJavaConverter != null) {
				value = javaToJavaConverter.convert(value);
			}
			if (dotNETConverter != null) {
				value = dotNETConverter.convert(value);
			}
			reflector.setElement(array, i, value);
		}
		return array;
	}
	
	public Vector getJavaVector(Class elementType) {
		Vector vector;
		// A null type or an empty Vector returns the backing Vector itself, so changes to the
		// result reach this collection.
		if (elementType == null || this.vector.size() <= 0) {
			vector = this.vector;
		} else {
			NdValueConverter converter;
			if (elementType != null) {
				converter = getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(elementType));
			} else {
				converter = null;
			}
			if (converter == null) {
				vector = this.vector;
			} else {
				vector = new Vector(this.vector.size());
				for (int i = 0; i < this.vector.size(); i++) {
					// Reads the backing Vector directly, so these values have not passed through
					// convertOut.
					vector.addElement(converter.convert(this.vector.elementAt(i)));
				}
			}
		}
		return vector;
	}
	
	public int getLowerBound() {
		return 0;
	}

	public String toString() {
		return super.toString() + " " + NdStrings.formatOne("NativeModifiableIndexedCollectionFor", this.vector);
	}
}
