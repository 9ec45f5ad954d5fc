package com.quarilix.plugin;

/**
* The registry in which plugins register the extensions they contribute.
*/

public interface NdPluginExtensionRegistry
{
  /**
  * Registers an extension of the given plugin.
  */
  public void registerExtension(NdPluginExtension e, NdPlugin plugin);

  /**
  * Returns the extensions registered for the extension point ID.
  */
  public NdPluginExtension[] getExtensions(String epid);

  /**
  * Returns the plugin that implements the extension point ID.
  */
  public NdPlugin getPluginForExtension(String epid);
}
