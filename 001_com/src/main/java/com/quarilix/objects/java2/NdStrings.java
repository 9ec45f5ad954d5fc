/*
 * Routes message lookups for this package through one shared NdStringsLoader built for
 * NdStrings.class, so every caller reads the same localized messages.
 */
package com.quarilix.objects.java2;

import com.quarilix.util.NdStringsLoader;

/**
 * NdStrings encapsulates NdStringsLoader to provide localized message support for this package.
 *
 */
public class NdStrings {

	/**
	 * Created once when the class initializes and shared by all the static helpers below.
	 */
	static private NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);

	static String get(String key) {
		return stringsLoader.get(key);
	}
	
	static String formatArray(String key, Object values[]) {
		return stringsLoader.format(key, values);
	}
	
	/**
	 * The one-to-four argument helpers spare callers from building an array;
	 * NdDefaultClassLoadingContext uses them for error and description text.
	 */
	static String formatOne(String key, Object one) {
		return stringsLoader.format(key, one);
	}

	static String formatTwo(String key, Object one, Object two) {
		return stringsLoader.format(key, one, two);
	}
	
	static String formatThree(String key, Object one, Object two, Object three) {
		return stringsLoader.format(key, one, two, three);
	}

	static String formatFour(String key, Object one, Object two, Object three, Object four) {
		return stringsLoader.format(key, one, two, three, four);
	}
	
}
