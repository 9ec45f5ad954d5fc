/*
 * Package-private helpers that look up and format localized strings through one shared
 * NdStringsLoader bound to this class. Each method passes its key and zero to four arguments
 * straight to the loader's get or format.
 */
package com.quarilix.security.java.java5;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String key) {
		return loader.get(key);
	}

	static String formatWithArray(String key, Object[] arguments) {
		return loader.format(key, arguments);
	}

	static String formatWithArg(String key, Object arg) {
		return loader.format(key, arg);
	}

	static String formatWithTwoArgs(String key, Object arg1, Object arg2) {
		return loader.format(key, arg1, arg2);
	}

	static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3) {
		return loader.format(key, arg1, arg2,arg3);
	}
	static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3,Object arg4) {
		return loader.format(key, arg1, arg2,arg3,arg4);
	}

}
