/*
 * Looks up and formats this package's localized messages by key through one NdStringsLoader bound
 * to this class; each format helper passes its key and one to four values, or an array, straight
 * to the loader.
 */
package com.quarilix.patterns;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	/**
	 * The class object is resolved once through classForName and cached in ndStringsClass before
	 * the loader is built.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.ndStringsClass == null ? (NdStrings.ndStringsClass = classForName("com.quarilix.patterns.NdStrings")) : NdStrings.ndStringsClass);

	static String get(String key) {
		return loader.get(key);
	}

	static String formatArray(String key, Object[] values) {
		return loader.format(key, values);
	}

	static String formatOne(String key, Object value) {
		return loader.format(key, value);
	}

	static String formatTwo(String key, Object value1, Object value2) {
		return loader.format(key, value1, value2);
	}

	static String formatThree(String key, Object value1, Object value2, Object value3) {
		return loader.format(key, value1, value2, value3);
	}

	static String formatFour(String key, Object value1, Object value2, Object value3, Object value4) {
		return loader.format(key, value1, value2, value3, value4);
	}

	static Class ndStringsClass;

	static Class classForName(String className) {
     try {
    return Class.forName(className);
    } catch (ClassNotFoundException ex) {
    	throw new NoClassDefFoundError(ex.getMessage());
    }
	}
}
