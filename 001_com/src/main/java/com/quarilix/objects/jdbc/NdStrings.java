/*
 * Gives this package's classes static access to one strings loader built for NdStrings.class.
 * lookup fetches text by key, and each format overload passes a pattern with one to four
 * arguments, or an array of them, on to the loader.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {


  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);


  static String lookup(String key) {

    return loader.get(key);
  }


  static String format(String fmt, Object[] args) {

    return loader.format(fmt, args);
  }

  
  static String format(String fmt, Object arg1) {

    return loader.format(fmt, arg1);
  }

  
  static String format(String fmt, Object arg1, Object arg2) {

    return loader.format(fmt, arg1, arg2);
  }

  
  static String format(String fmt, Object arg1, Object arg2, Object arg3) {

    return loader.format(fmt, arg1, arg2, arg3);
  }
  
  
  static String format(String fmt, Object arg1, Object arg2, Object arg3, Object arg4) {
    
    return loader.format(fmt, arg1, arg2, arg3, arg4);
  }
}
