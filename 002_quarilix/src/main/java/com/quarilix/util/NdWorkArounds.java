/*
 * Sets the workaround flag once, at class load. For Java versions starting with "1.1.8" it is on
 * unless the property says "disable"; for other versions it is off unless the property says
 * "enable".
 */
package com.quarilix.util;

public class NdWorkArounds
{
    public static boolean workAroundFor4229341()
    {
	return workAroundEnabled;
    }

    private static String javaVersion;
    private static boolean workAroundEnabled = false;

    static
    {
	// Property reads may throw SecurityException; the catch then leaves the flag false.
	try
	{
	    javaVersion = NdSystemProperties.getSystemProperty("java.version");

	    if (javaVersion.startsWith("1.1.8"))
	    {
		String asStr =
		  NdSystemProperties.getSystemProperty("nd.workarounds.4229341");

		if (asStr == null || !asStr.equals("disable"))
			workAroundEnabled = true;
	    }
	    else
	    {
		String asStr =
		  NdSystemProperties.getSystemProperty("nd.workarounds.4229341");

		if (asStr != null && asStr.equals("enable"))
			workAroundEnabled = true;
	    }
	}
	catch (java.lang.SecurityException e)
	{
	    // ignore
	}
    }
}
