/*
 * Permission value holding a name, a target and actions; loading this class first forces
 * NdAccessController to initialize through its static block.
 */
package com.quarilix.security;

public class AccessPermission extends BasePermission {


	static {
        // Make sure the access controller is initialized.
        NdAccessController.init();
    }

	public AccessPermission(String permMinus1, String fileToDecrypt,
			String permMinus3) {
		super(permMinus1, fileToDecrypt, permMinus3);
	}

	/**
	 * The two-argument form leaves actions as the empty string.
	 */
	public AccessPermission(String fileToEncrypt, String encryptedOutput) {
		super(fileToEncrypt, encryptedOutput, "");
	}

}
