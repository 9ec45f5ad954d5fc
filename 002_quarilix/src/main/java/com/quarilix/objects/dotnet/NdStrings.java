/*
 * Looks up and formats this package's localized messages through one shared NdStringsLoader bound
 * to the NdStrings class. The helpers are package-private and differ only in how many arguments
 * they pass on to the loader's format.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

	/**
	 * Built once when the class initializes. The class object is found by name through class$ and
	 * kept in the static field, so that lookup happens only once.
	 */
	private static NdStringsLoader resources =
		new NdStringsLoader((NdStrings.class$com$quarilix$objects$dotnet$NdStrings == null ?
							 (NdStrings.class$com$quarilix$objects$dotnet$NdStrings = class$("com.quarilix.objects.dotnet.NdStrings")) :
							 NdStrings.class$com$quarilix$objects$dotnet$NdStrings));

	static String getString(String key) {
		return resources.get(key);
	}

	static String formatMessage(String key, Object[] args) {
		return resources.format(key, args);
	}

	static String formatMessage1(String key, Object arg1) {
		return resources.format(key, arg1);
	}

	static String formatMessage2(String key, Object arg1, Object arg2) {
		return resources.format(key, arg1, arg2);
	}

	static String formatMessage3(String key, Object arg1, Object arg2, Object arg3) {
		return resources.format(key, arg1, arg2, arg3);
	}

	static String formatMessage4(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return resources.format(key, arg1, arg2, arg3, arg4);
	}
	/* synthetic $class$ methods added automatically for class objects on demand */
	static /*synthetic*/ Class class$(String className) {
		try {
			// Turning ClassNotFoundException into the unchecked NoClassDefFoundError lets the
			// static resources initializer call this without handling a checked exception.
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	/*synthetic*/ static Class class$com$quarilix$objects$dotnet$NdStrings;
}
