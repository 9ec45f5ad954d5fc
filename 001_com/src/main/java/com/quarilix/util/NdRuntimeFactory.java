package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * A wrapper that controls the loading of the NdRuntime used by Blaze Advisor.
 * <p>
 *
 */
public class NdRuntimeFactory {
    
    
    private static String runtimeClassName;
    
    
    
    static {
        // The runtime class is chosen once, when the class is first loaded, so later changes to
        // .NET support have no effect here.
        if (NdDotNETLib.isDotNETSupportEnabled() == true) {
            runtimeClassName = "com.quarilix.util.NdDotNETRuntime";
        }
        else {
            runtimeClassName = "com.quarilix.util.NdJavaRuntime";
        }
    }
    
    
    
    private NdRuntimeFactory() {
    }
    
    
    /**
     * Create the qualified runtime currently supported. Will throw an exception if an attempt is made to create an unsupported
     * runtime.
     */
    public static NdRuntime createRuntime() {
        return createRuntime(null);
    }
    
    /**
     * Create the qualified runtime by loading the desired runtime dynamically. Will throw an exception if an attempt is made to
     * create an unsupported runtime.
     */
    public static NdRuntime createRuntime(String rtName) {
    	Object result = null;
    	// An explicit name overrides the platform default.
    	final String myRuntimeName = (rtName != null) ? rtName : runtimeClassName;
    	
    	try {
    		Class cls = Class.forName(myRuntimeName);
    		
    		// The class needs a public no-argument constructor; a class that does not implement
    		// NdRuntime fails with ClassCastException, which is wrapped below.
    		result = cls.newInstance();
    		return ((NdRuntime) result);
    	}
    	catch (ClassNotFoundException e) {
    		throw new NdWrappedRuntimeException(NdStrings.format1("UnableToLoadRuntime",myRuntimeName), e);
    	}
    	catch (Exception e) {
    		throw new NdWrappedRuntimeException(NdStrings.format1("UnableToLoadRuntime",myRuntimeName), e);
    	}
    }
}
