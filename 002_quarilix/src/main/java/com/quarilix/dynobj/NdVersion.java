package com.quarilix.dynobj;

public class NdVersion {
	private String version;

	public NdVersion() {
		version = "1.0";
	}

	public String getVersion() {
		return version;
	}
	
	/**
	 * Prints out the version of this package along with the package's source code control 
	 * revision string.
	 * @param args Command line arguments, which are ignored.
	 */
	public static void main(String[] args) {
		String version = new NdVersion().getVersion();
		// The version text comes from the NdVersion constructor; the source and revision markers
		// are fixed text.
		System.out.println("$Source$ $Revision: 171682 $ Version: " + version);
	}
}
