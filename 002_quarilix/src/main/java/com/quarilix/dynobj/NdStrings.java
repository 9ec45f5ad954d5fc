/*
 * Looks up dynObj message strings by key through one static NdStringsLoader for this class; the
 * numbered methods differ only in argument count.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up message strings for the dynObj package.
 */
public class NdStrings {
	/**
	 * stringsClass is declared later without an initializer, so it is still null here and
	 * classForName loads this class.
	 */
	private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.stringsClass == null ? (NdStrings.stringsClass = classForName("com.quarilix.dynobj.NdStrings")) : NdStrings.stringsClass);
	
	static String getString(String key) {
		return stringsLoader.get(key);
	}
	static String getFormattedString(String key, Object[] objects) {
		return stringsLoader.format(key, objects);
	}
	static String getFormattedString1(String key, Object o) {
		return stringsLoader.format(key, o);
	}
	static String getFormattedString2(String key, Object o1, Object o2) {
		return stringsLoader.format(key, o1, o2);
	}
	static String getFormattedString3(String key, Object o1, Object o2, Object o3) {
		return stringsLoader.format(key, o1, o2, o3);
	}
	static String getFormattedString4(String key, Object o1, Object o2, Object o3, Object o4) {
		return stringsLoader.format(key, o1, o2, o3, o4);
	}
	static Class stringsClass;
	
	/**
	 * Rethrows a missing class as an unchecked NoClassDefFoundError with the same message, so a
	 * static initializer can call it.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException cne) {
			throw new NoClassDefFoundError(cne.getMessage());
		}
	}
}
