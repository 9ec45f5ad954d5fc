package com.quarilix.plugin;

/**
* This class describes a plugin, maintaining its identification and metadata.
*/

public class NdPluginDescriptor extends NdDefaultPluginInfo
{
  /**
   * Read by instantiatePlugin. A descriptor without a factory cannot be instantiated.
   */
  private NdPluginFactory     pluginFactory;
  /**
   * Defaults to false until it is set.
   */
  private boolean             licenseValid;

  public NdPluginDescriptor()
  {
    super();
  }

  /**
  * Returns the factory used to instantiate the plugin.
  */  
  public NdPluginFactory getPluginFactory()
  {
    return pluginFactory;
  }

  /**
  * Sets the factory for the plugin.
  */
  public void setPluginFactory(NdPluginFactory factory)
  {
    pluginFactory = factory;
  }

  /**
  * Returns true if the license for the plugin is valid.
  */
  public boolean isLicenseValid()
  {
    return licenseValid;
  }

  /**
  * Sets the license valid flag for the plugin.
  */
  public void setLicenseValid(boolean val)
  {
    licenseValid = val;
  }
}
