/*
 * Picks, by platform, the counter class, counter-info class and timer name that the generic
 * factory base class receives. With .NET support enabled, the .NET counter and info classes are
 * chosen. Otherwise Java below JAVA_VERSION_15 gets NdThreadTimeCounter with the timer
 * "NdThreadTimer", and newer Java gets NdJavaThreadTimeCounter.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
* This class represents an object that can instantiate an NdThreadTimeCounter.
*
* @see com.quarilix.util.NdThreadTimeCounter
* @see com.quarilix.util.NdDotNETThreadTimeCounter
* @see com.quarilix.util.NdJavaThreadTimeCounter
*/

public class NdThreadTimeCounterFactory extends NdGenericCounterFactory {

public NdThreadTimeCounterFactory()
{
   // The three names are computed from static checks as the factory is constructed.
   super( counterClassName(), counterInfoClassName(), timerName() );
}

private static String counterClassName() {
   if (!NdDotNETLib.isDotNETSupportEnabled()) {
      if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15))
         return "com.quarilix.util.NdThreadTimeCounter";
      else
         return "com.quarilix.util.NdJavaThreadTimeCounter";
   }
   return "com.quarilix.util.NdDotNETThreadTimeCounter";
}

private static String counterInfoClassName() {
   if (!NdDotNETLib.isDotNETSupportEnabled())
      return "com.quarilix.util.NdJavaThreadTimeCounterInfo";
   return "com.quarilix.util.NdDotNETThreadTimeCounterInfo";
}


/**
 * Only the older-Java branch names a timer; every other branch passes null.
 */
private static String timerName() {
   if (!NdDotNETLib.isDotNETSupportEnabled()) {
      if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_15)) {
          return "NdThreadTimer";			// currently Java only
       }
       else {
         return null;
       }
   }
   return null;
}


}
