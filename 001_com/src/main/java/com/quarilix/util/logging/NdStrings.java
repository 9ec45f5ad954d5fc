/*
 * Resolves message keys for this package through an NdStringsLoader bound to NdStrings.class, such
 * as the configuration errors raised by the handlers. The fixed-arity format overloads pass their
 * arguments straight to the loader.
 */
package com.quarilix.util.logging;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
  
  static String get(String key) {
    return loader.get(key);
  }

  static String format(String key, Object[] args) {
    return loader.format(key, args);
  }

  static String format(String key, Object arg) {
    return loader.format(key, arg);
  }
  
  static String format(String key, Object arg1, Object arg2) {
    return loader.format(key, arg1, arg2);
  }
  
  static String format(String key, Object arg1, Object arg2, Object arg3) {
    return loader.format(key, arg1, arg2, arg3);
  }
  
  static String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
    return loader.format(key, arg1, arg2, arg3, arg4);
  }
}
