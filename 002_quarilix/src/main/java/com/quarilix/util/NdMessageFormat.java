/*
 * Turns each argument into a String and delegates to NdDotNETLib.formatWithJavaMessageFormat. A
 * null argument array is passed on as an empty array.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * NdMessageFormat is a class providing methods to format message arguments
 * in a MessageFormat-specific manner.
 */
public class NdMessageFormat {
	public static String format(String pattern, Object[] arguments) {
		String ret = null;
		if (arguments != null) {
			final String[] stringArgs = new String[arguments.length];

			for (int i = 0; i < arguments.length; i++) {
				if (!(arguments[i] instanceof String)) {
					// String.valueOf maps a null element to the text "null".
					stringArgs[i] = String.valueOf(arguments[i]);
				} else {
					stringArgs[i] = (String) arguments[i];
				}
			}
			ret = NdDotNETLib.formatWithJavaMessageFormat(pattern, stringArgs);
		}
		else {
			ret = NdDotNETLib.formatWithJavaMessageFormat( pattern, new String[0] );			
		}
		
		return ret;
	}
}
