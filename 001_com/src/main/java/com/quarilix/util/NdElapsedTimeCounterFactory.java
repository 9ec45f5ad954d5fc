package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * An NdCounterFactory implementation for elapsed time counters.
 */
public class NdElapsedTimeCounterFactory
                    extends NdGenericCounterFactory
{
  /**
   * Returns the classname for the counter to be used.
   */
  private static String counterClassName()
  {
      // The class names are picked when the factory is constructed, based on whether .NET support
      // is enabled.
      if ( !NdDotNETLib.isDotNETSupportEnabled() )
          return "com.quarilix.util.NdElapsedTimeCounter";
      
      return "com.quarilix.util.NdDotNETElapsedTimeCounter";
  }

  /**
   * Returns the classname for the counter info to be used.
   */
  private static String counterInfoClassName()
  {
      if ( !NdDotNETLib.isDotNETSupportEnabled() )
          return "com.quarilix.util.NdJavaElapsedTimeCounterInfo";
      
      return "com.quarilix.util.NdDotNETElapsedTimeCounterInfo";
  }

    /**
     * Constructor.
     */
    public NdElapsedTimeCounterFactory()
    {
        // The counter and info class names always come from the same branch, so the two stay
        // matched.
        super( counterClassName(), counterInfoClassName() );
    }
}
