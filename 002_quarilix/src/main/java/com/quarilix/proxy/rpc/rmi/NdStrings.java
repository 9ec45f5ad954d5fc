/*
 * Gives this package static access to localized message text, with each method forwarding a key
 * and up to four arguments to one NdStringsLoader built for this class.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.util.NdStringsLoader;

/**
* 
* Localized strings.
*/
public class NdStrings {
	static String getString(String key) {
		return strings.get(key);
	}
	static String formatWithArgs(String key, Object[] args) {
		return strings.format(key, args);
	}
	static String formatOne(String key, Object arg0) {
		return strings.format(key, arg0);
	}
	static String formatTwo(String key, Object arg0, Object arg1) {
		return strings.format(key, arg0, arg1);
	}
	static String formatThree(String key, Object arg0, Object arg1, Object arg2) {
		return strings.format(key, arg0, arg1, arg2);
	}
	static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
		return strings.format(key, arg0, arg1, arg2, arg3);
	}

	static Class ndStringsClass;
	/**
	 * ndStringsClass is declared above and is still null when this initializer runs, so loadClass
	 * always resolves the class by name here and caches it.
	 */
	private static NdStringsLoader strings = new NdStringsLoader(ndStringsClass == null? (ndStringsClass = loadClass("com.quarilix.proxy.rpc.rmi.NdStrings")): ndStringsClass);
	static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException classError) {
		// A missing class becomes NoClassDefFoundError so the static initializer needs no checked
		// exception handling.
		throw new NoClassDefFoundError(classError.getMessage());
		}
	}
}
