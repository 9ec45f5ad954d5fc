package com.quarilix.objects.corba.orbix;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective access to the OrbixWeb ORB.
 */
public class OrbixSupport {

	/**
	 * These Method handles are set only by initialize; before it succeeds they are null and
	 * invokeOrbix reports a failure.
	 */
	private static Method boaMethod;
    private static Method processEventsMethod;
    private static Method getConfigMethod;
    private static Method setConfigItemMethod;

    static Class stringClass;

    private static boolean initialized = false;

	private static boolean orbixAvailable = false;
	private static boolean orbix31Available = false; 

	private static Class orbConfigClass = null;

    private static final String ERROR_INVOKING_GET_BOA =
        NdStrings.lookup("ErrorInvokingGetBOA");

    private static final String ERROR_INVOKING_PROCESS_EVENTS =
        NdStrings.lookup("ErrorInvokingProcessEvents");

    private static final String ERROR_INVOKING_SET_CONFIG_ITEM =
        NdStrings.lookup("ErrorInvokingSetConfigItem");

    private static final String ERROR_INVOKING_CONFIG =
        NdStrings.lookup("ErrorInvokingConfig");

    /**
     * Runs once. initialized is set even on the failing paths that throw, so later callers
     * re-check the cached flags instead of retrying the class lookups.
     */
    private static synchronized void initialize(boolean throwOnFailure) throws OrbixException {

        if (initialized) {
			return;
        }

        try {
            // Will throw exception if not available
            Class orbClass = Class.forName("org.omg.CORBA.ORB");
            Class orbixWebClass = Class.forName("IE.Iona.OrbixWeb._OrbixWeb");
            Class boaClass = Class.forName("IE.Iona.OrbixWeb.CORBA.BOA");

            // Will throw exception if not available
            boaMethod = 
                orbixWebClass.getMethod("BOA", new Class[] {orbClass});

            processEventsMethod = 
                boaClass.getMethod("processEvents", new Class[] {Integer.TYPE});

            // Orbix available
            orbixAvailable = true;
        }
        catch(ClassNotFoundException e) {
	        orbixAvailable = false;
	    }
        catch (NoSuchMethodException e) {
            orbixAvailable = false;
	    }
        catch (SecurityException e) {
            orbixAvailable = false;
        }

		// Check whether Orbix is available
        if (throwOnFailure && (!orbixAvailable)) {
            // Marked initialized before throwing, so that the failure is cached and not probed
            // again on the next call.
            initialized = true;
            throw new OrbixException(NdStrings.lookup("CouldNotEnableOrbix"));
        }

        try {
            // Orbix Orb properties class
            orbConfigClass = Class.forName("IE.Iona.OrbixWeb.Features.OrbConfig");
        }
        catch (ClassNotFoundException e) {
            orbConfigClass = null;
        }
        catch (SecurityException e) {
            orbConfigClass = null;
        }

        if (orbConfigClass != null) {
            try {
                getConfigMethod =
                    Class.forName("IE.Iona.OrbixWeb.CORBA.ORB").getMethod("config", null);

                setConfigItemMethod = orbConfigClass.getMethod("setConfigItem", 
                                                               new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                                                                            (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))});

                orbix31Available = true;
            }
            catch (ClassNotFoundException e) {
                orbix31Available = false;
            }
            catch (NoSuchMethodException e) {
                orbix31Available = false;
            }
            catch (SecurityException e) {
                orbix31Available = false;
            }
        }

        // Check whether Orbix 3.1 is available
        if (throwOnFailure && (orbConfigClass != null) && (!orbix31Available)) {
            initialized = true;
            throw new OrbixException(NdStrings.lookup("CouldNotEnableOrbix"));
        }

        // Current state is long-term valid
        initialized = true;

        if (NdSystemProperties.isSupportLibDebugModeEnabled() == true) {
            System.out.println("SupportLibs: NdOrbixLib.load - Orbix = " + orbixAvailable + " Orbix31 = " + orbix31Available);
        }
    
    }

    private static Object invokeOrbix(Method method, Object receiver,
                                      Object[] args, String exceptionMessage)
                                      throws OrbixException {
		Object orbixResult;

		try {
			orbixResult = method.invoke(receiver, args);
		}
        catch (NullPointerException e) {
            throw new OrbixException(exceptionMessage, e);
	    }
	    catch (SecurityException e) {
            throw new OrbixException(exceptionMessage, e);
	    }
		catch (IllegalAccessException e) {
            throw new OrbixException(exceptionMessage, e);
		} 
		catch (IllegalArgumentException e) {
            throw new OrbixException(exceptionMessage, e);
		} 
		catch (InvocationTargetException e) {
            throw new OrbixException(exceptionMessage, e);
		}

        return orbixResult;
    }

	/**
	 * Is the package available on this platform?
	 *
	 * @return true package enabled.
	 *
	 */
	public static boolean isOrbixAvailable() {
		return isOrbixAvailable(false);
	}

	/**
	 * Is Orbix (without 3.1 extensions) available on this platform?
	 * 
	 * @param throwOnFailure true if an exception should be thrown if Orbix 
	 *                       is unavailable.
	 *
	 * @return true package enabled.
	 *
	 * @throws NdWrappedRuntimeException if the package is unavailable and
	 *                                   throwOnFailure is true.
	 *
	 */
	public static boolean isOrbixAvailable(boolean throwOnFailure) {

		// First check whether Orbix initialized
        if (initialized == false) {
            try {
                initialize(throwOnFailure);
            }
            catch (OrbixException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
        // Already initialized
        else {
            // Check to ensure that requested Orbix is enabled
            if (throwOnFailure &&
                ((orbixAvailable == false) ||
                 ((orbConfigClass != null) && (orbix31Available == false)))) {
                // Cause an instance of OrbixException to be thrown
                throw new NdWrappedRuntimeException(new OrbixException(NdStrings.lookup("CouldNotEnableOrbix")));
            }
        }

		return orbixAvailable;
        
    }

	/**
	 * Is Orbix supported (without 3.1 extensions) on this platform?
	 * 
     * @param libraries the support libraries.
	 * 
	 * @return true if the package is enabled.
	 *
	 * @throws NdWrappedRuntimeException if the package is unavailable and required.
	 *
	 */
    public static boolean isOrbixSupported(NdSupportLibraries libraries) {

        // A request value of 2 means do not support and 1 means mandatory; any other value means
        // optional, so availability is checked without throwing.
        int orbixRequest = libraries.getSupportLibraryRequest(2); 

        // Do not support
        if (orbixRequest == 2) {
	        return false;
        }
        // Support
        else {
            // Orbix is mandatory only if orbixRequest == 1
            boolean throwOnFailure =
                (orbixRequest == 1) ? true : false;

            return isOrbixAvailable(throwOnFailure);
        }
    }

	/**
	 * Are Orbix 3.1 extensions available on this platform?
	 *
	 * @return true package enabled.
	 *
	 */
	public static boolean isOrbix31Enabled() {
		return isOrbix31Available(false);
	}

	/**
	 * Is Orbix 3.1 extensions available on this platform?
	 *
	 * @param throwOnFailure true if an exception should be thrown if Orbix 3.1
	 *                       extensions are unavailable.
	 *
	 * @return true package enabled.
	 *
	 * @throws NdWrappedRuntimeException if the package is unavailable and
	 *                                   throwOnFailure is true.
	 *
	 */
	public static boolean isOrbix31Available(boolean throwOnFailure) {

		// First check whether Orbix initialized
        if (initialized == false) {
            try {
                initialize(throwOnFailure);
            }
            catch (OrbixException e) {
                throw new NdWrappedRuntimeException(e);
            }
		}
        // Already initialized
        else {
			// Check to ensure that requested Orbix is enabled
			if (throwOnFailure &&
			((orbixAvailable == false) ||
			((orbConfigClass != null) && (orbix31Available == false)))) {
				// Cause an instance of OrbixException to be thrown

				throw new NdWrappedRuntimeException(new OrbixException(NdStrings.lookup("CouldNotEnableOrbix")));
		    }
        }
            
        // This can be false while Orbix itself is available, namely when no OrbConfig class
        // exists.
        return orbix31Available;
    }

	/**
     * Is Orbix 3.1 extensions supported on this platform?
	 *
     * @param libraries the support libraries.
	 * 
	 * @return true if the package is enabled.
	 *
     * @throws NdWrappedRuntimeException if the package is unavailable and required.
	 *
	 */
    public static boolean isOrbix31Supported(NdSupportLibraries libraries) {
        
        int orbixRequest = libraries.getSupportLibraryRequest(2); 

        // Do not support
        if (orbixRequest == 2) {
	        return false;
        }
        // Support
        else {
            // Orbix is mandatory only if orbixRequest == 1
            boolean throwOnFailure =
                (orbixRequest == 1) ? true : false;

            return isOrbix31Available(throwOnFailure);
        }
    }

    public static Object getBoa(Object orb) throws OrbixException {
        return invokeOrbix(boaMethod, null, new Object[] {orb}, ERROR_INVOKING_GET_BOA);
    }

    public static int processEvents(Object boa, int flags) throws OrbixException {
        // Assumes the invoked method returns an Integer; a null result would raise
        // NullPointerException here.
        return ((Integer) invokeOrbix(processEventsMethod, boa, new Object[] {new Integer(flags)}, ERROR_INVOKING_PROCESS_EVENTS)).intValue();
    }

    public static void setConfigItem(Object orb, NdSupportLibraries libs, String name, String value) throws OrbixException {

        NdBaseObject.advAssert(libs != null);

        boolean enabled = isOrbix31Supported(libs);
        
        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out.println("SupportLibs: NdOrbixLib.setConfigItem calling isOrbix31SupportEnabled enabled = " + enabled);
        }

        // When 3.1 support is off, the item is ignored without error.
        if (enabled) {
            Object config = getConfig(orb, libs);
            invokeOrbix(setConfigItemMethod, config, new Object[] {name, value}, ERROR_INVOKING_SET_CONFIG_ITEM);
        }
    }

    public static Object getConfig(Object orb, NdSupportLibraries libs) throws OrbixException {
    
        Object config = null;

        NdBaseObject.advAssert(libs != null);

        boolean enabled = isOrbix31Supported(libs);

        if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
            System.out.println("SupportLibs: NdOrbixLib.getConfig calling isOrbix31SupportEnabled enabled = " + enabled);
        }

        if (enabled) {
            // Passing null arguments to a no-argument method is accepted by Method.invoke.
            config = invokeOrbix(getConfigMethod, orb, null, ERROR_INVOKING_CONFIG);
        }

        return config;
    }

    static Class classForName(String name) {

        try {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }
        
}
