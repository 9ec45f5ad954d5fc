package com.quarilix.util.concurrent;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  /**
   * One loader is created when the class initializes and is shared by every lookup below.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  /**
   * <p>Get String for the given key.</p>
   * @param key Name of the resource String.
   * @return Value for the given key.
   */
  static String getString(String key) {
    // This provides the exception message texts used by NdConcurrentReaderVector.
    return loader.get(key);
  }

  /**
   * <p>Formats the resource string for the given key with the given arguments.</p>
   * @param key Name of the resource String.
   * @param params Formatting argument values which will be substituted.
   * @return Formatted String
   */
  static String formatArray(String key, Object[] params) {
    return loader.format(key, params);
  }

  /**
   * The fixed-arity variants only forward their arguments to loader.format.
   */
  static String formatOne(String key, Object src) {
    return loader.format(key, src);
  }

  static String formatTwo(String key, Object src, Object dst) {
    return loader.format(key, src, dst);
  }

  static String formatThree(String key, Object one, Object two, Object three) {
    return loader.format(key, one, two, three);
  }

  static String formatFour(String key, Object one, Object two, Object three, Object four) {
    return loader.format(key, one, two, three, four);
  }

}
