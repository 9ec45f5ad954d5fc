/*
 * Holds a fixed version string, and when run prints it after a fixed header string.
 */
package com.quarilix.system;

/**
 * <p>Product version information</p>
 */
public
class NdVersion
{
	private String version = "1.0";

        public String getVersion() {
                return version;
        }

    public static void main(String[] args) {
        String version = (new NdVersion()).getVersion();
        System.out.println("$Source$ $Revision: 171682 $ Version: " + version);
    }
}
