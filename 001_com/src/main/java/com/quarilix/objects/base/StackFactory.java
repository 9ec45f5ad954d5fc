package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.Java5Support;
import com.quarilix.util.NdWrappedRuntimeException;

// This class is a static factory that loads the stack factory implementation for the current platform.
public abstract class StackFactory
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Static Initialization 
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The name of the stack factory class used with .NET.
  private static final String DOTNET_FACTORY_CLASS = "com.quarilix.objects.dotnet.NdDotNETStackFactory";
  // The name of the default Java stack factory class.
  private static final String JAVA_FACTORY_CLASS = "com.quarilix.objects.java.NdJavaStackFactory";
  // The name of the Java 5 stack factory class.
  private static final String JAVA5_FACTORY_CLASS = "com.quarilix.objects.java5.NdJava5StackFactory";

  // The lazily loaded singleton instance.
  private static StackFactory instance = null;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Public methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Returns the singleton, loading the implementation class by name on first use.
  public static synchronized StackFactory getInstance()
  {
    // The method is synchronized, so the implementation class is loaded at most once, even with
    // several calls at the same time.
    if (instance == null)
    {
      // This variable is the full class name of the stack factory.
      String className = null;
      // Choose the .NET factory if .NET support is enabled, else the Java 5 factory if available, else the default.
      if (NdDotNETLib.isDotNETSupportEnabled())
      {
        className = DOTNET_FACTORY_CLASS;
      }
      else
      {
        if (Java5Support.isAvailable())
        {
          className = JAVA5_FACTORY_CLASS;
        }
        else
        {
          className = JAVA_FACTORY_CLASS;
        }
      }
      try
      {
        // Loading by name keeps this class free of compile-time links to the platform
        // implementations.
        instance = (StackFactory)Class.forName(className).newInstance();
      }
      catch (Exception exception)
      {
        // Any failure to load or create the factory becomes a runtime exception that carries the
        // class name; instance stays null, so the next call tries again.
        throw new NdWrappedRuntimeException(NdStrings.formatWith1("UnableToLoadStackFactory", className), exception);
      }
    }
    return instance;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Abstract methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Implemented by the platform-specific factory.
  public abstract ObjectSequence createStackTraceSource();

}
