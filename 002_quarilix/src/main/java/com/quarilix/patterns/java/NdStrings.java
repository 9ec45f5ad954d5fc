/*
 * Keyed message lookup and formatting for this package, delegated to an NdStringsLoader built with
 * this class; unlike the parent package's NdStrings, it takes a class literal rather than a cached
 * Class.forName lookup.
 */
package com.quarilix.patterns.java;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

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
}
