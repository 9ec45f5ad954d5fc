/*
 * Gives the package access to message text keyed by name. It uses one NdStringsLoader created for
 * this class, either to fetch a string or to fill its placeholders from one to four arguments or
 * from an array.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	static String getString(String pKey) {
    	return loader.get(pKey);
    }

    static String formatArgs(String pKey,Object[] pArgs) {
    	return loader.format(pKey,pArgs);
    }

	static String formatOne(String pKey,Object pOne) {
		return loader.format(pKey,pOne);
	}

	static String formatTwo(String pKey,Object pOne,Object pTwo) {
		return loader.format(pKey,pOne,pTwo);
	}
	
	static String formatThree(String pKey,Object pOne,Object pTwo,Object pThree) {
		return loader.format(pKey,pOne,pTwo,pThree);
	}
	
	static String formatFour(String pKey,Object pOne,Object pTwo,Object pThree,Object pFour) {
		return loader.format(pKey,pOne,pTwo,pThree,pFour);
	}
    
    /**
     * A single loader is created when the class loads and is shared by all the static methods.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
