/*
 * Static lookups of localized text by key, each one delegating to a single NdStringsLoader bound
 * to this class; the format overloads differ only in how many parameters they pass.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides access to localizable text messages loaded by {@link NdStringsLoader}.
 * @see NdStringsLoader
 */

public class NdStrings {

	/**
	 * Created once at class initialization and shared by every static method here.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String get(String key) {
		return loader.get(key);
	}

	static String format(String key, Object params[]) {
		return loader.format(key, params);
	}

	/**
	 * Single-parameter form, used when a queued client send fails to put the offending message
	 * into the text.
	 */
	static String format(String key, Object param) {
		return loader.format(key, param);
	}

	static String format(String key, Object param1, Object param2) {
		return loader.format(key, param1, param2);
	}

	static String format(String key, Object param1, Object param2, Object param3) {
		return loader.format(key, param1, param2, param3);
	}

	static String format(String key, Object param1, Object param2, Object param3, Object param4) {
		return loader.format(key, param1, param2, param3, param4);
	}

}
