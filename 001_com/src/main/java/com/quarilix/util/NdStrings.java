package com.quarilix.util;

/**
 * Provides access to the strings of this package through an NdStringsLoader.
 */
public class NdStrings
{
  /**
   * The loader of this package's strings.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

  /**
   * Retrieves the string identified by the given key.
   * 
   * @param key
   *          The key of the string.
   * 
   * @return The string as returned by the loader.
   */
  static String getString(String key)
  {
    // Each helper passes straight to the one loader created for this class. What a missing key
    // returns depends on the loader.
    return loader.get(key);
  }
  
  /**
   * Formats the string identified by the given key with an array of arguments.
   * 
   * @param key The key of the string.
   * @param args The arguments.
   * @return The formatted string.
   */
  static String formatArray(String key, Object[] args)
  {
    return loader.format(key, args);
  }

  /**
   * Formats the string identified by the given key with one argument.
   * 
   * @param key The key of the string.
   * @param arg0 The first argument.
   * @return The formatted string.
   */
  static String format1(String key, Object arg0)
  {
    return loader.format(key, arg0);
  }

  /**
   * Formats the string identified by the given key with two arguments.
   * 
   * @param key The key of the string.
   * @param arg0 The first argument.
   * @param arg1 The second argument.
   * @return The formatted string.
   */
  static String format2(String key, Object arg0, Object arg1)
  {
    return loader.format(key, arg0, arg1);
  }

  /**
   * Formats the string identified by the given key with three arguments.
   * 
   * @param key The key of the string.
   * @param arg0 The first argument.
   * @param arg1 The second argument.
   * @param arg2 The third argument.
   * @return The formatted string.
   */
  static String format3(String key, Object arg0, Object arg1, Object arg2)
  {
    return loader.format(key, arg0, arg1, arg2);
  }

  /**
   * Formats the string identified by the given key with four arguments.
   * 
   * @param key The key of the string.
   * @param arg0 The first argument.
   * @param arg1 The second argument.
   * @param arg2 The third argument.
   * @param arg3 The fourth argument.
   * @return The formatted string.
   */
  static String format4(String key, Object arg0, Object arg1, Object arg2, Object arg3)
  {
    return loader.format(key, arg0, arg1, arg2, arg3);
  }
}
