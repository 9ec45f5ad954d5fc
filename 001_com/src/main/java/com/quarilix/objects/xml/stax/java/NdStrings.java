package com.quarilix.objects.xml.stax.java;

import com.quarilix.util.NdStringsLoader;

/**
 * Resource strings class.
 */
public class NdStrings {
	/**
	 * The loader reads the resource strings for this package, keyed by this class.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	/**
	 * Retrieves the string for the resource.
	 * @param id The ID for the resource.
	 * @return The string for the resource.
	 */
	static String getString(String id) {
		// The result for an ID that is not in the resource bundle depends on the loader.
		return loader.get(id);
	}

	/**
	 * Retrieves and formats the string for the resource
	 * using the array of arguments.
	 * @param id The ID for the resource.
	 * @param args The array of arguments to be used to format the string.
	 * @return The formatted string for the resource.
	 */
	static String formatArgs(String id, Object[] args) {
		// Passes the arguments positionally, in the order they appear in args.
		return loader.format(id, args);
	}

	/**
	 * Retrieves and formats the string for the resource
	 * formatting in one argument for substitution.
	 * @param id The ID for the resource.
	 * @param arg1 An argument to be used to format the string.
	 * @return The formatted string for the resource.
	 */
	static String formatOne(String id, Object arg1) {
		// Single-argument form; used for the factory-loading error messages.
		return loader.format(id, arg1);
	}

	/**
	 * Retrieves and formats the string for the resource
	 * formatting in two arguments for substitution.
	 * @param id The ID for the resource.
	 * @param arg1 The first argument to be used to format the string.
	 * @param arg2 The second argument to be used to format the string.
	 * @return The formatted string for the resource.
	 */
	static String formatTwo(String id, Object arg1, Object arg2) {
		// Two-argument form of the same lookup and formatting.
		return loader.format(id, arg1, arg2);
	}

	/**
	 * Retrieves and formats the string for the resource
	 * formatting in three arguments for substitution.
	 * @param id The ID for the resource.
	 * @param arg1 The first argument to format the string with.
	 * @param arg2 The second argument to format the string with.
	 * @param arg3 The third argument to format the string with.
	 * @return The formatted string for the resource.
	 */
	static String formatThree(String id, Object arg1, Object arg2, Object arg3) {
		// Three-argument form of the same lookup and formatting.
		return loader.format(id, arg1, arg2, arg3);
	}

	/**
	 * Retrieves and formats the string for the resource
	 * formatting in four arguments for substitution.
	 * @param id The ID for the resource.
	 * @param arg1 The first argument to format the string with.
	 * @param arg2 The second argument to format the string with.
	 * @param arg3 The third argument to format the string with.
	 * @param arg4 The fourth argument to format the string with.
	 * @return The formatted string for the resource.
	 */
	static String formatFour(String id, Object arg1, Object arg2, Object arg3, Object arg4) {
		// Four-argument form of the same lookup and formatting.
		return loader.format(id, arg1, arg2, arg3, arg4);
	}
}
