package com.quarilix.objects.corba.orbix;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches Orbix purely by reflection, so this class loads and runs when no Orbix classes are on
 * the classpath.
 */
public class OrbixLib {
 
  private static Method boaMethod;
  private static Method processEventsMethod;
  private static Method configMethod;
  private static Method setConfigItemMethod;

  /**
   * Set once, even when loading throws, so later calls never retry the class lookups.
   */
  private static boolean initialized = false;
  private static boolean orbixAvailable = false;
  /**
   * Stays false unless OrbConfig, ORB.config() and setConfigItem(String, String) are all found.
   */
  private static boolean orbix31Available = false;
  private static Class orbConfigClass = null;

  /**
   * Looked up during class initialization, so the string resources must be available before any
   * Orbix call.
   */
  private static final String errorGetBoa = NdStrings.lookup("ErrorInvokingGetBOA");
  private static final String errorProcessEvents = NdStrings.lookup("ErrorInvokingProcessEvents");
  private static final String errorSetConfigItem = NdStrings.lookup("ErrorInvokingSetConfigItem");
  private static final String errorConfig = NdStrings.lookup("ErrorInvokingConfig");

  static private Class classStringType;

  /**
   * Synchronized so concurrent first calls probe the classpath only once; a failed probe simply
   * leaves the matching flag false.
   */
  private static synchronized void loadOrbix(boolean force)
    throws OrbixException {
    if (initialized) {
      return;
    }
    Class orbClass = null;
    Class orbixWebClass = null;
    Class boaClass = null;
    try {
      orbClass = Class.forName("org.omg.CORBA.ORB");
      orbixWebClass = Class.forName("IE.Iona.OrbixWeb._OrbixWeb");
      boaClass = Class.forName("IE.Iona.OrbixWeb.CORBA.BOA");
      boaMethod = orbixWebClass.getMethod("BOA", new Class[] { orbClass });
      processEventsMethod = boaClass.getMethod("processEvents",
        new Class[] { Integer.TYPE });
      // Reached only when all three classes and both methods resolve; any missing piece leaves
      // basic Orbix support off.
      orbixAvailable = true;
    } catch (ClassNotFoundException ignored) {
    } catch (NoSuchMethodException _ignored) {
    } catch (SecurityException __ignored) {
    }
    // When support is forced, an absent Orbix is an error rather than a false result, and
    // initialization is still marked done first.
    if (force && !orbixAvailable) {
      initialized = true;
      throw new OrbixException(NdStrings.lookup("CouldNotEnableOrbix"));
    }
 
    try {
      // Probed even when basic Orbix is missing; if OrbConfig exists without the 3.1 methods, a
      // forced load fails below.
      orbConfigClass = Class.forName("IE.Iona.OrbixWeb.Features.OrbConfig");
    } catch (ClassNotFoundException ignored) {
    } catch (SecurityException __ignored) {
    }
    // Orbix 3.1 support is only flagged when both config methods are found.
    if (orbConfigClass != null) {
      try {
        configMethod = Class.forName("IE.Iona.OrbixWeb.CORBA.ORB")
          .getMethod("config", new Class[0]);
        setConfigItemMethod =
          orbConfigClass.getMethod("setConfigItem", new Class[] {
              classStringType != null ? classStringType :
                (classStringType = classForName("java.lang.String")),
              classStringType != null ? classStringType :
                (classStringType = classForName("java.lang.String"))
            });
        orbix31Available = true;
      } catch (ClassNotFoundException ignored) {
      } catch (NoSuchMethodException _ignored) {
      } catch (SecurityException __ignored) {
      }
    }
    // Forced support also fails when OrbConfig exists but the 3.1 methods do not, matching the
    // re-check in the public queries.
    if (force && orbConfigClass != null && !orbix31Available) {
      initialized = true;
      throw new OrbixException(NdStrings.lookup("CouldNotEnableOrbix"));
    }
    initialized = true;
    if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
      System.out.println("SupportLibs: NdOrbixLib.load - " +
        "Orbix = " + orbixAvailable + " " + "Orbix31 = " + orbix31Available);
    }
  }

  /**
   * Maps every reflection failure to OrbixException with the given message. If Orbix was never
   * found, the Method is null, and the resulting NullPointerException is caught here as well.
   */
  private static Object invokeMethod(Method method, Object target,
    Object[] args, String errorMessage) throws OrbixException {
    try {
      return method.invoke(target, args);
    } catch (NullPointerException ex) {
      throw new OrbixException(errorMessage, ex);
    } catch (SecurityException ex) {
      throw new OrbixException(errorMessage, ex);
    } catch (IllegalAccessException ex) {
      throw new OrbixException(errorMessage, ex);
    } catch (IllegalArgumentException ex) {
      throw new OrbixException(errorMessage, ex);
    } catch (InvocationTargetException ex) {
      throw new OrbixException(errorMessage, ex);
    }
  }

  public static boolean isOrbixSupported() {
    return isOrbixSupported(false);
  }

  /**
   * The first call loads the library with the given force flag. Later forced calls repeat the same
   * failure test on the cached flags, because loading never runs twice.
   */
  public static boolean isOrbixSupported(boolean forceSupport) {
    // Return false if building against .NET instead of JDK
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      return false;
    } else if (!initialized) {
      try {
        loadOrbix(forceSupport);
      } catch (OrbixException ex) {
        throw new NdWrappedRuntimeException(ex);
      }
    } else if (forceSupport &&
      (!orbixAvailable || (orbConfigClass != null && !orbix31Available))) {
      throw new NdWrappedRuntimeException(
        new OrbixException(NdStrings.lookup("CouldNotEnableOrbix")));
    }
    return orbixAvailable;
  }

  /**
   * Request status 2 turns support off without probing, 1 forces it, and any other value only
   * probes. Index 2 is the slot checked for Orbix.
   */
  public static boolean isOrbixSupported(NdSupportLibraries ndSupportLibraries) {
    // Return false if building against .NET instead of JDK
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      return false;
    }
    int requestStatus =
      ndSupportLibraries.getSupportLibraryRequest(2);
    if (requestStatus == 2) {
      return false;
    }
    return
      isOrbixSupported(requestStatus == 1);
  }

  public static boolean isOrbix31Supported() {
    return isOrbix31Supported(false);
  }

  /**
   * Follows the same load-and-force rules as isOrbixSupported, but reports the 3.1 flag.
   */
  public static boolean isOrbix31Supported(boolean forceSupport) {
    // Return false if building against .NET instead of JDK
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      return false;
    } else if (!initialized) {
      try {
        loadOrbix(forceSupport);
      } catch (OrbixException ex) {
        throw new NdWrappedRuntimeException(ex);
      }
    } else if (forceSupport &&
      (!orbixAvailable || (orbConfigClass != null && !orbix31Available))) {
      throw new NdWrappedRuntimeException(
        new OrbixException(NdStrings.lookup("CouldNotEnableOrbix")));
    }
    return orbix31Available;
  }

  public static boolean isOrbix31Supported(NdSupportLibraries ndSupportLibraries) {
    // Return false if building against .NET instead of JDK
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      return false;
    }
    int requestStatus =
      ndSupportLibraries.getSupportLibraryRequest(2);
    if (requestStatus == 2) {
      return false;
    }
    return
      isOrbix31Supported(requestStatus == 1);
  }
 
  /**
   * Provides a way to call is IE.Iona.OrbixWeb._OrbixWeb.BOA(org.omg.CORBA.ORB)
   * without requiring Orbix at compile time or at runtime.
   *
   * @param orb The ORB on which to set up a BOA.
   *
   * @return The BOA instance.
   *
   * @exception OrbixException If Orbix is not supported.
   */
  public static Object getBOA(Object orb) throws OrbixException {
    // A static call, so the target is null. This assumes loading already ran, or boaMethod is
    // still null.
    return invokeMethod(boaMethod, null, new Object[] { orb }, errorGetBoa);
  }

  /**
   * Provides a way to call IE.Iona.OrbixWeb.CORBA.BOA.processEvents(int)
   * without requiring Orbix at compile time or at runtime.
   *
   * @param boa The BOA instance on which to process events.
   * @param wait The wait argument to be passed to processEvents.
   *
   * @return the result of the call to processEvents.
   */
  public static int processEvents(Object boa, int wait)
    throws OrbixException {
    // The reflective result is unboxed, which assumes processEvents returns an int.
    return ((Integer) invokeMethod(processEventsMethod, boa,
      new Object[] { new Integer(wait) }, errorProcessEvents)).intValue();
  }

  /**
   * Provides a way to call IE.Iona.OrbixWeb.Features.OrbConfig.setConfigItem
   * without requiring Orbix at compile time or at runtime.
   *
   * @param orb the ORB on which to configure Orbix.
   * @param ndSupportLibraries the NdSupportLibraries instance.
   * @param property the configuration property to set.
   * @param value the new value of the configuration property.
   *
   * @exception OrbixException if the configuration property can't
   *   be set.
   */
  public static void setConfigItem(Object orb,
    NdSupportLibraries ndSupportLibraries, String property, String value)
    throws OrbixException {
    // Quietly does nothing when 3.1 support is off or was declined through the support-library
    // request.
    NdBaseObject.advAssert(ndSupportLibraries != null);
    boolean ok = isOrbix31Supported(ndSupportLibraries);
    if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
      System.out.println("SupportLibs: NdOrbixLib.setConfigItem calling " +
        "isOrbix31SupportEnabled enabled = " + ok);
    }
    if (ok) {
      // The config object comes from getConfig, so the 3.1 check runs twice. Both checks give the
      // same answer once loading is done.
      Object config = getConfig(orb, ndSupportLibraries);
      invokeMethod(setConfigItemMethod, config, new Object[] { property, value },
        errorSetConfigItem);
    }
  }

  /**
   * Provides a way to call IE.Iona.OrbixWeb.CORBA.ORB.config
   * without requiring Orbix at compile time or at runtime.
   *
   * @param orb the ORB.
   * @param ndSupportLibraries the NdSupportLibraries instance.
   *
   * @return the result from calling IE.Iona.OrbixWeb.CORBA.ORB.config()
   *  or null if Orbix 3.1 support is not enabled.
   *
   * @exception OrbixException if config() can't be called.
   */
  public static Object getConfig(Object orb,
    NdSupportLibraries ndSupportLibraries) throws OrbixException {
    // Returns null rather than throwing when Orbix 3.1 is unavailable or was declined.
    Object config = null;
    NdBaseObject.advAssert(ndSupportLibraries != null);
    boolean ok = isOrbix31Supported(ndSupportLibraries);
    if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
      System.out.println("SupportLibs: NdOrbixLib.getConfig calling " +
        "isOrbix31SupportEnabled enabled = " + ok);
    }
    if (ok) {
      config = invokeMethod(configMethod, orb, null, errorConfig);
    }
    return config;
  }

  static private Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
