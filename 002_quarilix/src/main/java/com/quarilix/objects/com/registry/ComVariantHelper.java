package com.quarilix.objects.com.registry;

import com.quarilix.objects.com.ClassChecks;
import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.com.OleDate;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ms.com.ComLib;
import com.ms.com.IUnknown;
import com.ms.com.SafeArray;
import com.ms.com.Variant;
import com.ms.com._Guid;
import com.ms.win32.Ole32;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
    Helper methods for COM variants, GUIDs and safe arrays.
 */

public class ComVariantHelper {
	private static final String EMPTY_TYPE_NAME = "Empty";
	private static final String NULL_TYPE_NAME = "Null";
	private static final String SHORT_TYPE_NAME = "Short";
	private static final String INTEGER_TYPE_NAME = "Integer";
	private static final String FLOAT_TYPE_NAME = "Float";
	private static final String DOUBLE_TYPE_NAME = "Double";
	private static final String CURRENCY_TYPE_NAME = "Currency";
	private static final String DATE_TYPE_NAME = "Date";
	private static final String STRING_TYPE_NAME = "String";
	private static final String OBJECT_TYPE_NAME = "Object";
	private static final String ERROR_TYPE_NAME = "Error";
	private static final String BOOLEAN_TYPE_NAME = "Boolean";
	private static final String VARIANT_TYPE_NAME = "Variant";
	private static final String IUNKNOWN_TYPE_NAME = "IUnknown";
	private static final String BYTE_TYPE_NAME = "Byte";
	private static final String VOID_TYPE_NAME = "Void";
	private static final String POINTER_SUFFIX = "*";
	private static final String ARRAY_SUFFIX = "[]";

	private static Hashtable typeCodesByName;
	private static final int SORT_DEFAULT = 0;
	private static final int LANG_ENGLISH = 0x9;
	private static final int LANG_NEUTRAL = 0;

	private static final int SORT_LOCALE_DEFAULT = 1;
	private static final int SORT_SYSTEM_DEFAULT = 2;
 
	private static NdJavaMethodReflector localeFromLcidMethod;

	private static Class licenseMgrClass;
	private static NdJavaMethodReflector createWithLicMethod;

	/**
	  VT_VOID constant.
	 */
	public static final short VT_VOID = 24;
	/**
	  VT_ILLEGAL constant.
	 */
	public static final short VT_ILLEGAL = 29;
	/**
	  VT_DECIMAL constant.
	 */
	public static final short VT_DECIMAL = 14;
	/**
	  VT_UI4 constant.
	 */
	public static final short VT_UI4 = 19;
	/**
	  Maximum unsigned 32-bit integer.
	 */
	public static final long UNSIGNED_INT_MAX = 0xFFFFFFFFL;
	/**
	  Default number of ranks of arrays.
	 */
	public static final int DEFAULT_RANK = 4;
	/**
	  Maximum (alternate) number of ranks of arrays.
	 */
	public static final int DEFAULT_RANK_ALT = 4;

	/**
	  Empty GUID.
	 */
	public static final _Guid EMPTY_GUID;
	/**
	  GUID for IUnknown interface.
	 */
	public static final _Guid IUNKNOWN_IID;
	/**
	  GUID for IEnumVariant interface.
	 */
	public static final _Guid IENUM_VARIANT_IID;

	/**
	  Get language id part from LCID.
	  @param lcid locale ID
	  @return the language id
	 */
	private static int getLanguageId(int lcid) {
		// The low 10 bits of an LCID hold the language id; e.g. 0x0409 & 0x3FF = 0x009, which
		// matches LANG_ENGLISH.
		return lcid & 0x3FF;
	}

	/**
	  Get sort id part from LCID.
	  @param lcid locale ID
	  @return the sort id
	 */
	private static int getSortId(int lcid) {
		// The remaining bits above the language id form the sort id; e.g. 0x0800 >> 10 = 2
		// (SORT_SYSTEM_DEFAULT) and 0x0400 >> 10 = 1 (SORT_LOCALE_DEFAULT). Any higher bits in the
		// LCID stay in the result, so only ids whose upper bits are zero can match those
		// constants.
		return lcid >> 10;
	}

	/**
	  Constructor should not be used.
	 */
	protected ComVariantHelper() { }

	/**
	  Write the GUID out to the stream.
	  @param out stream to write the GUID to
	  @param guid GUID to write
	  @exception IOException an error occurred
	 */
	static public void writeGuid(ObjectOutputStream out, _Guid guid) throws IOException {
		if (guid != null) {
			NdDotNETLib.writeObjectHelper(out, guid.toByteArray());
		} else {
			NdDotNETLib.writeObjectHelper(out, null);
		}
	}

	/**
	  Read the GUID from the stream.
	  @param in stream to read the GUID from
	  @exception OptionalDataException an error occurred
	  @exception IOException an error occurred
	  @exception ClassNotFoundException could not find class
	  @return a new GUID
	 */
	static public _Guid readGuid(ObjectInputStream in) throws OptionalDataException, IOException, ClassNotFoundException {
		_Guid guid = null;
		byte [] guidBuf = (byte [])NdDotNETLib.readObjectHelper(in);
		if (guidBuf != null) {
			guid = new _Guid(guidBuf);
		}
		return guid;
	}

	/**
	  Get Variant type name from type code.
	  @param code variant type code
	  @return name of the variant type
	  @exception IllegalArgumentException the type code is not one of the ones listed in Com.Variant
	 */
	public static String getVariantTypeName(short code) {
		String typeName = null;

		// The mask keeps only the low 12 bits, so by-reference, array and other flag bits do not
		// change the name; e.g. an array of Integer still yields "Integer". The message reports
		// the unmasked code.
		switch ((short)(code & 0xFFF)) { // mask off the flag bits
			case Variant.VariantEmpty:
				typeName = EMPTY_TYPE_NAME;
				break;
			case Variant.VariantNull:
				typeName = NULL_TYPE_NAME;
				break;
			case Variant.VariantShort:
				typeName = SHORT_TYPE_NAME;
				break;
			case Variant.VariantInt:
			case VT_UI4:
				// VT_UI4 is reported as Integer as well
				typeName = INTEGER_TYPE_NAME;
				break;
			case Variant.VariantFloat:
				typeName = FLOAT_TYPE_NAME;
				break;
			case Variant.VariantDouble:
				typeName = DOUBLE_TYPE_NAME;
				break;
			case Variant.VariantCurrency:
			case VT_DECIMAL:
				// VT_DECIMAL is reported as Currency as well
				typeName = CURRENCY_TYPE_NAME;
				break;
			case Variant.VariantDate:
				typeName = DATE_TYPE_NAME;
				break;
			case Variant.VariantString:
				typeName = STRING_TYPE_NAME;
				break;
			case Variant.VariantObject:
				typeName = OBJECT_TYPE_NAME;
				break;
			case Variant.VariantError:
				typeName = ERROR_TYPE_NAME;
				break;
			case Variant.VariantBoolean:
				typeName = BOOLEAN_TYPE_NAME;
				break;
			case Variant.VariantVariant:
				typeName = VARIANT_TYPE_NAME;
				break;
			case Variant.VariantUnknown:
				typeName = IUNKNOWN_TYPE_NAME;
				break;
			case Variant.VariantByte:
				typeName = BYTE_TYPE_NAME;
				break;
			case VT_VOID:
				typeName = VOID_TYPE_NAME;
				break;
			default:
				throw new IllegalArgumentException(NdStrings.formatString("UnknownVariantType",Short.toString(code)));
		}
		return typeName;
	}

	/**
	  Get Variant type name from type code, with "*" appended for by-reference types
	  and "[]" appended for array types.
	  @param code variant type code as defined in Com.Variant
	  @return full variant type name
	  @exception IllegalArgumentException the type code is not one of the ones listed in Com.Variant
	 */
	public static String getFullVariantTypeName(short code) {
		StringBuffer typeName = new StringBuffer(getVariantTypeName(code));
		if ((code & Variant.VariantByRef) == Variant.VariantByRef) {
			// pointer type (by ref)
			typeName.append(POINTER_SUFFIX);
		}
		if ((code & Variant.VariantArray) == Variant.VariantArray) {
			// array type
			typeName.append(ARRAY_SUFFIX);
		}
		return typeName.toString();
	}

	/**
	  Convert a string representation of a Variant Type name to it's corresponding Variant
	  Type code.
	  @param typeName name to be converted to a type code, like "Integer" or "Byte*"
	  @return type code for the specified type, or VT_ILLEGAL if the name is not known
	 */
	public static short parseVariantType(String typeName) {
		short typeCode;

		boolean byRef = false;
		// A suffix counts only when it follows at least one character, so "*" or "[]" alone is
		// looked up as a whole name and yields VT_ILLEGAL.
		int ptrIndex = typeName.indexOf(POINTER_SUFFIX);
		if (ptrIndex > 0) {
			byRef = true;
		}
		boolean isArray = false;
		int arrayIndex = typeName.indexOf(ARRAY_SUFFIX);
		if (arrayIndex > 0) {
			isArray = true;
		}
		// the base name ends at the pointer suffix if present, else at the array suffix
		int earliestIndex;
		// When both suffixes are present, the base name is cut at the pointer suffix, so "Byte*[]"
		// and "Byte[]*" both give the base "Byte" and set both flags. "Byte[]*" still cuts at the
		// "*" and so looks up "Byte[]", which is not a key and yields VT_ILLEGAL.
		if (ptrIndex == -1)
			earliestIndex = arrayIndex;
		else
			earliestIndex = ptrIndex;

		// find the base type name without the suffixes
		String baseTypeName;
		if (earliestIndex > 0) {
			baseTypeName = typeName.substring(0,earliestIndex);
		} else {
			baseTypeName = typeName;
		}

		// The lookup is case-sensitive and needs the exact spelling used in the table; "integer"
		// yields VT_ILLEGAL. A null typeName throws NullPointerException at indexOf before this
		// point.
		Short typeCodeObj = (Short)typeCodesByName.get(baseTypeName);
		if (typeCodeObj != null) {
			typeCode = typeCodeObj.shortValue();
			if (byRef == true) {
				typeCode = (short)(typeCode | Variant.VariantByRef); // turn by ref on
			}
			if (isArray == true) {
				// turn array bit on
				typeCode = (short)(typeCode | Variant.VariantArray);
			}
		} else {
			typeCode = VT_ILLEGAL;
		}
		return typeCode;
	}

	/**
	  Get the maximum number of ranks an arrayVariant can have.
	  @return maximum number of dimensions that an array can represent
	 */
	public static int getMaxArrayRank() {
		return 2048;
	}

	/**
	  Get the locale name corresponding to the lcid.
	  @param lcid the lcid
	  @return the name of the locale (if possible)
	 */
	static public String getLocaleName(int lcid) {
		String localeName;

		// sort id 0: only English or neutral
		if (getSortId(lcid) == SORT_DEFAULT) {
			if (getLanguageId(lcid) == LANG_ENGLISH) {
				localeName = NdStrings.getString("LocaleEnglish");
			} else {
				localeName = NdStrings.getString("LocaleNeutral");
			}
		} else {
			// The two neutral-language ids with the system or user default sort return early,
			// before the reflective lookup. Any other sort id falls through to that lookup.
			if (getLanguageId(lcid) == LANG_NEUTRAL) {
				if (getSortId(lcid) == SORT_SYSTEM_DEFAULT) {
					localeName = NdStrings.getString("LocaleSystemDefault"); 
					return localeName;
				} else if (getSortId(lcid) == SORT_LOCALE_DEFAULT) {
					localeName = NdStrings.getString("LocaleDefault");
					return localeName;
				}
			}

			Locale locale = null;
			// The lookup method may be missing on this platform (see the static block); reflection
			// failures are ignored, and the hex fallback below is used.
			if (localeFromLcidMethod != null) {
				try {
					Object retValue = localeFromLcidMethod.invoke(null, new Object [] { new Integer(lcid) });
					if (retValue != null) {
						locale = (Locale)retValue;
					}
				}
				catch (IllegalAccessException ex) {
					// ignore any misses
				}
				catch (IllegalArgumentException ex) {
					// ignore any misses
				}
				catch (InvocationTargetException ex) {
					// ignore any misses
				}
			}
			if (locale != null) {
					localeName = locale.getDisplayName();
			} else {
				// The fallback is the raw LCID in lower-case hex, e.g. 1033 gives "0x409".
				StringBuffer tempName = new StringBuffer("0x");
				tempName.append(Integer.toHexString(lcid));
				localeName = tempName.toString();
			}
		}
		return localeName;
	}

	/**
	  Find out if an interface is supported by an object.
	  @param unk the object
	  @param iid the interface
	  @return true if the interface is supported
	 */
	static public boolean supportsInterface(Object unk, _Guid iid) {
		boolean result = false;
		try {
			result = ComLib.supportsInterface(unk, iid);
		}
		catch (ClassCastException ex) {
			// ignore exception
		}
		return result;
	}

	/**
	  Create a COM instance for the specified CLSID.
	  @param clsid CLSID
	  @return IUnknown for the object
	 */
	static IUnknown createComInstance(_Guid clsid) {
		// 21 = CLSCTX_SERVER
		return Ole32.CoCreateInstance(clsid, null, 21, ComVariantHelper.IUNKNOWN_IID);
	}

	/**
	  Create a COM object for the specified CLSID.  If inside an MTS environment,
	  the object is created through MTS.
	  @param clsid CLSID
	  @exception NdCOMSupportException general exception
	  @return IUnknown for the object
	 */
	public static IUnknown createComObject(_Guid clsid) throws NdCOMSupportException {
		boolean useMTS = false;
		// MTS creation is used only when MTS support is enabled and a current object context
		// exists. Otherwise a plain CoCreateInstance is used.
		if (ClassChecks.isMtsEnabled() && ClassChecks.getObjectContext() != null) {
			useMTS = true;
		}
		IUnknown result;
		if (useMTS) {
			result = (IUnknown) ClassChecks.createMtsObject(clsid);
		} else {
			result = createComInstance(clsid);
		}
		return result;
	}

	/**
	  Clone the variant.
	  @param var the variant
	  @return a clone of the variant
	 */
	static public Variant cloneVariant(Variant var) {
		Variant copy = null;
		if (var != null) {
			// By-reference variants are copied through cloneIndirect, so the copy refers to the
			// pointed-to value rather than to the reference.
			if ((var.getvt() & Variant.VariantByRef) == Variant.VariantByRef) {
				copy = var.cloneIndirect();
			} else {
				copy = (Variant)var.clone();
			}
		}
		return copy;
	}

	/**
	  Create an instance of LicenseMgr.  This is null if the LicenseMgr class is not available.
	  @exception NdCOMSupportException general exception
	  @return LicenseMgr instance
	 */
	public static Object newLicenseManager() throws NdCOMSupportException {
		Object result = null;
		// Returns null when LicenseMgr could not be loaded in the static block; callers must
		// handle that case.
		if (licenseMgrClass != null) {
			try {
				result = licenseMgrClass.newInstance();
			}
			catch (InstantiationException ex) {
				throw new NdCOMSupportException(ex);
			}
			catch (IllegalAccessException ex) {
				throw new NdCOMSupportException(ex);
			}
			catch (SecurityException ex) {
				throw new NdCOMSupportException(ex);
			}
		}
		return result;
	}

	/**
	  Create a COM object with a license key in it.
	  @param licenseMgr LicenseManager instance
	  @param assemName assembly name
	  @param typeName full type name
	  @param unk IUnknown for the outer object
	  @param clsContext create context
	  @exception NdCOMSupportException general exception
	  @return an IUnknown
	 */
	public static IUnknown createWithLicense(Object licenseMgr, String assemName, String typeName, IUnknown unk, int clsContext) throws NdCOMSupportException {
		// When the createWithLic reflector could not be built, the call fails with a support
		// exception rather than returning null.
		if (createWithLicMethod != null) {
			try {
				return (IUnknown)createWithLicMethod.invoke(licenseMgr, new Object [] { assemName, typeName, unk, new Integer(clsContext)	 });
			}
			catch (IllegalAccessException ex) {
				throw new NdCOMSupportException(ex);
			}
			catch (IllegalArgumentException ex) {
				throw new NdCOMSupportException(ex);
			}
			catch (InvocationTargetException ex) {
				throw new NdCOMSupportException(ex);
			}
			catch (SecurityException ex) {
				throw new NdCOMSupportException(ex);
			}
		} else {
			throw new NdCOMSupportException(NdStrings.getString("CreateWithLicenseNotSupported"));
		}
	}

	/**
	  Get the dimensions of the Array.
	  @param array the array (which must be a java array object)
	  @return the dimensions of the java array
	 */
	static private int[] getArrayDimensions(Object array) {
		Vector dimensions = new Vector();
		collectDimensions(array, dimensions);

		int arrayLengths[] = new int[dimensions.size()];
		int numDimensions = dimensions.size();
		for (int i = 0; i < numDimensions; i++) {
			arrayLengths[i] = ((Integer)dimensions.elementAt(i)).intValue();
		}
		return arrayLengths;
	}

	/**
	  Collect up the dimension size information for the array.
	  @param array java array
	  @param dimensions dimension-vector
	 */
	private static void collectDimensions(Object array, Vector dimensions) {
		// Only element 0 of each level is measured, so a jagged array is treated as rectangular
		// with the first row's sizes. An empty level makes Array.get throw.
		Class arrayComponentClass = array.getClass().getComponentType();

		int arrayLength = Array.getLength(array);
		dimensions.addElement(new Integer(arrayLength));
		if (arrayComponentClass.isArray()) {
			collectDimensions(Array.get(array,0), dimensions);
		}
	}

	/**
	  Get the base element type of the array storage.  The component type of a
	  multi-dimension array is itself an array.  Find the leaf element type.
	  @param arrayClass array java class
	  @return base element java class
	 */
	private static Class getArrayElementType(Class arrayClass) {
		// get local array component class (each dimension of array is its own class)
		Class baseElementClass = arrayClass.getComponentType();
		if (baseElementClass.isArray()) {
			baseElementClass = getArrayElementType(baseElementClass);
		}
		return baseElementClass;
	}

	/**
	  Flatten the Array into a one dimension array.  This is to account for the fact that
	  java represents multi-dimension arrays as an array of array objects whereas SafeArray
	  is not object-based so it cannot use that representation.
	  @param array Java array
	  @return a flat Java array, as flattened as possible
	 */
	private static Object flattenArray(Object array) {
		Object flatArray;

		// if the array is just a single rank, no need to flatten it
		if (array.getClass().getComponentType().isArray() == false) {
			flatArray = array;
		} else {
			// determine number of elements in entire array
			int[] arrayDimensions = getArrayDimensions(array);
			// The total element count is the product of every rank size; e.g. int[2][3][4] gives
			// 2*3*4 = 24 flat elements.
			int numArrayElements = arrayDimensions[0];
			int numRanks = arrayDimensions.length;
			for (int i = 1; i < numRanks; i++) {
				numArrayElements *= arrayDimensions[i];
			}
			// create flat java array
			Class baseElementType = getArrayElementType(array.getClass());
			flatArray = Array.newInstance(baseElementType, numArrayElements);

			// traverse each element of the source array and flatten it
			int currElement = 0;
			int arrayLength = Array.getLength(array);
			// The flattening is recursive and walks the outer index first, so row-major order is
			// kept: a[0][0], a[0][1], ..., a[1][0]. A row longer than the first row overruns
			// flatArray.
			for (int i = 0; i < arrayLength; i++) {
				Object memberObj = Array.get(array,i);
				Object recursiveArray = flattenArray(memberObj);
				// add the resulting array to the flat array being built
				int recursiveArrayLength = Array.getLength(recursiveArray);
				for (int j = 0; j < recursiveArrayLength; j++) {
					Object memberObjElement = Array.get(recursiveArray,j);
					Array.set(flatArray, currElement, memberObjElement);
					currElement++;
				}
			}
		}
		return flatArray;
	}

	/**
	  Turn the java array into an array of Variants.  The java array is allowed to have
	  multiple dimensions.  The resulting single-level array is suitable for conversion
	  into a SafeArray where the elements are Variants.
	  @param array the array - an array of java objects)
	  @return a one-dimensional array of Variants
	 */
	private static Variant [] toVariantObjectArray(Object array) {	
		// flatten array (Java arrays are row-major packed)
		Object flatArray = flattenArray(array);

		// transfer array contents into the variant array
		int arrayLength = Array.getLength(flatArray);
		Variant [] byVals = new Variant[arrayLength];
		// Without .NET support, each element is stored as a dispatch object. With it enabled, each
		// element is first converted to a Java RCW and stored as an object.
		if (NdDotNETLib.isDotNETSupportEnabled() == false) {
			for (int i=0;i<arrayLength;i++) {
				byVals[i] = new Variant();
				byVals[i].putDispatch( Array.get(flatArray,i) );
			}
		} else {
			// transfer the values out of the java array into the variants array
			for (int i=0;i<arrayLength;i++) {
				Object javaObj = Array.get(flatArray,i);
				Object comWrapper = null;

				try {
					comWrapper = NdDotNETLib.dotNetRCWToJavaRCW(javaObj);
				}
				catch (NdDotNETSupportException ex) {
					// The checked .NET exception is wrapped as a runtime exception because this
					// method declares no checked exceptions.
					throw new NdWrappedRuntimeException(ex);
				}
				byVals[i] = new Variant();
				byVals[i].putObject(comWrapper);
			}
		}
		return byVals;
	}

	/**
	  Turn the java array into an array of Variants.  The java array is allowed to have
	  multiple dimensions.  The resulting single-level array is suitable for conversion
	  into a SafeArray where the elements are Variants.
	  @param array the array (which must be a java array with NdTimestamp elements)
	  @return a one-dimensional array of Variants
	 */
	private static Variant [] toVariantDateArray(Object array) {
		// flatten array (Java arrays are row-major packed)
		Object flatArray = flattenArray(array);

		// transfer array contents into the variant array
		int arrayLength = Array.getLength(flatArray);
		Variant [] byVals = new Variant[arrayLength];
		for (int i =0;i< arrayLength; i++) {
			NdTimestamp timestamp = (NdTimestamp)Array.get(flatArray,i);
			// A null element throws NullPointerException; each date is stored as an OLE automation
			// double.
			byVals[i] = new Variant(Variant.VariantDate,OleDate.toOleDouble(timestamp.getJavaDate()));
		}
		return byVals;
	}

	/**
	  Turn the java array into an array of Variants.  The java array is allowed to have
	  multiple dimensions.  The resulting single-level array is suitable for conversion
	  into a SafeArray where the elements are Variants.
	  @param array the array (which must be a java array with NdMoneyAmount elements)
	  @return a one-dimensional array of Variants
	 */
	private static Variant [] toVariantCurrencyArray(Object array) {
		// flatten array (Java arrays are row-major packed)
		Object flatArray = flattenArray(array);

		// transfer array contents into the variant array
		int arrayLength = Array.getLength(flatArray);
		Variant [] byVals = new Variant[arrayLength];
		for (int i =0;i< arrayLength; i++) {
			NdMoneyAmount moneyAmount = (NdMoneyAmount)Array.get(flatArray,i);
			// COM currency is a 64-bit integer scaled by 10,000, so 12.3456 becomes 123456. Any
			// digits beyond four decimals are truncated by longValue.
			long intValue = moneyAmount.getDecimalValue().movePointRight(4).longValue();
			byVals[i] = new Variant();
			byVals[i].putCurrency(intValue);
		}
		return byVals;
	}

	/**
	  Turn the java array into an appropriate SafeArray.  If it is a primitive type of array, a similar
	  array of that type is created, with each rank as a separate dimension.  If the array is of a
	  non-primitive type, then a SafeArray is created as an array of variants and the contents are
	  converted accordingly.
	  @param array the array (must be a java array)
	  @return SafeArray equivalent of java array
	 */
	public static SafeArray toSafeArray(Object array) {
		// dimensions and zero lower bounds are derived from the array
		return toSafeArrayWithBounds(array,null,null);
	}

	/**
	  Turn the java array into an appropriate SafeArray.  If it is a primitive type of array, a similar
	  array of that type is created, with each rank as a separate dimension.  If the array is of a
	  non-primitive type, then a SafeArray is created as an array of variants and the contents are
	  converted accordingly.
	  @param array the array (must be a java array)
	  @param arrayDimensions dimensions
	  @param arrayLowerBounds lower bounds
	  @return SafeArray equivalent of java array
	 */
	public static SafeArray toSafeArrayWithBounds(Object array, int [] arrayDimensions, int [] arrayLowerBounds) {
		int[] bounds;
		// When no dimensions are given, the caller's lower bounds are replaced by zeros, one per
		// rank. When dimensions are given, the lower bounds are used exactly as passed and may be
		// null.
		if (arrayDimensions == null) {
			arrayDimensions = getArrayDimensions(array);
			int numRanks = arrayDimensions.length;
			arrayLowerBounds = new int[numRanks];
			for (int i = 0; i < numRanks; i++) {
				arrayLowerBounds[i] = 0;
			}
			bounds = arrayLowerBounds;
		} else {
			bounds = arrayLowerBounds;
		}
		Class elementType = getArrayElementType(array.getClass());
		SafeArray safeArray;

		// create new SafeArrays with the same bounds, and type-specific arrays of the correct primitive type
		if (elementType.equals(Boolean.TYPE)) {
			safeArray = new SafeArray(Variant.VariantBoolean, bounds, arrayDimensions);
			boolean[] booleanArray = (boolean[])flattenArray(array);
			safeArray.fromBooleanArray(booleanArray);
		} else if (elementType.equals(Byte.TYPE)) {
			safeArray = new SafeArray(Variant.VariantByte, bounds, arrayDimensions);
			byte[] byteArray = (byte[])flattenArray(array);
			safeArray.fromByteArray(byteArray);
		} else if (elementType.equals(Double.TYPE)) {
			safeArray = new SafeArray(Variant.VariantDouble, bounds, arrayDimensions);
			double[] doubleArray = (double[])flattenArray(array);
			safeArray.fromDoubleArray(doubleArray);
		} else if (elementType.equals(Float.TYPE)) {
			safeArray = new SafeArray(Variant.VariantFloat, bounds, arrayDimensions);
			float[] floatArray = (float[])flattenArray(array);
			safeArray.fromFloatArray(floatArray);
		} else if (elementType.equals(Integer.TYPE)) {
			safeArray = new SafeArray(Variant.VariantInt, bounds, arrayDimensions);
			int[] intArray = (int[])flattenArray(array);
			safeArray.fromIntArray(intArray);
		} else if (elementType.equals(Short.TYPE)) {
			safeArray = new SafeArray(Variant.VariantShort, bounds, arrayDimensions);
			short[] shortArray = (short[])flattenArray(array);
			safeArray.fromShortArray(shortArray);
		} else if (elementType.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
			safeArray = new SafeArray(Variant.VariantString, bounds, arrayDimensions);
			String[] strArray = (String[])flattenArray(array);
			safeArray.fromStringArray(strArray);
		} else if (elementType.equals(variantClass == null ? (variantClass = loadClass("com.ms.com.Variant")) : variantClass)) {
			safeArray = new SafeArray(Variant.VariantVariant, bounds, arrayDimensions);
			Variant [] varArray = (Variant [])flattenArray(array);
			safeArray.fromVariantArray(varArray);
		} else if (elementType.isPrimitive()) {
			throw new IllegalArgumentException(NdStrings.formatString("CannotConvertJavaArrayToSafeArray",array.getClass().getName()));
		} else {
			// Any other object element type becomes a Variant SafeArray; timestamps and money
			// amounts get date and currency variants, and everything else goes through
			// toVariantObjectArray.
			safeArray = new SafeArray(Variant.VariantVariant, bounds, arrayDimensions);
			Variant [] byVals;
			if (elementType.equals(timestampClass == null ? (timestampClass = loadClass("com.quarilix.objects.java.NdTimestamp")) : timestampClass)) {
				byVals = toVariantDateArray(array);
			} else if (elementType.equals(moneyAmountClass == null ? (moneyAmountClass = loadClass("com.quarilix.objects.java.NdMoneyAmount")) : moneyAmountClass)) {
				byVals = toVariantCurrencyArray(array);
			} else {
				byVals = toVariantObjectArray(array);
			}
			safeArray.fromVariantArray(byVals);
		}
		return safeArray;
	}

	static Class localeClass;
	static Class stringClass;
	static Class iUnknownClass;
	static Class variantClass;
	static Class timestampClass;
	static Class moneyAmountClass;

	/**
	 * An unfindable class is rethrown as NoClassDefFoundError so the lazy class-field initialisers
	 * above can use this in expressions without a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	static {
		Class localeXClass = null;
		try {
			// LocaleX is optional; without it, the same getLocaleFromLCID(int) method is looked up
			// on java.util.Locale. If neither has it, the reflector stays null and getLocaleName
			// uses its fallbacks.
			localeXClass = Class.forName("com.ms.util.LocaleX");
		} catch (ClassNotFoundException ex) {
			// ignore
		} catch (SecurityException ex) {
			// ignore
		}
		if (localeXClass == null) {
			localeXClass = (localeClass == null)?(localeClass = loadClass("java.util.Locale")):localeClass;
		}

		try {
			Method method = localeXClass.getMethod("getLocaleFromLCID",new Class[] { Integer.TYPE }); 
			localeFromLcidMethod = NdDotNETLib.getJavaReflectionSupport().createMethodReflector(method);
		}
		catch (NoSuchMethodException ex) {
			localeFromLcidMethod = null;
		}
		catch (SecurityException ex) {
			localeFromLcidMethod = null;
		}
		// Keys are the same names getVariantTypeName returns, so parseVariantType accepts its
		// output. The exception is the Integer and Currency names, which map back only to the int
		// and currency codes, not to VT_UI4 or VT_DECIMAL.
		typeCodesByName = new Hashtable(16);
		typeCodesByName.put(EMPTY_TYPE_NAME, new Short(Variant    .VariantEmpty));
		typeCodesByName.put(NULL_TYPE_NAME, new Short(Variant     .VariantNull));
		typeCodesByName.put(SHORT_TYPE_NAME, new Short(Variant    .VariantShort));
		typeCodesByName.put(INTEGER_TYPE_NAME, new Short(Variant  .VariantInt));
		typeCodesByName.put(FLOAT_TYPE_NAME, new Short(Variant    .VariantFloat));
		typeCodesByName.put(DOUBLE_TYPE_NAME, new Short(Variant   .VariantDouble));
		typeCodesByName.put(CURRENCY_TYPE_NAME, new Short(Variant .VariantCurrency));
		typeCodesByName.put(DATE_TYPE_NAME, new Short(Variant     .VariantDate));
		typeCodesByName.put(STRING_TYPE_NAME, new Short(Variant   .VariantString));
		typeCodesByName.put(OBJECT_TYPE_NAME, new Short(Variant   .VariantObject));
		typeCodesByName.put(ERROR_TYPE_NAME, new Short(Variant    .VariantError));
		typeCodesByName.put(BOOLEAN_TYPE_NAME, new Short(Variant  .VariantBoolean));
		typeCodesByName.put(VARIANT_TYPE_NAME, new Short(Variant  .VariantVariant));
		typeCodesByName.put(IUNKNOWN_TYPE_NAME, new Short(Variant .VariantUnknown));
		typeCodesByName.put(BYTE_TYPE_NAME, new Short(Variant     .VariantByte));
		typeCodesByName.put(VOID_TYPE_NAME, new Short(VT_VOID));

		try {
			// LicenseMgr is optional; when it is absent, newLicenseManager returns null and
			// createWithLicense throws.
			licenseMgrClass = Class.forName("com.ms.com.LicenseMgr");
		} catch (ClassNotFoundException ex) {
			licenseMgrClass = null;
		}

		if (licenseMgrClass != null) {
			try {
				createWithLicMethod = NdDotNETLib.getJavaReflectionSupport().createMethodReflector(licenseMgrClass.getMethod("createWithLic", new Class [] {
					stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 
					stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 
					iUnknownClass == null ? (iUnknownClass = loadClass("com.ms.com.IUnknown")) : iUnknownClass, 
					Integer.TYPE }));
			}
			catch (NoSuchMethodException ex) {
				createWithLicMethod = null;
			}
			catch (SecurityException ex) {
				createWithLicMethod = null;
			}
		}
		EMPTY_GUID = new _Guid();
		// This is the standard IUnknown interface id used by createComInstance.
		IUNKNOWN_IID = new _Guid("{00000000-0000-0000-C000-000000000046}");
		IENUM_VARIANT_IID = new _Guid("{00020404-0000-0000-C000-000000000046}");
	}
}
