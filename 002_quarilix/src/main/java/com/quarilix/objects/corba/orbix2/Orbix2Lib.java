/*
 * Reaches Orbix2 object references through reflection, so the Orbix2 classes are needed only if
 * present at runtime. loadOrbix2 resolves the _ObjectRef class and four accessor methods into
 * static fields and records the result in orbix2Available. The isOrbix2Supported overloads trigger
 * that load, and they must run before isOrbix2Type, isOrbix2Object, sameIdentity or
 * identityHashCode, which read those fields. Identity and hash codes come from a descriptor string
 * built by calling the four accessors.
 */
package com.quarilix.objects.corba.orbix2;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Orbix2Lib {
  private static Class objectRefClass;
  private static Method hostMethod;
  private static Method implementationMethod;
  private static Method markerMethod;
  private static Method interfaceMarkerMethod;

  private static boolean initialized = false;
  private static boolean orbix2Available = false;

  private static final String errorIdentity = NdStrings.lookup("ErrorCheckingIdentityBetweenTwo");
  private static final String errorHashCode = NdStrings.lookup("ErrorComputingIdentityHashCodeOfOrbix2Object");

  /**
   * initialized is set on every exit, including the forced-failure throw, so loading is attempted
   * only once; synchronized keeps concurrent first callers from racing on the fields.
   */
  private static synchronized void loadOrbix2(boolean force)
    throws Orbix2Exception {
    if (initialized) {
      return;
    }
    // If a later lookup fails, fields set earlier keep their values; for example, if _ObjectRef is
    // found but _marker is missing, objectRefClass is set while orbix2Available stays false.
    try {
      objectRefClass = Class.forName("IE.Iona.Orbix2.CORBA._ObjectRef");
      hostMethod = objectRefClass.getMethod("_host", new Class[0]);
      implementationMethod =
        objectRefClass.getMethod("_implementation", new Class[0]);
      markerMethod = objectRefClass.getMethod("_marker", new Class[0]);
      interfaceMarkerMethod =
        objectRefClass.getMethod("_interfaceMarker", new Class[0]);
      orbix2Available = true;
    } catch(ClassNotFoundException ignored) {
    } catch (NoSuchMethodException ignored) {
    } catch (SecurityException ignored) {
    }
    if (force && !orbix2Available) {
      initialized = true;
      throw new Orbix2Exception(NdStrings.lookup("CouldNotEnableOrbix2"));
    }
    initialized = true;
    if (NdSystemProperties.isSupportLibDebugModeEnabled()) {
      System.out.println("SupportLibs: NdOrbix2Lib.load - " +
        "Orbix2 = " + orbix2Available);
    }
  }

  /**
   * InvocationTargetException carries the exception thrown by the Orbix2 accessor itself; all
   * three cases reuse the caller's message.
   */
  private static Object invokeMethod(Method method, Object target,
    Object[] args, String errorMessage) throws Orbix2Exception {
    try {
      return method.invoke(target, args);
    } catch (IllegalAccessException ex) {
      throw new Orbix2Exception(errorMessage, ex);
    } catch (IllegalArgumentException ex) {
      throw new Orbix2Exception(errorMessage, ex);
    } catch (InvocationTargetException ex) {
      throw new Orbix2Exception(errorMessage, ex);
    }
  }
 
  /**
   * For example, the accessors returning "h", "impl", "m" and "IF" produce "h:impl:m:IF"; a null
   * return is appended as "null".
   */
  private static String describeReference(Object obj, String errorMessage)
    throws Orbix2Exception {
    // Builds "host:implementation:marker:interfaceMarker" for the object ref
    StringBuffer buf = new StringBuffer();
    buf.append((String) invokeMethod(hostMethod, obj, null, errorMessage));
    buf.append(":");
    buf.append((String) invokeMethod(implementationMethod, obj, null,
        errorMessage));
    buf.append(":");
    buf.append((String) invokeMethod(markerMethod, obj, null, errorMessage));
    buf.append(":");
    buf.append((String) invokeMethod(interfaceMarkerMethod, obj, null,
      errorMessage));
    return buf.toString();
  }

  public static boolean isOrbix2Supported() {
    return isOrbix2Supported(false);
  }

  /**
   * After the first load, a forced call no longer reaches loadOrbix2, so the else branch re-checks
   * availability to keep the failure on every forced call.
   */
  public static boolean isOrbix2Supported(boolean forceSupport) {
    // Return false if building against .NET instead of JDK
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      return false;
    } else if (!initialized) {
      try {
        loadOrbix2(forceSupport);
      } catch (Orbix2Exception ex) {
        throw new NdWrappedRuntimeException(ex);
      }
    } else if (forceSupport && !orbix2Available) {
      throw new NdWrappedRuntimeException(
        new Orbix2Exception(NdStrings.lookup("CouldNotEnableOrbix2")));
    }
    return orbix2Available;
  }

  /**
   * Library request 3 is checked; status 2 returns false without loading, 1 forces support, and
   * any other value checks without forcing.
   */
  public static boolean isOrbix2Supported(NdSupportLibraries ndSupportLibraries) {
    // Return false if building against .NET instead of JDK
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      return false;
    }
    int requestStatus =
      ndSupportLibraries.getSupportLibraryRequest(3);
    if (requestStatus == 2) {
      return false;
    }
    return
      isOrbix2Supported(requestStatus == 1);
  }

  /**
   * Checks both directions, so a supertype such as Object.class also counts as an Orbix2 type.
   */
  public static boolean isOrbix2Type(Class clazz) {
    // True if the class is a subtype or supertype of _ObjectRef
    return NdBaseObject.isAssignableFrom(objectRefClass, clazz) ||
      NdBaseObject.isAssignableFrom(clazz, objectRefClass);
  }

  /**
   * Only subtypes of _ObjectRef match; item must be non-null because getClass is called on it.
   */
  public static boolean isOrbix2Object(Object item) {
    boolean match = false;
    Class clazz = item.getClass();
    if (NdBaseObject.isAssignableFrom(objectRefClass, clazz)) {
      match = true;
    }
    return match;
  }

  /**
   * Returns whether both arguments were Orbix2 references; retcode[0] is written only then, so
   * retcode needs at least one element.
   */
  public static boolean sameIdentity(Object obj1, Object obj2,
    boolean[] retcode) throws Orbix2Exception {
    boolean ndJavaProcessed = false;
    if (isOrbix2Object(obj1) && isOrbix2Object(obj2)) {
      ndJavaProcessed = true;
      retcode[0] = (describeReference(obj1, errorIdentity)).equals
        (describeReference(obj2, errorIdentity));
    }
    return ndJavaProcessed;
  }

  /**
   * Hashing the same descriptor that sameIdentity compares means references judged identical there
   * get equal hash codes.
   */
  public static boolean identityHashCode(Object item, int[] retcode)
    throws Orbix2Exception {
    boolean ndJavaProcessed = false;
    if (isOrbix2Object(item)) {
      ndJavaProcessed = true;
      retcode[0] = (describeReference(item, errorHashCode)).hashCode();
    }
    return ndJavaProcessed;
  }
}
