package com.quarilix.objects.java6;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides localized string support for strings in this package.
 */
public class NdStrings {

	/**
	 * Shared by all lookups; built once when the class loads.
	 */
	private static NdStringsLoader loader =
		new NdStringsLoader (NdStrings.class);

	/**
	 * Looks up and returns a string in the resource file.
	 *
	 * @param key the name of the string to retrieve.
	 *
	 * @return the string for the specified key.
	 */
	static String getString (final String key) {
		// What happens for an unknown key depends on the loader.
		return loader.get (key);
	}

	/**
	 * Looks up and returns a formatted string from a resource file using the specified arguments
	 * and following the Java <code>java.text.MessageFormat</code> argument syntax.
	 *
	 * @param key the name of the string to retrieve.
	 * @param arguments the arguments to format in the looked up string.
	 *
	 * @return the formatted string for the specified key.
	 */
	static String formatWithArray (final String key, final Object[] arguments) {
		return loader.format (key, arguments);
	}

	/**
	 * Looks up and returns a formatted string from a resource file using the specified arguments
	 * and following the Java <code>java.text.MessageFormat</code> argument syntax.
	 *
	 * @param key the name of the string to retrieve.
	 * @param arg0 the first argument to use in the format of the string.
	 *
	 * @return the formatted string for the specified key.
	 */
	static String formatWithArg (final String key, final Object arg0) {
		return loader.format (key, arg0);
	}

	/**
	 * Looks up and returns a formatted string from a resource file using the specified arguments
	 * and following the Java <code>java.text.MessageFormat</code> argument syntax.
	 *
	 * @param key the name of the string to retrieve.
	 * @param arg0 the first argument to use in the format of the string.
	 * @param arg1 the second argument to use in the format of the string.
	 *
	 * @return the formatted string for the specified key.
	 */
	static String formatWithTwoArgs (
		final String key, final Object arg0, final Object arg1) {

		return loader.format (key, arg0, arg1);
	}

	/**
	 * Looks up and returns a formatted string from a resource file using the specified arguments
	 * and following the Java <code>java.text.MessageFormat</code> argument syntax.
	 *
	 * @param key the name of the string to retrieve.
	 * @param arg0 the first argument to use in the format of the string.
	 * @param arg1 the second argument to use in the format of the string.
	 * @param arg2 the third argument to use in the format of the string.
	 *
	 * @return the formatted string for the specified key.
	 */
	static String formatWithThreeArgs (
		final String key, final Object arg0, final Object arg1, final Object arg2) {

		return loader.format (key, arg0, arg1, arg2);
	}

	/**
	 * Looks up and returns a formatted string from a resource file using the specified arguments
	 * and following the Java <code>java.text.MessageFormat</code> argument syntax.
	 *
	 * @param key the name of the string to retrieve.
	 * @param arg0 the first argument to use in the format of the string.
	 * @param arg1 the second argument to use in the format of the string.
	 * @param arg2 the third argument to use in the format of the string.
	 * @param arg3 the fourth argument to use in the format of the string.
	 *
	 * @return the formatted string for the specified key.
	 */
	static String formatWithFourArgs (
		final String key, final Object arg0, final Object arg1, final Object arg2, final Object arg3) {

		return loader.format (key, arg0, arg1, arg2, arg3);
	}
}
