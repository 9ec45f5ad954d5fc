/*
 * Supplies message text for the java.util.regex engine package by passing each key and its
 * arguments to a loader built once for this class; it mirrors the parent package's message helper
 * but is constructed with its own class.
 */
package com.quarilix.patterns.java;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

  static String get(String key) {
    return loader.get(key);
  }

  static String formatArgs(String key, Object[] args) {
    return loader.format(key, args);
  }

  static String formatOne(String key, Object arg1) {
    return loader.format(key, arg1);
  }

  static String formatTwo(String key, Object arg1, Object arg2) {
    return loader.format(key, arg1, arg2);
  }

  static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
    return loader.format(key, arg1, arg2, arg3);
  }

  static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
    return loader.format(key, arg1, arg2, arg3, arg4);
  }

  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

}
