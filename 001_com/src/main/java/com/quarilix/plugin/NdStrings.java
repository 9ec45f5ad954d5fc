/*
 * Gives package code localized messages looked up by key. Every method delegates to one loader
 * bound to this class, which is created once when the class is initialized. The formatWith
 * variants differ only in how many arguments they pass to the message pattern.
 */
package com.quarilix.plugin;

import com.quarilix.util.NdStringsLoader;

/**
* The string file class. 
*/
class NdStrings
{
  private static NdStringsLoader loader;
  static {
    // The static initializer ensures the loader exists before any lookup runs.
    loader = new NdStringsLoader(NdStrings.class);
  }
  static String getString(String key) {
    return loader.get(key);
  }
  static String formatWithArray(String key, Object[] arg) {
    return loader.format(key, arg);
  }
  static String formatWithOne(String key, Object arg) {
    return loader.format(key, arg);
  }
  static String formatWithTwo(String key, Object arg1, Object arg2) {
    return loader.format(key, arg1, arg2);
  }
  static String formatWithThree(String key, Object arg1,Object arg2, Object arg3) {
    return loader.format(key, arg1,arg2, arg3);
  }
  static String formatWithFour(String key, Object arg1,Object arg2, Object arg3, Object arg4) {
    return loader.format(key, arg1,arg2, arg3, arg4);
  }
}
