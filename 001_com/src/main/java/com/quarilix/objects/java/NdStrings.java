/*
 * All lookups go through one static NdStringsLoader built from this class when the class
 * initializes. The package-private helpers each forward a key and zero to four values to the
 * loader's get or format, and formatArray takes any number of values.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdStringsLoader;

/** 
 *  Convenience functions for getting strings from the strings file 
 *  and inserting values into them.
*/
public class NdStrings {
	
	private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);
	
	static String getString(String key) {
		return stringsLoader.get(key);
	}
	
	static String formatArray(String key, Object[] values) {
		return stringsLoader.format(key, values);
	}
	
	static String formatOne(String key, Object value0) {
		return stringsLoader.format(key, value0);
	}
	
	static String formatTwo(String key, Object value0, Object value1) {
		return stringsLoader.format(key, value0, value1);
	}
	
	static String formatThree(String key, Object value0, Object value1, Object value2) {
		return stringsLoader.format(key, value0, value1, value2);
	}
	
	static String formatFour(String key, Object value0, Object value1, Object value2, Object value3) {
		return stringsLoader.format(key, value0, value1, value2, value3);
	}
}
