/*
 * Static facade over an NdStringsLoader bound to this class. getString looks up a key, and the
 * format helpers fill a format with one to four arguments or an array.
 */
package com.quarilix.system;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	public NdStrings() {
		super();
	}
	static String getString(String key) {
		return loader.get(key);
	}
	static String formatWithArray(String format, Object fillers[]) {
		return loader.format(format, fillers);
	}
	static String formatWithArg(String format, Object filler0) {
		return loader.format(format, filler0);
	}
	static String formatWithTwoArgs(String format, Object filler0, Object filler1) {
		return loader.format(format, filler0, filler1);
	}
	static String formatWithThreeArgs(String format, Object filler0, Object filler1, Object filler2) {
		return loader.format(format, filler0, filler1, filler2);
	}
	static String formatWithFourArgs(String format, Object filler0, Object filler1, Object filler2, Object filler3) {
		return loader.format(format, filler0, filler1, filler2, filler3);
	}
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	static Class stringsClass;
	/**
	 * Built during class initialization, when stringsClass is still null. classForName therefore
	 * looks this class up by name and stores it in stringsClass. A ClassNotFoundException is
	 * rethrown as NoClassDefFoundError.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(stringsClass == null
			? (stringsClass = classForName("com.quarilix.system.NdStrings"))
			: stringsClass);
}
