package com.quarilix.plugin;

/**
* A plugin instantiated by the plugin manager through its factory.
*/

public interface NdPlugin
{
  /**
  * Gives the plugin the information found for it during discovery.
  */
  public void setPluginInfo(NdPluginInfo info);

  /**
  * Returns the display label of the plugin.
  */
  public String getLabel();

  /**
  * Returns true if the license for the plugin is valid.
  */
  public boolean isLicenseValid();

  /**
  * Initializes the plugin with the plugin context; the plugin registers its extensions
  * in the registry given.
  */
  public void initializePlugin(NdPluginContext ctxt, NdPluginExtensionRegistry registry)
    throws NdPluginContextNotSupportedException;

  /**
  * Releases the resources held by the plugin.
  */
  public void dispose();
}
