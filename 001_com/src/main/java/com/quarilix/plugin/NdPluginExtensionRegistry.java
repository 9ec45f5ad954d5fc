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
}
