/*
 * Turns message keys into text for this package through one shared loader bound to this class,
 * returning the raw string or formatting it with one to four arguments or an array.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
  /**
   * Built once at class initialization and shared by every method; all lookups are
   * package-private, so only code in this package, such as the factory error messages, reaches
   * them.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  static String getString(String key) {
    return loader.get(key);
  }

  static String formatWithArray(String key, Object[] args) {
    return loader.format(key, args);
  }

  static String formatWithOne(String key, Object arg1) {
    return loader.format(key, arg1);
  }

  static String formatWithTwo(String key, Object arg1, Object arg2) {
    return loader.format(key, arg1, arg2);
  }

  static String formatWithThree(String key, Object arg1, Object arg2, Object arg3) {
    return loader.format(key, arg1, arg2, arg3);
  }

  static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
    return loader.format(key, arg1, arg2, arg3, arg4);
  }
}
