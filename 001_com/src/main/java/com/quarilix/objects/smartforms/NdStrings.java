/*
 * Resolves this package's message text by key through one shared NdStringsLoader. getString
 * returns the stored text, and each formatString overload hands its arguments, one to four or an
 * array, to the loader's format method.
 */
package com.quarilix.objects.smartforms;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
   static String getString(String key) {
      return loader.get(key);
   }
    
   static String formatString(String key, Object[] args) {
      return loader.format(key, args);
   }
    
   static String formatString(String key, Object arg) {
      return loader.format(key, arg);
   }
    
   static String formatString(String key, Object arg1, Object arg2) {
      return loader.format(key, arg1, arg2);
   }
    
   static String formatString(String key, Object arg1, Object arg2, Object arg3) {
      return loader.format(key, arg1, arg2, arg3);
   }
    
   static String formatString(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
      return loader.format(key, arg1, arg2, arg3, arg4);
   }
   
   /**
    * Created once when the class loads and shared by every lookup.
    */
   private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
