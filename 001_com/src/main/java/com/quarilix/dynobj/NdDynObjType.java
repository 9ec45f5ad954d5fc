/*
 * Defines integer codes for dynamic-object property types, along with static helpers that map Java
 * classes to codes, supply a default value per code and convert arbitrary values to boolean, int,
 * long, double, Date or String. Each converter tests the value's runtime type in a fixed order.
 * The boolean, numeric and date converters throw NdDynObjRuntimeException on null or unusable
 * input, while the String converter lets null through. Dates are read and written through a lazily
 * created OFX format in the default time zone, and a second format serves 23-character strings.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.java.NdCalendar;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public class NdDynObjType {

	/**
	 * Codes 0 to 8 are the valid property types; OBJECT marks a property whose value belongs to a
	 * separately named dynamic object class.
	 */
	public static final int BOOLEAN = 0;
	public static final int INT = 1;
	public static final int LONG = 2;
	public static final int FLOAT = 3;
	public static final int DOUBLE = 4;
	public static final int STRING = 5;
	public static final int DATE = 6;
	public static final int NUMERIC = 7;
	public static final int OBJECT = 8;
	
	/**
	 * Lies outside 0 to 8, so getDefaultValue rejects it with an exception.
	 */
	public static final int VOID = -1;
	
	/**
	 * Distinct sentinel instances; plain Object equality is identity, so each one matches only
	 * itself.
	 */
	public static final Object NULLOBJECT = new Object();
	public static final Object UNKNOWNOBJECT = new Object();

	public NdDynObjType() {
	}

	/**
	 * Returns a new zero-like value per code: false, 0, an empty string or a zero BigDecimal. DATE
	 * yields the current time, not a fixed instant, and OBJECT yields the shared NULLOBJECT
	 * sentinel. Any other code, VOID included, throws.
	 */
	public static Object getDefaultValue(int type) {

		Object result = null;

		switch (type) {
			case BOOLEAN :
				result = new Boolean(false);
				break;

			case INT :
				result = new Integer(0);
				break;

			case LONG :
				result = new Long(0);
				break;

			case FLOAT :
				result = new Float(0);
				break;

			case DOUBLE :
				result = new Double(0);
				break;

			case STRING :
				result = new String();
				break;

			case DATE :
				result = new Date();
				break;

			case NUMERIC :
				result = new BigDecimal(0.0);
				break;

			case NdDynObjType.OBJECT :
				result = NULLOBJECT;
				break;

			default :
				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("IncorrectTypeIdentifier", type + ""));
		}

		return result;
	}

	/**
	 * Primitives and their wrappers map to the same code. String and Date match only by exact
	 * class, so a subclass such as java.sql.Timestamp falls to OBJECT, as does BigDecimal; this
	 * method never returns NUMERIC or VOID.
	 */
	public static int getDynObjPropertyType(Class clazz) {

		int result = 0;

		if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {

			result = BOOLEAN;

		} else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {

			result = INT;

		} else if (clazz.equals(long.class) || clazz.equals(Long.class)) {

			result = LONG;

		} else if (clazz.equals(float.class) || clazz.equals(Float.class)) {

			result = FLOAT;

		} else if (clazz.equals(double.class) || clazz.equals(Double.class)) {

			result = DOUBLE;

		} else if (clazz.equals(String.class)) {

			result = STRING;

		} else if (clazz.equals(Date.class)) {

			result = DATE;

		} else {

			result = OBJECT;
		}

		return result;
	}

	/**
	 * Strings accept true or false in any case, or else an integer where nonzero means true, so
	 * "2" gives true and "0" gives false. Objects of any other type and null throw instead of
	 * defaulting.
	 */
	public static boolean convertObjectToBoolean(Object value) {

		boolean result = true;

		if (value instanceof Boolean) {

			result = ((Boolean) value).booleanValue();

		} else if (value instanceof String) {

			String valueStr = (String) value;

			if (valueStr.equalsIgnoreCase("true")) {

				result = true;

			} else if (valueStr.equalsIgnoreCase("false")) {

				result = false;

			} else {

				// Will throw Runtime for unparseable String

				try {

					result = Integer.parseInt(valueStr) == 0 ? false : true;

				} catch (NumberFormatException t) {

					throw new NdDynObjRuntimeException(NdStrings.formatWithOne("FailedToConvertStringToBooleanValue", valueStr), t);
				}
			}

		} else if (value instanceof Number) {

			// Truncates through intValue, so 0.5 becomes 0 and false, and the long 4294967296
			// keeps only its low 32 bits, which are 0, so it also gives false.
			result = ((Number) value).intValue() == 0 ? false : true;

		} else if (value != null) {

			throw new NdDynObjRuntimeException(NdStrings.formatWithOne("CannotConvertObjectToBooleanValue", value.getClass().getName()));

		} else {

			throw new NdDynObjRuntimeException(NdStrings.getString("CannotConvertNullObjectToBooleanValue"));
		}

		return result;
	}

	/**
	 * Boolean true gives 1.0. String text goes through Double.valueOf, which ignores surrounding
	 * whitespace, so " 1e3 " gives 1000.0.
	 */
	public static double convertObjectToDouble(Object value) {

		double result = 0.0;

		if (value instanceof Double) {

			result = ((Double) value).doubleValue();

		} else if (value instanceof Boolean) {

			result = ((Boolean) value).booleanValue() ? 1.0 : 0.0;

		} else if (value instanceof String) {

			String valueStr = (String) value;

			// Will throw Runtime for unparseable String

			try {

				result = Double.valueOf(valueStr).doubleValue();

			} catch (NumberFormatException t) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("FailedToConvertStringToDoubleValue", valueStr), t);
			}

		} else if (value instanceof Number) {

			Number valueNum = (Number) value;

			result = valueNum.doubleValue();

		} else if (value != null) {

			// An unrecognized object is converted through its toString text and re-enters this
			// method on the String branch, so non-numeric text raises the string-parse failure
			// rather than the object one.
			String valueStr = value.toString();

			if (valueStr == null) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("CannotConvertObjectToDoubleValue", value.getClass().getName()));

			} else {

				result = convertObjectToDouble(valueStr);
			}

		} else {

			throw new NdDynObjRuntimeException(NdStrings.getString("CannotConvertNullObjectToDoubleValue"));
		}

		return result;
	}

	/**
	 * Numbers narrow through intValue, so 3.9 gives 3. Strings must be plain decimal integers, so
	 * "3.9" throws here even though the double converter accepts it.
	 */
	public static int convertObjectToInt(Object value) {

		int result = 0;

		if (value instanceof Number) {

			result = ((Number) value).intValue();

		} else if (value instanceof Boolean) {

			result = ((Boolean) value).booleanValue() ? 1 : 0;

		} else if (value instanceof String) {

			String valueStr = (String) value;

			// Will throw Runtime for unparseable String

			try {

				result = Integer.parseInt(valueStr);

			} catch (NumberFormatException t) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("FailedToConvertStringToIntegerValue", valueStr), t);
			}

		} else if (value != null) {

			String valueStr = value.toString();

			if (valueStr == null) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("CannotConvertObjectToIntegerValue", value.getClass().getName()));

			} else {

				// Other objects recurse through their toString text, as in the double conversion.
				result = convertObjectToInt(valueStr);
			}

		} else {

			throw new NdDynObjRuntimeException(NdStrings.getString("CannotConvertNullObjectToIntegerValue"));
		}

		return result;
	}

	/**
	 * Follows the same order as the int conversion but narrows through longValue and parses with
	 * Long.parseLong; Boolean true gives 1.
	 */
	public static long convertObjectToLong(Object value) {

		long result = 0;

		if (value instanceof Number) {

			result = ((Number) value).longValue();

		} else if (value instanceof Boolean) {

			result = ((Boolean) value).booleanValue() ? 1 : 0;

		} else if (value instanceof String) {

			String valueStr = (String) value;

			// Will throw Runtime for unparseable String

			try {

				result = Long.parseLong(valueStr);

			} catch (NumberFormatException t) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("FailedToConvertStringToLongValue", valueStr), t);
			}

		} else if (value != null) {

			String valueStr = value.toString();

			if (valueStr == null) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("CannotConvertObjectToLongValue", value.getClass().getName()));

			} else {

				result = convertObjectToLong(valueStr);
			}

		} else {

			throw new NdDynObjRuntimeException(NdStrings.getString("CannotConvertNullObjectToLongValue"));
		}

		return result;
	}

	/**
	 * A Date is returned as the same instance, not a copy. A Number is read as milliseconds from
	 * the epoch, so 1000 is one second after it.
	 */
	public static Date convertObjectToDate(Object value) {

		Date result = null;

		if (value instanceof Date) {

			result = ((Date) value);

		} else if (value instanceof Number) {

			result = new Date(((Number) value).longValue());

		} else if (value instanceof String) {

			String valueStr = (String) value;

			try {

				// If the primary format yields null, only text exactly 23 characters long gets a
				// second attempt with the secondary format, and that result is returned without a
				// further null check; text of any other length throws.
				result = NdCalendar.safeParse(getPrimaryDateFormat(), valueStr); // Uses the primary date format

				if (result == null) {

					if (valueStr.length() == 23) {

						// 23-character strings are retried with the secondary date format

						result = NdCalendar.safeParse(getSecondaryDateFormat(), valueStr, new ParsePosition(0));

					} else {

						// Will throw Runtime for unparseable String

						throw new NdDynObjRuntimeException(NdStrings.formatWithOne("FailedToConvertStringToDateValue", valueStr));
					}
				}

			} catch (ParseException t) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("FailedToConvertStringToDateValue", valueStr), t);
			}

		} else if (value != null) {

			// Other objects must have toString text holding a decimal millisecond count; for
			// example, a StringBuilder containing "1000" gives one second after the epoch, and
			// anything else throws.
			String valueStr = value.toString();

			if (valueStr == null) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("CannotConvertObjectToDateValue", value.getClass().getName()));

			}

			try {

				result = new Date(Long.parseLong(valueStr));

			} catch (NumberFormatException e) {

				throw new NdDynObjRuntimeException(NdStrings.formatWithOne("CannotConvertObjectToDateValue", value.getClass().getName()), e);
			}

		} else {

			throw new NdDynObjRuntimeException(NdStrings.getString("CannotConvertNullObjectToDateValue"));
		}

		return result;
	}

	/**
	 * A Date is rendered with the primary OFX format. Other values use toString, and null stays
	 * null; trimming applies only when the flag is set and the result is non-null.
	 */
	public static String convertObjectToString(Object value, boolean trim) {

		String result = null;

		if (value instanceof Date) {

			result = NdCalendar.safeFormat(getPrimaryDateFormat(), (Date) value, new StringBuffer(), new FieldPosition(0)).toString();

		} else {

			result = (value != null) ? value.toString() : null;
		}

		if (trim && result != null) {

			result = result.trim();
		}

		return result;
	}

	public static String convertObjectToString(Object value) {

		return convertObjectToString(value, false);
	}

	/**
	 * Built on first use and then shared by every conversion in this class; LONG style with GMT
	 * off means dates are formatted in the default time zone.
	 */
	private static DateFormat primaryDateFormat = null;

	public static DateFormat getPrimaryDateFormat() {

		if (primaryDateFormat == null) {

			primaryDateFormat = new NdDynObjOfxDateFormat(DateFormat.LONG, false);
		}

		return primaryDateFormat;
	}
	
	/**
	 * Built from the SecondaryDateFormat string on first use; within this class it serves only
	 * 23-character strings in convertObjectToDate.
	 */
	private static DateFormat secondaryDateFormat = null;

	public static DateFormat getSecondaryDateFormat() {

		if (secondaryDateFormat == null) {

			String excelFmt = NdStrings.getString("SecondaryDateFormat");
			
			secondaryDateFormat = NdCalendar.safeNewSimpleDateFormat(excelFmt);
		}

		return secondaryDateFormat;
	}


}
