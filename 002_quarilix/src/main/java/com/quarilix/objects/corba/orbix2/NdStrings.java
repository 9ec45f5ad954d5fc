/*
 * Resolves localized message strings for the orbix2 package from one NdStringsLoader, which is
 * keyed by this class and created when the class loads. The lookup method and the format methods,
 * which take one to four arguments or an array, all delegate to that loader.
 */
package com.quarilix.objects.corba.orbix2;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
  private static NdStringsLoader loader;

  static private Class ndStringsClass;

  static {
    // At this point the cache field is null, so classForName runs and its result is stored in
    // ndStringsClass.
    loader = new NdStringsLoader(ndStringsClass != null ? ndStringsClass :
      (ndStringsClass =
        classForName("com.quarilix.objects.corba.orbix2.NdStrings")));
  }

  static String lookup(String key) {
    return loader.get(key);
  }
  
  static String formatArgs(String str, Object[] ar) {
    return loader.format(str, ar);
  }

  static String formatOne(String str, Object ob) {
    return loader.format(str, ob);
  }

  static String formatTwo(String str, Object ob1, Object ob2) {
    return loader.format(str, ob1, ob2);
  }
  static String formatThree(String str, Object ob1, Object ob2, Object ob3) {
    return loader.format(str, ob1, ob2, ob3);
  }
  static String formatFour(String str, Object ob1, Object ob2, Object ob3,
    Object ob4) {
    return loader.format(str, ob1, ob2, ob3, ob4);
  }

  /**
   * A missing class surfaces as NoClassDefFoundError, because a static initializer cannot throw a
   * checked exception.
   */
  static private Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
