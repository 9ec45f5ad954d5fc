/*
 * Looks up this package's message texts by key through one loader tied to this class, returning
 * either the raw text or the text formatted with one to four arguments or an array.
 */
package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	/**
	 * Built once when the class loads and shared by every call.
	 */
	private static NdStringsLoader loader = new NdStringsLoader (NdStrings.class);
	static String lookup (String key) {
		return loader.get(key);
	}
	static String formatArgs (String key, Object [] args) {
		return loader.format(key, args);
	}
	static String formatOne (String key, Object a1) {
		return loader.format(key, a1);
	}
	static String formatTwo (String key, Object a1, Object a2) {
		return loader.format(key, a1, a2);
	}
	static String formatThree (String key, Object a1, Object a2, Object a3) {
		return loader.format(key, a1, a2, a3);
	}
	static String formatFour(
			String key,
			Object a1,
			Object a2,
			Object a3,
			Object a4) {
		return loader.format(key, a1, a2, a3, a4);
	}
}
