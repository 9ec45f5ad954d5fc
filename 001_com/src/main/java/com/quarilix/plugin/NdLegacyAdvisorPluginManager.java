package com.quarilix.plugin;

/**
* The plugin manager commonly used in legacy Advisor-type products.
* It provides the processing required for the discovery, registration, extension management,
* and (de)instantiation of plugins.
*/

public interface NdLegacyAdvisorPluginManager 
{
  /**
  * Utility method which performs plugin discovery.  In most cases this involves looking
  * for plugin configuration files and loading their descriptors.
  * 
  */
  void discoverPlugins()
    throws NdPluginException;

  /**
  * Returns the discovered plugin information.
  */
  public NdPluginInfo[] getPluginDescriptors();

  /**
  * Instantiates the registered plugins
  */
  void instantiateRegisteredPlugins()
    throws NdPluginException;

  /**
  * Returns an array of the current instantiated plugins.
  */  
  public NdPlugin[] getPlugins();

  /**
  * Initializes all registered plugins, giving them a handle to the plugin context.
  * Errors from plugins not supporting the specified context are not propagated.
  */
  void initializeAllRegisteredPlugins(NdPluginContext ctxt);

  /**
  * Initializes a single plugin with the plugin context.
  */  
  public void initializePlugin(NdPlugin plugin, NdPluginContext ctxt)
    throws NdPluginContextNotSupportedException;

  /**
  * Disposes of and clears all of the registered plugins.
  */
  void shutdownPlugins();

  /**
  * Returns the plugin which matches the information given in the descr. This information
  * is typically the information derived from the discovery process.
  */
  public NdPlugin getPlugin(NdPluginInfo descr);

  /**
  * Returns the plugin with the matching ID
  */  
  public NdPlugin getPlugin(String pluginId);

  /**
  * Returns the plugin extension registry used by the plugin manager to perform
  * plugin extension related services.
  */
  public NdPluginExtensionRegistry getExtensionRegistry();

  /**
  * Shuts down the plugin manager, disposing of all plugins and discarding all
  * plugin information.
  */
  public void shutdown();

  /**
  * Checks to see if the plugin manager is in a shutdown state
  */
  public boolean isShutdown();
}
