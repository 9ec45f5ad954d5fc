package com.quarilix.objects.corba.orbix2;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Orbix2Support
{
	//
	// Utility class to determine if this process has Orbix2
	// available.
	//

	static private Class    orbixObjectRefClass;
	static private Method   hostMethod;
	static private Method   implementationMethod;
	static private Method   markerMethod;
	static private Method   interfaceMarkerMethod;
	static private boolean  initialized         = false;
	static private boolean  orbix2Available     = false;
	static private final String identityErrorKey =
		NdStrings.lookup ("ErrorCheckingIdentityBetweenTwo");
	static private final String hashCodeErrorKey =
		NdStrings.lookup ("ErrorComputingIdentityHashCodeOfOrbix2Object");



	/**
	 * Synchronized so that concurrent first callers perform the lookup once; the initialized check
	 * inside repeats the unsynchronized check made by checkOrbix2.
	 */
	static private synchronized void
	initialize (boolean required) throws Orbix2Exception
	{
		if (initialized)
			return;

		try
		{
			// Reflection is used so that this class loads and runs in processes without the Orbix2
			// classes; any lookup failure leaves orbix2Available false.
			orbixObjectRefClass =
				Class.forName ("IE.Iona.Orbix2.CORBA._ObjectRef");
			hostMethod =
			    orbixObjectRefClass.getMethod ("_host", null);
			implementationMethod =
			    orbixObjectRefClass.getMethod ("_implementation", null);
			markerMethod =
			    orbixObjectRefClass.getMethod ("_marker", null);
			interfaceMarkerMethod =
			    orbixObjectRefClass.getMethod ("_interfaceMarker", null);
			// This is set only after all four accessors are found, so a true value means every
			// Method field is non-null.
			orbix2Available = true;
		}
		catch (ClassNotFoundException e)
		{
			//
			// Don't care - this is not an Orbix2-enabled process
			//
		}
		catch (NoSuchMethodException e)
		{
			//
			// Don't care - this is not an Orbix2-enabled process
			//
		}
		catch (SecurityException e)
		{
			//
			// Don't care - this is not an Orbix2-enabled process
			//
		}

		// When Orbix2 is required but missing, the class is still marked initialized before
		// throwing, so later calls take the cached branch in checkOrbix2 and do not retry the
		// class lookup.
		if (required && !orbix2Available)
		{
			initialized = true;
			throw new Orbix2Exception
				(NdStrings.lookup ("CouldNotEnableOrbix2"));
		}

		initialized = true;
		if (NdSystemProperties.isSupportLibDebugModeEnabled ())
		{
			System.out.println ("SupportLibs: NdOrbix2Lib.load - "
				+ "Orbix2 = " + orbix2Available);
		}
	}


	static private Object
	invokeMethod (Method method, Object obj, Object[] args, String details)
		throws Orbix2Exception
	{
		try
		{
			// Every accessor takes no arguments, so callers pass null for args; reflection
			// failures and exceptions thrown by the target are all rethrown as Orbix2Exception
			// carrying the caller's details text.
			return method.invoke (obj, args);
		}
		catch (IllegalAccessException e)
		{
			throw new Orbix2Exception (details, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new Orbix2Exception (details, e);
		}
		catch (InvocationTargetException e)
		{
			throw new Orbix2Exception (details, e);
		}
	}



	static private String
	describeObjectRef (Object obj, String details) throws Orbix2Exception
	{
        //
        // Builds the "identity" of this Orbix2 object from its host,
        // implementation, marker and interface marker.
        //
        StringBuffer sb = new StringBuffer ();
        // The identity string is "host:implementation:marker:interfaceMarker", for example
        // "h:impl:m:im"; two references are treated as the same object only when all four parts
        // match exactly.
        sb.append ((String) invokeMethod (hostMethod, obj, null, details));
        sb.append (":");
        sb.append
            ((String) invokeMethod (implementationMethod, obj, null, details));
        sb.append (":");
            sb.append((String) invokeMethod (markerMethod, obj, null, details));
        sb.append (":");
        sb.append
            ((String) invokeMethod (interfaceMarkerMethod, obj, null, details));
        return sb.toString ();
    }



	//
	// isOrbix2Enabled
	//
	// True if Orbix2 is enabled for this platform.
	// False otherwise.
	//
	static public boolean
	isOrbix2Enabled ()
	{
		return checkOrbix2 (false);
	}



	//
	// checkOrbix2
	//
	// Returns whether Orbix2 is enabled for this platform.
	// Throws if the "required" parameter is true and
	//     Orbix2 is not available.
	//
	static public boolean
	checkOrbix2 (boolean required)
	{
		try
		{
			if (!initialized)
				initialize (required);
			else if (required && !orbix2Available)
			{
				throw new NdWrappedRuntimeException
				    (new Orbix2Exception (
				    		NdStrings.lookup ("CouldNotEnableOrbix2")));
			}
		}
		catch (Orbix2Exception e)
		{
			// Checked Orbix2Exception is wrapped so that this public method can be called without
			// a throws clause.
			throw new NdWrappedRuntimeException (e);
		}
		return orbix2Available;
	}



	//
	// isEnabledByLibraries
	//
	// False if the support library request is 2; otherwise checks
	// Orbix2, requiring it when the request is 1.
	//
	static public boolean
	isEnabledByLibraries (NdSupportLibraries libs)
	{
		// Request 2 disables Orbix2 outright, request 1 makes it mandatory, and any other value
		// only probes for it.
		int request = libs.getSupportLibraryRequest (3);
		if (request == 2)
			return false;

		return checkOrbix2 (request == 1);
	}



	//
	// isOrbix2Related
	//
	// Returns if the Class represented by "cl" and an Orbix2
	// object can be assigned.
	//
	static public boolean
	isOrbix2Related (Class cl)
	{
		// If initialization has not run or Orbix2 is absent, orbixObjectRefClass is null, and the
		// result depends on how NdBaseObject.isAssignableFrom treats null.
		return NdBaseObject.isAssignableFrom (orbixObjectRefClass, cl) ||
			   NdBaseObject.isAssignableFrom (cl, orbixObjectRefClass);
	}



	//
	// isOrbix2Object
	//
	// Returns if the Object is an instance of an Orbix2 Class.
	//
	static public boolean
	isOrbix2Object (Object obj)
	{
		boolean result = false;
		// obj must not be null, because getClass is called on it unconditionally.
		Class   cl     = obj.getClass ();
		if (NdBaseObject.isAssignableFrom (orbixObjectRefClass, cl))
			result = true;
		return result;
	}



	//
	// sameIdentity
	//
	// Returns true if both arguments are Orbix2 objects; in that case
	// result[0] tells whether they represent the same Orbix2 object.
	//
	static public boolean
    sameIdentity (Object o1, Object o2, boolean[] result) throws Orbix2Exception
    {
    	boolean bothOrbix2 = false;

    	if (isOrbix2Object (o1) && isOrbix2Object (o2))
    	{
    		bothOrbix2 = true;
    		String s1 = describeObjectRef (o1, identityErrorKey);
    		String s2 = describeObjectRef (o2, identityErrorKey);
    		// result[0] is written only when this method returns true, and otherwise keeps the
    		// caller's value; result must have at least one element.
    		result[0] = s1.equals (s2);
    	}
        return bothOrbix2;
    }



	//
	// computeIdentityHash
	//
	// Computes a "hash code" for the Orbix2 object from the
	// hash code of its identity string.
	//
    static public boolean
	computeIdentityHash (Object obj, int[] result) throws Orbix2Exception
	{
    	boolean isOrbix2 = false;
		if (isOrbix2Object (obj))
		{
			// result[0] is written only for Orbix2 objects. Equal identity strings give equal
			// hashes, which keeps this consistent with sameIdentity.
			result[0] = describeObjectRef (obj, hashCodeErrorKey).hashCode ();
			isOrbix2 = true;
		}
		return isOrbix2;
	}
}
