package com.quarilix.plugin;

import com.quarilix.dynobj.NdDynObjFactory;

/**
* Factory of a plugin, read from the plugin descriptor file. It creates the plugin
* class named by its Java name.
*/

public class NdPluginFactory extends NdDynObjFactory
{
  public NdPluginFactory()
  {
    super();
  }

  /**
  * Creates a new instance of the plugin class.
  */
  public Object createPlugin()
  {
    // Each call makes a new instance through the inherited newInstance.
    return newInstance();
  }
}
