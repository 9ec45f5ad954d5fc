/*
 * Reports a fixed version: getVersion returns the field, and main prints it after the
 * source-control keyword text.
 */
package com.quarilix.dynobj;

/**
 * $Source: /fs1/masters/java/advcommon3x/src/com/quarilix/dynobj/NdVersion.java,v $
 * $Revision: 1.4.32.1 $
 */
public class NdVersion {

	private String version = "1.0";

	public NdVersion() {
	}

	public String getVersion() {
		return version;
	}

	public static void main( String args[] ) {
		NdVersion ver = new NdVersion();
		String versionNum = ver.getVersion();

		// One output line: keyword literal, then the version.
		System.out.println("$Source: /fs1/masters/java/advcommon3x/src/com/quarilix/dynobj/NdVersion.java,v $ $Revision: 1.4.32.1 $ Version: " + versionNum);
	}


}
