/*
 * Converts values to marker-delimited strings and back for the HMI layer. serializeValue
 * dispatches on runtime type to the vector, array and exception serializers, which call it again
 * for each element, so nested structures are written recursively. The deserializers find markers
 * with indexOf and rebuild each element through a one-argument constructor of a caller-given
 * class. They recurse with a DeserializeCursor that reports how far a nested call got. String[][]
 * values use a separator with "_2_" inserted in its middle for the inner level, and method calls
 * and exceptions use flat formats split by tokenizeString.
 */
package com.quarilix.util.hmi;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

// Serialization of HMI values to and from strings.
//
// Nulls are serialized as "_NULL_OBJECT_" (or the typed markers _NULL_VECTOR,
// _NULL_ARRAY and the null map marker), and "_NULL_OBJECT_" is deserialized
// back to null.
//
// Vectors, maps and object arrays are serialized as a size marker followed by
// the size, a begin marker, each element followed by an element marker, and an
// end marker.  Nested vectors and arrays are serialized in place.
//////////////////////////////////////////////////////////////////////////////
public class NdHmiSerializer implements NdHmiConstants
{
	public static final String _NULL = "_NULL_OBJECT_";
	public static final String _NULL_VECTOR = "_NULL_VECTOR_";
	public static final String _NULL_ARRAY = "_NULL_ARRAY_";
	private static final String NULL_MAP = "_NULL_MAP_";
	/**
	 * deserializeBoolean compares against this exactly, so "TRUE" or " true" read back as false.
	 */
	private static final String TRUE_STRING= Boolean.TRUE.toString();
	/**
	 * Placed into the middle of a separator by insertNestedSeparator to build the inner-row
	 * separator of a 2D array.
	 */
	private static final String NESTED_SEPARATOR = "_2_";

	/**
	 * Two elements "a" and "b" give
	 * "__ND_VEC_SIZE2__ND_VEC_BEGa__ND_VEC_ELTb__ND_VEC_ELT__ND_VEC_END": the size digits sit
	 * between VEC_SIZE and VEC_BEG, and every element, the last included, is followed by VEC_ELT.
	 */
	private static final String VEC_SIZE = "__ND_VEC_SIZE";
	private static final String VEC_BEG = "__ND_VEC_BEG";
	private static final String VEC_END = "__ND_VEC_END";
	private static final String VEC_ELT = "__ND_VEC_ELT";

	private static final String ARR_SIZE = "__ND_ARR_SIZE";
	private static final String ARR_BEG = "__ND_ARR_BEG";
	private static final String ARR_END = "__ND_ARR_END";
	private static final String ARR_ELT = "__ND_ARR_ELT";
	/**
	 * EMPTY_ARRAY stands for any zero-length array, and EMPTY_INNER_ARRAY for an empty row inside
	 * a 2D array, so that row still yields a token when the outer level is split.
	 */
	private static final String EMPTY_ARRAY = "__ND_EMP_ARR__";
	private static final String EMPTY_INNER_ARRAY = "__ND_EMP_INN_ARR__";

	private static final String MAP_SIZE = "__ND_MAP_SIZE";
	private static final String MAP_BEG = "__ND_MAP_BEG";
	private static final String MAP_END = "__ND_MAP_END";
	private static final String MAP_KEY = "__ND_MAP_KEY";
	private static final String MAP_ELT = "__ND_MAP_ELT";

	// lazily loaded class objects
	static Class stringClass, objectArrayClass;

	/**
	 * Tests run in order, so a Throwable is never reached by toString. Maps are not dispatched
	 * here and fall through to toString. A String is returned unchanged, so the text
	 * "_NULL_OBJECT_" reads back as null.
	 */
	public String serializeValue(Object value)
	{
		if (value == null)
		{
			return _NULL;
		}
		if (value instanceof NdHmiSerializableType)
		{
			return ((NdHmiSerializableType) value).serializeValue();
		}
		if (value instanceof String)
		{
			return (String)value;
		}
		if (value instanceof Throwable)
		{
			return serializeException((Throwable)value);
		}
		if (value instanceof Vector)
		{
			return serializeVector((Vector)value);
		}
		// Arrays of any component type, primitives included, are handled by serializeArray.
		if (value.getClass().isArray())
		{
			return serializeArray(value);
		}
		return value.toString();
	}

	//////////////////////////////////////////////////////////////////////////////
	// serialization
	//////////////////////////////////////////////////////////////////////////////
	public String serializeVector(Vector vector)
	{
		if (vector == null)
		{
			return _NULL_VECTOR;
		}

		Object value;
		StringBuffer sb = new StringBuffer();
		sb.append(VEC_SIZE);
		int size = vector.size();
		sb.append(size);
		sb.append(VEC_BEG);
		// Each element goes through serializeValue, so a nested vector writes its own
		// VEC_SIZE..VEC_END block inline. The trailing VEC_ELT is what the deserializer uses to
		// step past it.
		for (int i=0; i < size; i++)
		{
			value =  vector.elementAt(i);
			sb.append(serializeValue(value));
			sb.append(VEC_ELT);
		}
		sb.append(VEC_END);

		return sb.toString();
	}

	//////////////////////////////////////////////////////////////////////////////
	// deserialization
	//////////////////////////////////////////////////////////////////////////////
	private class DeserializeCursor
	{
		/**
		 * Index, relative to the string handed to a nested call, just after that call's last
		 * VEC_ELT/ARR_ELT; the caller adds it to the offset where the nested block began.
		 */
		int position;
	}
	
	/**
	 * Takes the first public constructor with a single parameter that
	 * NdBaseObject.isAssignableFrom accepts for String, in getConstructors order, which Java
	 * leaves unspecified. It returns null when none qualifies.
	 */
	private Constructor findStringConstructor(Class elementClass)
	{
		Constructor elementConstructors[] = elementClass.getConstructors();
		Class ctorParms[];
		Constructor rtnCTor = null;
		for (int nCtor = 0; nCtor < elementConstructors.length; nCtor++)
		{
			ctorParms = elementConstructors[nCtor].getParameterTypes();
			if (ctorParms.length == 1)
			{
				if (NdBaseObject.isAssignableFrom(ctorParms[0], String.class))
				{
					rtnCTor = elementConstructors[nCtor];
					break;
				}
			}
		}
		return rtnCTor;
	}
	
	/**
	 * The null marker is checked before any class is loaded. A missing class, no usable
	 * constructor, or a failing constructor also gives null, so such an element cannot be told
	 * apart from a serialized null.
	 */
	private Object deserializeElement(String serValue, String elementClassname)
	{
		if (serValue.equals(_NULL))
		{
			return null;
		}
		try
		{
			Class elementClass = Class.forName(elementClassname);
			Object args[] = new Object[1];
			args[0] = serValue;
			Constructor stringCtor = findStringConstructor(elementClass);
			if (stringCtor == null)
			{
				// unsupported
				return null;
			}
			return NdDotNETLib.getJavaReflectionSupport().
				getConstructorReflector(stringCtor).newInstance(args);
		}
		catch (ClassNotFoundException e)
		{
			// unsupported
			return null;
		}
		catch (Exception e)
		{
			// unsupported
			return null;
		}
	}
	
	/**
	 * Expects serValue to begin with VEC_SIZE. With "__ND_VEC_SIZE2__ND_VEC_BEG...", idxSliceSize
	 * is 13 and the digits up to the first VEC_BEG parse to 2.
	 */
	public Vector _deserializeVector(String serValue, DeserializeCursor cursor, 
			Class elementClass)
	{
		if (serValue == null || serValue.length() == 0)
		{
			return new Vector();
		}
		if (serValue.equals(_NULL) || serValue.equals(_NULL_VECTOR))
		{
			return null;
		}

		int idxSliceSize = VEC_SIZE.length();
		int idxSliceBeg = serValue.indexOf(VEC_BEG, idxSliceSize);
		int sliceSize = Integer.parseInt(serValue.substring(idxSliceSize, idxSliceBeg));

		String elementClassname = elementClass.getName();
		int idxVecBeg = idxSliceBeg + VEC_BEG.length();

		Vector vector = new Vector(sliceSize);

		Vector subVector;

		int nextVEC_ARG, nextVEC_ELT;
		Object element;

		// The loop runs once per declared element. If neither marker is found, the pass adds
		// nothing and leaves the index unchanged.
		for (int i=0; i<sliceSize; i++)
		{
			// a nested vector starts with VEC_SIZE; a plain element ends at
			// the next VEC_ELT
			nextVEC_ARG = serValue.indexOf(VEC_SIZE, idxVecBeg);
			nextVEC_ELT = serValue.indexOf(VEC_ELT, idxVecBeg);
			// An element is plain when a VEC_ELT exists and comes before the next VEC_SIZE (or
			// there is none). For "a__ND_VEC_ELT__ND_VEC_SIZE1...", the VEC_ELT at 1 precedes
			// VEC_SIZE at 14, so "a" is read as plain.
			if (nextVEC_ARG < 0 && nextVEC_ELT > (-1)
					|| (nextVEC_ARG > (-1) && nextVEC_ELT > (-1) && nextVEC_ELT < nextVEC_ARG))
			{
				// plain element
				String substring = serValue.substring(idxVecBeg, nextVEC_ELT);
				element = deserializeElement(substring, elementClassname);
				vector.addElement(element);
				idxVecBeg = nextVEC_ELT + VEC_ELT.length();
			}
			else
			if (nextVEC_ARG > (-1))
			{
				// The nested call parses from its own VEC_SIZE to the end of the string. Its
				// cursor stops at its VEC_END, so adding VEC_END and VEC_ELT lengths moves past
				// the nested block and the outer element marker.
				String substring = serValue.substring(nextVEC_ARG);
				DeserializeCursor subCursor = new DeserializeCursor();
				// The same elementClass is passed down, so elements at every depth are built with
				// one constructor.
				subVector = _deserializeVector(substring, subCursor, elementClass);
				vector.addElement(subVector);
				idxVecBeg = nextVEC_ARG + subCursor.position + VEC_END.length() + VEC_ELT.length();
			}
		}
		// The position is left after the last element marker, at this level's VEC_END, which is
		// how an enclosing call skips this block.
		cursor.position = idxVecBeg;
		return vector;
	}
	
	/**
	 * Deserializes a vector whose elements are created with the String
	 * constructor of elementClass.  A serialized null gives null, an empty or
	 * null string gives an empty vector.
	 */
	public Vector deserializeVector(String serValue, Class elementClass)
	{
		// The top-level cursor is only needed by nested calls, and its final position is
		// discarded.
		DeserializeCursor cursor = new DeserializeCursor();
		return _deserializeVector(serValue, cursor, elementClass);
	}

	/**
	 * Entries follow the key-set iterator order, each written as key, MAP_KEY, value, MAP_ELT,
	 * inside MAP_SIZE/MAP_BEG/MAP_END. A null map gives the private NULL_MAP marker.
	 */
	public String serializeMap(Map map)
	{
		if (map == null)
		{
			return NULL_MAP;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(MAP_SIZE);
		sb.append(map.size());
		sb.append(MAP_BEG);

		Iterator keyiter = map.keySet().iterator();
		Object opKey;
		Object opValue;
		while (keyiter.hasNext())
		{
			opKey = keyiter.next();
			sb.append(serializeValue(opKey));
			sb.append(MAP_KEY);
			opValue = map.get(opKey);
			sb.append(serializeValue(opValue));
			sb.append(MAP_ELT);
		}
		sb.append(MAP_END);

		return sb.toString();
	}
	
	/**
	 * mapClass needs an accessible no-argument constructor. Failures surface as
	 * InstantiationException or IllegalAccessException, which deserializeMap wraps.
	 */
	public Map _deserializeMap(String serValue, Class mapClass, 
			DeserializeCursor cursor, Class keyClass, Class valueClass) 
			throws InstantiationException, IllegalAccessException
	{
		if (serValue == null || serValue.length() == 0)
		{
			return (Map)mapClass.newInstance();
		}

		if (serValue.equals(_NULL) || serValue.equals(NULL_MAP))
		{
			return null;
		}

		int idxSize = MAP_SIZE.length();
		int idxStartMap= serValue.indexOf(MAP_BEG, idxSize);
		int size = Integer.parseInt(serValue.substring(idxSize, idxStartMap));

		String keyClassname = keyClass.getName();
		String elementClassname = valueClass.getName();

		int idxStartEntry = idxStartMap + MAP_BEG.length();

		Map map = (Map)mapClass.newInstance();

		String substring;
		String keyStr;
		String valStr;
		String rawString;
		Object opKey;
		Object opElement;

		int nextMAP_SIZE, nextMAP_ELT, idxMAP_KEY;

		for (int i=0; i<size; i++)
		{
			nextMAP_SIZE = serValue.indexOf(MAP_SIZE, idxStartEntry);
			nextMAP_ELT = serValue.indexOf(MAP_ELT, idxStartEntry);
			if (nextMAP_SIZE < 0 && nextMAP_ELT > (-1)
					|| (nextMAP_SIZE > (-1) && nextMAP_ELT > (-1) && nextMAP_ELT < nextMAP_SIZE))
			{
				// plain key/value entry
				rawString = serValue.substring(idxStartEntry, nextMAP_ELT);
				// The key ends at the first MAP_KEY in the entry, so key text must not contain
				// MAP_KEY, while the value may contain it.
				idxMAP_KEY = rawString.indexOf(MAP_KEY);
				keyStr = rawString.substring(0, idxMAP_KEY);
				valStr = rawString.substring(idxMAP_KEY + MAP_KEY.length());
				// Keys and values are each built from their own class, and a null-marker key
				// becomes a null key passed to the map's put.
				opKey = deserializeElement(keyStr, keyClassname);
				opElement = deserializeElement(valStr, elementClassname);
				map.put(opKey, opElement);
				idxStartEntry = nextMAP_ELT + MAP_ELT.length();
			}
			else
			if (nextMAP_SIZE > (-1))
			{
				substring = serValue.substring(nextMAP_SIZE);
				DeserializeCursor subCursor = new DeserializeCursor();
				// Entries of a nested MAP_SIZE block are merged into this map with putAll rather
				// than stored as one value.
				Map partialMap = _deserializeMap(substring, mapClass, subCursor, keyClass, valueClass);
				map.putAll(partialMap);
				idxStartEntry = nextMAP_SIZE + subCursor.position + VEC_END.length() + VEC_ELT.length();
			}
		}
		cursor.position = idxStartEntry;
		return map;
	}
	
	/**
	 * Deserializes a map of type mapClass whose keys and values are created
	 * with the String constructors of keyClass and valueClass.  A serialized
	 * null gives null, an empty or null string gives an empty map.
	 */
	public Map deserializeMap(String serValue, Class mapClass, Class keyClass, 
			Class valueClass)
	{
		try
		{
			DeserializeCursor cursor = new DeserializeCursor();
			return _deserializeMap(serValue, mapClass, cursor, keyClass, valueClass);
		}
		catch (InstantiationException e)
		{
			throw new NdHmiException(NdStrings.getString("ErrorWhileDeserializingMap"), e);
		}
		catch (IllegalAccessException e)
		{
			throw new NdHmiException(NdStrings.getString("ErrorWhileDeserializingMap"), e);
		}
	}

	/**
	 * Same layout as serializeVector with ARR markers. serializeArray reaches it only for a
	 * non-empty array whose class is exactly Object[].
	 */
	public String serializeObjectArray(Object[] array)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(ARR_SIZE);
		int size = array.length;
		sb.append(size);
		sb.append(ARR_BEG);
		Object element;
		for (int i=0; i < size; i++)
		{
			element =  array[i];
			sb.append(serializeValue(element));
			sb.append(ARR_ELT);
		}
		sb.append(ARR_END);

		return sb.toString();
	}
	
	public Object[] _deserializeObjectArray(String serValue, DeserializeCursor cursor, 
			Class elementClass)
	{
		// Both a null string and EMPTY_ARRAY yield a zero-length array, while the two null markers
		// yield null.
		if (serValue == null || serValue.equals(EMPTY_ARRAY) || serValue.length() == 0)
		{
			return new Object[0];
		}
		if (serValue.equals(_NULL) || serValue.equals(_NULL_ARRAY))
		{
			return null;
		}

		int idxSliceSize = ARR_SIZE.length();
		int idxSliceBeg = serValue.indexOf(ARR_BEG, idxSliceSize);
		int sliceSize = Integer.parseInt(serValue.substring(idxSliceSize, idxSliceBeg));

		String elementClassname = elementClass.getName();
		int idxArrBeg = idxSliceBeg + ARR_BEG.length();

		// The array length is fixed by the declared size, so any slot a pass does not fill stays
		// null.
		Object[] array = new Object[sliceSize];

		Object[] subArray;

		int nextARR_ARG, nextARR_ELT;
		Object element;

		for (int i=0; i<sliceSize; i++)
		{
			// a nested array starts with ARR_SIZE; a plain element ends at
			// the next ARR_ELT
			nextARR_ARG = serValue.indexOf(ARR_SIZE, idxArrBeg);
			nextARR_ELT = serValue.indexOf(ARR_ELT, idxArrBeg);
			if (nextARR_ARG < 0 && nextARR_ELT > (-1)
					|| (nextARR_ARG > (-1) && nextARR_ELT > (-1) && nextARR_ELT < nextARR_ARG))
			{
				// plain element
				String substring = serValue.substring(idxArrBeg, nextARR_ELT);
				element = deserializeElement(substring, elementClassname);
				array[i] = element;
				idxArrBeg = nextARR_ELT + ARR_ELT.length();
			}
			else
			if (nextARR_ARG > (-1))
			{
				String substring = serValue.substring(nextARR_ARG);
				DeserializeCursor subCursor = new DeserializeCursor();
				subArray = _deserializeObjectArray(substring, subCursor, elementClass);
				// A nested block is stored as an Object[] element, its leaves built with the same
				// elementClass.
				array[i] = subArray;
				idxArrBeg = nextARR_ARG + subCursor.position + ARR_END.length() + ARR_ELT.length();
			}
		}
		cursor.position = idxArrBeg;
		return array;
	}
	
	public Object[] deserializeObjectArray(String serValue, Class elementClass)
	{
		DeserializeCursor cursor = new DeserializeCursor();
		return _deserializeObjectArray(serValue, cursor, elementClass);
	}	

	/**
	 * Uses HMI_SEPARATOR from NdHmiConstants between elements.
	 */
	public String serializeArray(Object value)
	{
		return serializeArray(value, HMI_SEPARATOR);
	}
	
	/**
	 * Routes by class: null gives _NULL_ARRAY, String[][] goes to serialize2DArray, and other
	 * names with '[' at index 1, such as "[[I", are rejected. Empty arrays give EMPTY_ARRAY, exact
	 * Object[] uses the marker format, and all other arrays are joined with sep.
	 */
	public String serializeArray(Object value, String sep)
	{
		if (value == null)
		{
			return _NULL_ARRAY;
		}

		String fullClassName = value.getClass().getName();
		if (fullClassName.equals("[[Ljava.lang.String;"))
		{
			return serialize2DArray((String[][]) value);
		}

		// other multi dimensional arrays are not supported
		if (fullClassName.charAt(1) == '['
				|| (fullClassName.length() > 2 && fullClassName.charAt(2) == '['))
		{
			throw new NdHmiException(NdStrings.formatOne(
									"CannotSerializeMultiDimensionalArrayOfType", fullClassName));
		}
		
		// java.lang.reflect.Array reads length and elements of primitive arrays too, boxing each
		// element.
		int length = Array.getLength(value);
		if (length == 0)
		{
			return EMPTY_ARRAY;
		}
		
		// The first call loads the Object[] class into the static field, and later calls reuse it.
		// String[] and other subclasses fail this identity test and use the joined format.
		if (value.getClass() == (objectArrayClass==null?
				(objectArrayClass = classForName("[Ljava.lang.Object;")):objectArrayClass))
		{
			return serializeObjectArray((Object[]) value);
		}

		StringBuffer sb = new StringBuffer();
		// With sep "##", {"a","b"} becomes "a##b", with no trailing separator. An element
		// containing sep would split into extra tokens on reading.
		for (int i=0;i < length;i++)
		{
			if (i > 0)
			{
				sb.append(sep);
			}
			Object obj = Array.get(value, i);
			String serialized = serializeValue(obj);
			sb.append(serialized);
		}

		return sb.toString();
	}

	//////////////////////////////////////////////////////////////////////////////
	// arrays
	//////////////////////////////////////////////////////////////////////////////

	public String serialize2DArray(String[][] array)
	{
		return serialize2DArray(array, HMI_SEPARATOR);
	}
	
	/**
	 * With sep "##", {{"a","b"},{}} gives rows "a#_2_#b" and EMPTY_INNER_ARRAY, then
	 * "a#_2_#b##__ND_EMP_INN_ARR__". A null row is written as _NULL_ARRAY.
	 */
	public String serialize2DArray(String[][] array, String sep)
	{
		if (array == null)
		{
			return _NULL_ARRAY;
		}
		if (array.length == 0)
		{
			return EMPTY_ARRAY;
		}

		String nestedSep = insertNestedSeparator(sep);
    	String[] serialized1dArrays = new String[array.length];
    	for (int i=0; i<array.length; i++)
    	{
    		serialized1dArrays[i] = serializeArray(array[i], nestedSep);
			// A row {""} also serializes to "" and is replaced, so it reads back as an empty row.
			if (serialized1dArrays[i].length() == 0
					|| serialized1dArrays[i].equals(EMPTY_ARRAY))
			{
				serialized1dArrays[i] = EMPTY_INNER_ARRAY;
			}
    	}
		return serializeArray(serialized1dArrays, sep);
	}
	
	public String[][] deserialize2DStringArray(String serialized2DArray)
	{
		return deserialize2DStringArray(serialized2DArray, HMI_SEPARATOR);
	}

	// see serialize2DArray
	public String[][] deserialize2DStringArray(String serialized2DArray, String sep)
	{
		// A null, empty or EMPTY_ARRAY input gives a zero-length array, and the null markers give
		// null. Otherwise the input is split on sep and each token on the nested separator.
		if (serialized2DArray == null 
								|| serialized2DArray.equals(EMPTY_ARRAY) ||
									serialized2DArray.length() == 0)
		{
			return new String[0][0];
		}

		if (serialized2DArray.equals(_NULL) || serialized2DArray.equals(_NULL_ARRAY))
		{
			return null;
		}

		String nestedSep = insertNestedSeparator(sep);

		// tokenize the 1D array
		String[] tokenized1dArray = deserializeStringArray(serialized2DArray, sep);
		String[][] array2D = new String[tokenized1dArray.length][];

		String serialized1dArray;
		for (int i=0; i < tokenized1dArray.length; i++)
		{
			// serializeValue returns a String token unchanged but turns a null token, produced by
			// tokenizeString from "_NULL_OBJECT_", back into _NULL, which deserializeStringArray
			// then maps to a null row.
			serialized1dArray = serializeValue(tokenized1dArray[i]);
			// empty 1d arrays are serialized as EMPTY_INNER_ARRAY,
			// which must be returned as new String[0]
			if (serialized1dArray.equals(EMPTY_INNER_ARRAY))
			{
				array2D[i] = new String[0];
			}
			else
			{
				array2D[i] = deserializeStringArray(serialized1dArray, nestedSep);
			}
		}

		return array2D;
	}

	/**
	 * Splits sep at length/2: "##" becomes "#_2_#", "|" becomes "_2_|", and an empty sep becomes
	 * "_2_".
	 */
	private String insertNestedSeparator(String sep)
	{
    	// insert "_2_" in the middle of the separator
    	StringBuffer sepStrBuf = new StringBuffer(sep.length() + NESTED_SEPARATOR.length());
    	int sepMidIdx = sep.length() / 2;
    	sepStrBuf.append(sep.substring(0, sepMidIdx));
		sepStrBuf.append(NESTED_SEPARATOR);
		sepStrBuf.append(sep.substring(sepMidIdx));
		
		return sepStrBuf.toString(); 
	}

	//////////////////////////////////////////////////////////////////////////////
	// exception
	//////////////////////////////////////////////////////////////////////////////

	public String serializeException(Throwable exception)
	{
		// Yields header, separator, class name, separator, message. A null message is appended as
		// the text "null".
		StringBuffer sb = new StringBuffer();
    	sb.append(HMI_EXCEPTION_HEADER);
    	sb.append(HMI_EXCEPTION_SEP);
		sb.append(exception.getClass().getName());
    	sb.append(HMI_EXCEPTION_SEP);
		sb.append(exception.getMessage());
    	return sb.toString();
	}

	public Throwable deserializeException(String serialized)
	{
		Throwable result = null;
		try
		{
			// Token 1 is the class name and token 2 the message, so a message containing
			// HMI_EXCEPTION_SEP is cut at it.
			String[] parms = tokenizeString(serialized, HMI_EXCEPTION_SEP);
			String exceptionClassName = parms[1];
			String exceptionMessage = parms[2];

			// Needs a public constructor taking exactly String. Any failure, including too few
			// tokens or a non-Throwable class, returns an NdHmiException wrapping the cause
			// instead of throwing.
			Constructor constructor = Class.forName(
							exceptionClassName).getConstructor(
									new Class[]{(stringClass==null?
											(stringClass=classForName("java.lang.String")):stringClass)});
            result = (Throwable) constructor.newInstance(new String[]{exceptionMessage});
		}
		catch (Exception e)
		{
			result = new NdHmiException(NdStrings.getString("ErrorWhileDeserializingException"), e);
		}
		return result;
	}

	public int deserializeInteger(String serValue)
	{
		int iVal = 0;
		try
		{
			// A null or non-numeric value throws NumberFormatException and leaves 0, so it cannot
			// be told apart from "0".
			iVal = Integer.parseInt(serValue);
		}
		catch (NumberFormatException e)
		{
			// don't rethrow
		}
		return iVal;
	}

	public boolean deserializeBoolean(String serValue)
	{
		// A null serValue throws NullPointerException.
		return serValue.equals(TRUE_STRING);
	}

	public String[] deserializeStringArray(String serValue)
	{
		return deserializeStringArray(serValue, HMI_SEPARATOR);
	}

	public String[] deserializeStringArray(String serValue, String sep)
	{
		// A null input gives an empty array, unlike the null markers. An empty string is not
		// caught here and tokenizes to one empty token.
		if (serValue == null || serValue.equals(EMPTY_ARRAY))
		{
			return new String[0];
		}
		if (serValue.equals(_NULL) || serValue.equals(_NULL_ARRAY))
		{
			return null;
		}

		return tokenizeString(serValue, sep);
	}

	public boolean isException(String serialized)
	{
		return serialized.startsWith(HMI_EXCEPTION_HEADER);
	}

	//////////////////////////////////////////////////////////////////////////////
	// methods
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * @precondition: argTypes.length == argValues.length
	 */
	public String serializeMethod(String methodFullName, Class[] argTypes, Object[] argValues)
	{
		StringBuffer sb = new StringBuffer(100);
		sb.append(methodFullName);
		
		if (argValues != null)
		{
			for (int i = 0; i < argValues.length; i++)
			{
				sb.append(HMI_ARG_SEP);
				sb.append(argTypes[i].getName());
				sb.append(HMI_TYPE_VALUE_SEP);
				sb.append(serializeValue(argValues[i]));
			}
		}
		
		return sb.toString();
	}

	/**
	 * The first HMI_ARG_SEP token is the method name, and each later token splits into type and
	 * value. Tokens past index 1 are dropped, and a pair with no HMI_TYPE_VALUE_SEP fails on index
	 * 1 and is rethrown as NdHmiException with the raw pair.
	 */
	public NdHmiMethodDescriptor deserializeMethod(String serialized)
			throws NdHmiException
	{
		String methodName;
		String[] argTypes;
		String[] argValues;
		
		String serializedTypeValuePairs[] = tokenizeString(serialized, HMI_ARG_SEP);
		methodName = serializedTypeValuePairs[0];

		int nParms = serializedTypeValuePairs.length - 1;
		argTypes = new String[nParms];
		argValues = new String[nParms];
		for (int i = 0; i < nParms; i++)
		{
			String currTPV = serializedTypeValuePairs[1 + i];
			String[] tpvTokens = tokenizeString(
					serializedTypeValuePairs[1 + i], HMI_TYPE_VALUE_SEP);
			try
			{
				argTypes[i] = tpvTokens[0];
				argValues[i] = tpvTokens[1];
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				throw new NdHmiException(
						NdStrings.getString("SerializationErrorDeserializingArg") 
						+ ": " + currTPV, e);
			}
		}

		return new NdHmiMethodDescriptor(methodName, argTypes, argValues);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// tokenizing
	//////////////////////////////////////////////////////////////////////////////

	public String[] tokenizeString(String toTokenize, String delim)
	{
		Vector tokens = new Vector();
		int currStart = 0;
		int nextDelimIdx = 0;
		String currString = null;
		while ((nextDelimIdx = toTokenize.indexOf(delim, currStart)) != -1)
		{
			currString = toTokenize.substring(currStart, nextDelimIdx);
			tokens.addElement(currString.equals(_NULL) ? null : currString);
			currStart = nextDelimIdx + delim.length();
		}
		currString = toTokenize.substring(currStart);
		
		// restore null for certain serialized types (methods are serialized
		// as Strings which may contain "_NULL_OBJECT_", which when
		// deserialized is interpreted as null)
		if (currString.equals(_NULL)) 
		{
			currString = null;
		}
		
		tokens.addElement(currString);

		String[] rtnArray;
		rtnArray = new String[tokens.size()];
		tokens.copyInto(rtnArray);

		return rtnArray;
	}

	/**
	 * With checkEmptySize set, an empty string yields zero tokens instead of one empty token.
	 */
	public String[] tokenizeString(String toTokenize, String delim,
			boolean checkEmptySize)
	{
		if (checkEmptySize)
		{
			if (toTokenize.length() == 0)
			{
				return new String[0];
			}
		}
		return tokenizeString(toTokenize, delim);
	}
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers filling the
	 * lazy static class fields need no throws clause.
	 */
	static Class classForName(String className)
	{
		Class loadedClass = null;
		try
		{
			loadedClass = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			NoClassDefFoundError ncdfe = new NoClassDefFoundError(e.getMessage());
			throw ncdfe;
		}
		return loadedClass;
	}
}
