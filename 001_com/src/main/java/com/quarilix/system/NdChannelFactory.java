/*
 * Lazily builds a single shared asynchronous channel factory and hands out new channels from it;
 * the factory's class is picked by name at first use, depending on whether .NET support is
 * enabled.
 */
package com.quarilix.system;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdChannelFactory
  {
  private static NdAsynchronousChannelFactory asynchronousChannelFactory = null;


  /**
   * Synchronized so that concurrent first calls create and publish only one factory instance.
   */
  public static synchronized NdAsynchronousChannelFactory getAsynchronousChannelFactory()
    {
    if ( asynchronousChannelFactory == null )
      {
      final String className =
        NdDotNETLib.isDotNETSupportEnabled() ?
        "com.quarilix.system.NdAsynchronousChannelDotNETFactory"
        :
        "com.quarilix.system.NdAsynchronousChannelJavaFactory"
        ;
      Class clazz;
      try
        {
        // Loading by name means a missing class surfaces only at runtime, wrapped as an unchecked
        // exception.
        clazz = Class.forName( className );
        }
      catch( ClassNotFoundException x )
        {
        throw new NdWrappedRuntimeException( x );
        }
      try
        {
        asynchronousChannelFactory = (NdAsynchronousChannelFactory)clazz.newInstance();
        }
      catch( InstantiationException x )
        {
        throw new NdWrappedRuntimeException( x );
        }
      catch( IllegalAccessException x )
        {
        throw new NdWrappedRuntimeException( x );
        }
      }
    return( asynchronousChannelFactory );
    }


  public static NdAsynchronousChannel newNdAsynchronousChannel()
    {
    return( getAsynchronousChannelFactory().newNdAsynchronousChannel() );
    }

  }
