/*
 * Gives the classes of this package their message text: each static method passes a key, and any
 * arguments, to one loader created for this class when the class is first initialized, such as the
 * BadPattern message used for rejected patterns.
 */
package com.quarilix.patterns;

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
