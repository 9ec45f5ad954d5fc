package com.quarilix.util.logging;

import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;
import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;

/**
 * A log factory creates the instances of various log4j/log4net classes. This is
 * used in conjunction with the NdLogHandlerFactories, NdLog4LogHandlerFactory so
 * that an appender, a layout and a filter can be configured separately.
 */
public class NdLogFactory extends NdXmlConfigurableFactory
{
  /**
   * Create an instance of <code>NdLogFactory</code>
   */
  public NdLogFactory()
  {
    this(null);
  }
  
  /**
   * Create an instance of <code>NdLogFactory</code>.
   * 
   * @param logFactoryClassName Class name of the implementation to be used.
   */
  public NdLogFactory(String logFactoryClassName)
  {
    super(logFactoryClassName);
  }

  /**
   * Create an instance of <code>NdLogFactory</code>.
   * 
   * @param logFactoryClassName Class name of the implementation to be used.
   *  @param args Additional arguments 
   */
  public NdLogFactory(String logFactoryClassName, Object[] args)
  {
    super(logFactoryClassName, args);
  }
  
  /**
   * Creates an object and checks its type against a reference.
   * 
   * @param type class type to run the object through
   */
  public Object createInstanceOfType(Class type)
  {
    // A new object is created on every call; nothing is cached.
    Object instance = newInstance();
    if(!type.isInstance(instance))
    {
      // The message reports both the expected type and the class that was actually created.
      throw new NdConfigurationRuntimeException(
        NdStrings.format("InstanceNotRequiredType",type.getName(),instance.getClass().getName()));
    }
    
    return  instance;
  }
}
