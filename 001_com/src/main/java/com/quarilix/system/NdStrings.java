package com.quarilix.system;

import com.quarilix.util.NdStringsLoader;

/**
 * Gives the classes of this package their localized strings, looked up through an NdStringsLoader
 * tied to this class. The methods are package-private, so only com.quarilix.system uses them.
 */
public class NdStrings
{
  //**************************************************************************
  // STATICS

  /**
   * Get the string with the given key.
   *
   * @param key the key of the string to get
   * @return the string with the given key
   */
  static String get(String key)
  {
    // What happens for an unknown key is up to NdStringsLoader.
    return loader.get(key);
  }

  /**
   * Format the string with the given key using the given array of parameters.
   *
   * @param key    the key of the string to get
   * @param params the parameters to use in formatting the string
   * @return the string with the given key
   */
  static String formatWithArray(String key, Object [] params)
  {
    // The array is passed as the whole parameter list. Its order fixes which value fills each
    // placeholder.
    return loader.format(key, params);
  }

  /**
   * Format the string with the given key using the given one parameter.
   *
   * @param key    the key of the string to get
   * @param p1     the 1st parameter to use in formatting the string
   * @return the string with the given key
   */
  static String formatWithArg(String key, Object p1)
  {
    // The fixed-arity forms pass their arguments in order as the first, second and later
    // parameters, the same as the array form.
    return loader.format(key, p1);
  }

  /**
   * Format the string with the given key using the given two parameters.
   *
   * @param key    the key of the string to get
   * @param p1     the 1st parameter to use in formatting the string
   * @param p2     the 2nd parameter to use in formatting the string
   * @return the string with the given key
   */
  static String formatWithTwoArgs(String key, Object p1, Object p2)
  {
    return loader.format(key, p1, p2);
  }

  /**
   * Format the string with the given key using the given three parameters.
   *
   * @param key    the key of the string to get
   * @param p1     the 1st parameter to use in formatting the string
   * @param p2     the 2nd parameter to use in formatting the string
   * @param p3     the 3rd parameter to use in formatting the string
   * @return the string with the given key
   */
  static String formatWithThreeArgs(String key, Object p1, Object p2, Object p3)
  {
    return loader.format(key, p1, p2, p3);
  }

  /**
   * Format the string with the given key using the given four parameters.
   *
   * @param key    the key of the string to get
   * @param p1     the 1st parameter to use in formatting the string
   * @param p2     the 2nd parameter to use in formatting the string
   * @param p3     the 3rd parameter to use in formatting the string
   * @param p4     the 4th parameter to use in formatting the string
   * @return the string with the given key
   */
  static String formatWithFourArgs(String key,
                                   Object p1,
                                   Object p2,
                                   Object p3,
                                   Object p4)
  {
    return loader.format(key, p1, p2, p3, p4);
  }

  //**************************************************************************
  // STATICS [PRIVATE]

  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
