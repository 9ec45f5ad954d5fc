/*
 * Decides once, at class load, whether the workaround flag is on, and returns it from a static
 * getter.
 */
package com.quarilix.util;

public class NdWorkArounds {

    private static boolean workAroundActive = false;
    private static String javaVersion;

    public static boolean workAroundFor4229341() {
        return workAroundActive;
    }

    static {
        // On a java.version starting with 1.1.8 the flag is on unless the property is "disable";
        // otherwise it is on only when it is "enable". A SecurityException leaves it off.
        try {
            javaVersion = NdSystemProperties.getSystemProperty("java.version");
            if (javaVersion != null && javaVersion.startsWith("1.1.8")) {
                String value = NdSystemProperties.getSystemProperty("nd.workarounds.4229341");
                if (value == null || !value.equals("disable")) {
                    workAroundActive = true;
                }
            }
            else {
                String value =  NdSystemProperties.getSystemProperty("nd.workarounds.4229341");
                if (value != null && value.equals("enable")) {
                    workAroundActive = true;
                }
            }
        }
        catch(SecurityException e) {
        }
    }
}
