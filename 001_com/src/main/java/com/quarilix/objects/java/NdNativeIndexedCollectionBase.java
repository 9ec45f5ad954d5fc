/*
 * Wraps a single-rank array, either a Java array or one made through the .NET bridge, as an
 * indexed collection whose indices run from getLowerBound() to getLowerBound() + size() - 1. All
 * element access goes through the ArrayOperations reflector picked for the array. The array,
 * element type and converters are transient: initConverters() must run after javaArray and
 * elementType are set, both in the private constructor and in readObject. Writes go through
 * convertIn, which coerces values to the element type. Reads return stored values unchanged.
 * Serialization writes the array and then the element type name, and readObject reads them back in
 * that same order.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ArrayOperations;
import com.quarilix.objects.dotnet.SerializableHolder;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class NdNativeIndexedCollectionBase extends NdNativeCollectionBase implements NdNativeIndexedCollection, NdJavaIndexedCollection, NdJavaArrayCollection, NdNativeCloneable, Serializable, Cloneable 
{
	static final long serialVersionUID = 7916126645023710458L;
	
	/**
	 * Backing array; its lower bound may be non-zero when it comes from the .NET bridge.
	 */
	private transient Object javaArray;
	private transient Class elementType;
	private transient NdValueConverter inConverter;
	private transient NdIndexedCollection.NdIndexedCollectionConverter indexedConverter;
	/**
	 * Reflector chosen for javaArray; size, lower bound, rank and element get/set all go through
	 * it.
	 */
	private transient ArrayOperations arrayReflector;
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The array fields are transient, so they are written by hand after the default state, in
		// the order readObject expects.
		NdDotNETLib.defaultWriteObjectHelper(out, this);
		
		// With .NET support on, the array is wrapped in a serializable handle, and readObject
		// unwraps it through SerializableHolder.
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			out.writeObject(NdDotNETLib.newSerializableObjectHandle(javaArray));
		} else {
			out.writeObject(javaArray);
		}
		
		// Only the class name is stored; readObject reloads the Class from it.
		out.writeUTF(elementType.getName());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(in, this);
		
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			javaArray = ((SerializableHolder)in.readObject()).getValue();
		} else {
			javaArray = in.readObject();
		}
		
		String elementTypeName = in.readUTF();
	
		NdClassLoadingContext classLoadingContext;
		// Only an NdObjectInputStream carries a class loading context; a plain stream loads the
		// type with a null context.
		if (in instanceof NdObjectInputStream) {
			classLoadingContext = ((NdObjectInputStream)in).getClassLoadingContext();
		} else {
			classLoadingContext = null;
		}	
		
		elementType = NdBaseObject.loadClassOrType(classLoadingContext, elementTypeName);
	
		// Converters and the reflector are rebuilt here because deserialization does not run the
		// constructors.
		initConverters();
	}
	
	protected final Class getElementType() {
		return elementType;
	}
	
	NdNativeIndexedCollectionBase(NdClassLoadingContext context, Class elementType) {
		this(context, elementType, 0);
	}
	
	private static Object newArray(Class elementType, int size, int lowerBound) {
		Object array;
		// A non-zero lower bound is used only when .NET support is on; otherwise a zero-based
		// array of the given size is made.
		if (lowerBound != 0 && NdDotNETLib.isDotNETSupportEnabled()) {
			array = NdDotNETLib.getDotNETArrayReflector().newJaggedInstance(elementType, new int[] { size }, new int[] { lowerBound });
		} else {
			array = NdDotNETLib.getArrayReflectorForElementType(elementType).newInstance(elementType, size);
		}
		return array;
	}
	
	NdNativeIndexedCollectionBase(NdClassLoadingContext context, Class elementType, int size) {
		this(context, newArray(elementType, size, 0), elementType);
	}
	
	NdNativeIndexedCollectionBase(NdClassLoadingContext context, Class elementType, int size, int lowerBound) {
		this(context, newArray(elementType, size, lowerBound), elementType);
	}

	NdNativeIndexedCollectionBase(NdClassLoadingContext context, int size) {
		// Builds a zero-based Object[] directly, so no reflector lookup by element type is needed.
		this(context, new Object[size], NdJavaTypes.JAVA_OBJECT_CLASS);
	}
	
	NdNativeIndexedCollectionBase(NdClassLoadingContext context, int size, int lowerBound) {
		this(context, NdJavaTypes.JAVA_OBJECT_CLASS, size, lowerBound);
	}
	
	/**
	 * Picks at most one converter. Array element types get the indexed-collection converter, so
	 * nested collections become arrays. Java arrays get an in-converter only for short, int, byte,
	 * float and char, boxed or primitive. Non-Java arrays get one for elementType when .NET
	 * support is on. Any other case leaves both converters null, and values are stored as given.
	 */
	private void initConverters() {		
		arrayReflector = NdDotNETLib.getArrayReflectorForArray(javaArray);
	
		if (elementType.isArray()) {
			indexedConverter = NdIndexedCollection.getIndexedCollectionConverter();
		} else if (arrayReflector instanceof NdJavaArrayReflector) {
			if (elementType.equals(NdJavaTypes.JAVA_SHORT_CLASS) || elementType.equals(short.class)) {
				inConverter = getInValueConverter(NdJavaTypes.JAVA_SHORT_CLASS);
			} else if (elementType.equals(NdJavaTypes.JAVA_INTEGER_CLASS) || elementType.equals(int.class)) {
				inConverter = getInValueConverter(NdJavaTypes.JAVA_INTEGER_CLASS);
			} else if (elementType.equals(NdJavaTypes.JAVA_BYTE_CLASS) || elementType.equals(byte.class)) {
				inConverter = getInValueConverter(NdJavaTypes.JAVA_BYTE_CLASS);
			} else if (elementType.equals(NdJavaTypes.JAVA_FLOAT_CLASS) || elementType.equals(float.class)) {
				inConverter = getInValueConverter(NdJavaTypes.JAVA_FLOAT_CLASS);
			} else if (elementType.equals(NdJavaTypes.JAVA_CHARACTER_CLASS) || elementType.equals(char.class)) {
				inConverter = getInValueConverter(NdJavaTypes.JAVA_CHARACTER_CLASS);	
			}
		} else if (NdDotNETLib.isDotNETSupportEnabled()) {
			inConverter = getInValueConverter(elementType);
		}
	}
	
	private NdNativeIndexedCollectionBase(NdClassLoadingContext context, Object javaArray, Class elementType) {
		this.javaArray = javaArray;
		this.elementType = elementType; 
		// Must come before the rank check, because that check needs arrayReflector.
		this.initConverters();

		// A rectangular array has rank 2 or more and cannot be indexed by one int, so it is
		// rejected.
		if (arrayReflector.getRank(this.javaArray) != 1) {
			throw new IllegalArgumentException(NdStrings.getString("CannotConstructNativeIndexedCollectionFromRectangularArray"));
		}
	}
	
	public NdNativeIndexedCollectionBase(NdClassLoadingContext context, Object src) {
		this(context, src, NdDefaultClassLoadingContext.getComponentTypeForObject(context, src));
	}
	
	public NdNativeIndexedCollectionBase(Object src) {
		this(null, src);
	}

	/**
	 * inConverter takes precedence. indexedConverter is used only when no in-converter was chosen,
	 * which is the case for array element types.
	 */
	protected Object convertIn(Object value) {		
		if (inConverter != null) {
			value = inConverter.convert(value);
		} else if (indexedConverter != null) {
			value = indexedConverter.convert(value, elementType);
		}
		return value;
	}
	
	/**
	 * Applies only the scalar in-converter, so a search value is coerced to the element type, e.g.
	 * an Integer for a short[] array, before areEqual compares it.
	 */
	protected Object convertInForComparison(Object value) {
		if (inConverter != null) {
			value = inConverter.convert(value);
		}
		return value;
	}
	
	protected Object convertOut(Object value) {
		return value;
	}

	/**
	 * The clone gets a new array of the same size, element type and lower bound; element values
	 * are copied into it (shallow copy).
	 */
	public Object clone() throws CloneNotSupportedException {
		NdNativeIndexedCollectionBase cloned = (NdNativeIndexedCollectionBase)super.clone();
		// The copy loop runs over the real index range, so with lower bound 2 and size 3 it copies
		// indices 2, 3 and 4.
		int lowerBound = getLowerBound();
		if (lowerBound == 0) {
			cloned.javaArray = arrayReflector.newInstance(elementType, this.size());
		} else {
			cloned.javaArray = arrayReflector.newJaggedInstance(elementType, new int[] { this.size() }, new int[] { lowerBound });
		}
		int upperBound = lowerBound + this.size();
		for (int i = lowerBound; i < upperBound; i++) {
			arrayReflector.setElement(cloned.javaArray, i, arrayReflector.getElement(this.javaArray, i));
		}
		return cloned;
	}
	
	public boolean isNullObject(Object value) {
		return (value == NULL_OBJECT);
	}
	
	public int size() {
		return arrayReflector.getLength(javaArray);
	}

	public Enumeration getElementsEnumeration() {
		return new ElementEnumeration();
	}
	
	public Enumeration elements() {
		return this.getElementsEnumeration();
	}

	public boolean contains(Object value) {
		boolean contains = false;
		Object comparableValue = convertInForComparison(value);
		int lowerBound = getLowerBound();
		int upperBound = lowerBound + size();
		for (int i = lowerBound; i < upperBound; i++) {
			Object v = elementAt(i);
			if (NdBaseObject.areEqual(v, comparableValue)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public int indexOf(Object value) {
		// The not-found result is one below the lower bound: -1 for a zero-based array, 0 for an
		// array based at 1.
		int indexOf = this.getLowerBound() - 1;
		Object comparableValue = convertInForComparison(value);
		int lowerBound = getLowerBound();
		int upperBound = lowerBound + size();
		for (int i = lowerBound; i < upperBound; i++) {
			Object v = elementAt(i);
			if (NdBaseObject.areEqual(v, comparableValue)) {
				indexOf = i;
				break;
			}
		}
		return indexOf;
	}

	public int lastIndexOf(Object value) {
		int lastIndexOf = this.getLowerBound() - 1;
		Object comparableValue = convertInForComparison(value);
		int lowerBound = getLowerBound();
		// Scans from the highest index down, so the first match found is the last occurrence.
		for (int i = lowerBound + size() - 1; i >= lowerBound; i--) {
			Object v = elementAt(i);
			if (NdBaseObject.areEqual(v, comparableValue)) {
				lastIndexOf = i;
				break;
			}
		}
		return lastIndexOf;
	}

	public Object elementAt(int index) {
		return arrayReflector.getElement(javaArray, index);
	}

	public void setElementAt(Object value, int index) {
		// The value is coerced to the element type before it is stored; index is an absolute index
		// that includes the lower bound.
		Object inValue = convertIn(value);
		arrayReflector.setElement(javaArray, index, inValue);
	}
	
	/**
	 * Captures size and lower bound when it is created. With lower bound 1 and size 3 it returns
	 * indices 1, 2 and 3, and hasMore turns false after index 3. With size 0 it reports no
	 * elements at once.
	 */
	private final class ElementEnumeration implements Enumeration {
		
		private int index;
		private boolean hasMore;
		private final int size;
		private final int lastIndex;
		
		ElementEnumeration() {
			this.size = NdNativeIndexedCollectionBase.this.size();
			this.index = NdNativeIndexedCollectionBase.this.getLowerBound();
			this.lastIndex = this.index + this.size - 1;
			if (this.size > 0) {
				this.hasMore = true;
			} else {
				this.hasMore = false;
			}
		}
		
		public boolean hasMoreElements() {
			return this.hasMore;
		}
		
		public Object nextElement() {
			if (this.hasMore) {
				Object element = NdNativeIndexedCollectionBase.this.elementAt(this.index);
				this.index++;
				if (this.index > this.lastIndex) {
					this.hasMore = false;
				}
				return element;
			} else {
				throw new NoSuchElementException();
			}
		}
	}
	
	public Object getJavaArray(Class elementType) {
		Object copy;
		// A matching type returns the backing array itself, so writes to the result change this
		// collection.
		if (this.elementType.equals(elementType)) {
			copy = this.javaArray;
		} else {
			int size = this.size();
			// Otherwise a zero-based array of the requested type is filled, so element lowerBound
			// lands at index 0.
			copy = this.arrayReflector.newInstance(elementType, size);
			int lowerBound = getLowerBound();
			int upperBound = lowerBound + size();
		    for (int i = lowerBound; i < upperBound; i++) {
				Object value = this.elementAt(i);
				this.arrayReflector.setElement(copy, i - lowerBound, value);
			}	
		}
		return copy;
	}
	
	public Object getJavaArray() {
		return this.javaArray;
	}
	
	public Vector getJavaVector(Class elementType) {
		int size = size();
		Vector vector = new Vector(size);
		NdValueConverter converter;
		// The parameter elementType is the requested target type, while this.elementType is the
		// stored one. A stored type that is not a boxed Java primitive, with .NET enabled, is
		// converted from .NET values to the boxed target, or to Object when no target is given.
		// Otherwise a target type alone gives a Java-to-Java conversion, and with neither no
		// conversion is done.
		if (NdDotNETLib.isDotNETSupportEnabled() && !NdJavaTypes.isBoxedJavaPrimitiveType(this.elementType)) {
			converter = getDotNETToJavaBoxedValueConverter(elementType == null ? NdJavaTypes.JAVA_OBJECT_CLASS : NdJavaTypes.getBoxedType(elementType));
		} else if (elementType != null) {
			converter = getJavaToJavaBoxedValueConverter(NdJavaTypes.getBoxedType(elementType));
		} else {
			converter = null;
		}
		int lowerBound = this.getLowerBound();
		int upperBound = lowerBound + this.size();
		for (int i = lowerBound; i < upperBound; i++) {
			Object element = this.elementAt(i);
			if (converter != null) {
				element = converter.convert(element);
			}
			vector.addElement(element);
		}
		return vector;
	}
	
	public int getLowerBound() {
		return this.arrayReflector.getLowerBound(this.javaArray);
	}
	
	public String toString() {
		return super.toString() + " " + NdStrings.formatTwo("NativeIndexedCollectionFor", this.javaArray, this.elementType.getName());
	}

}
