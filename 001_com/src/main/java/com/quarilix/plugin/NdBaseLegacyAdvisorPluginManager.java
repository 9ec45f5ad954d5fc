/*
 * Keeps discovered plugin descriptors and live plugin instances in one registry created by the
 * constructor, and drives the plugin lifecycle over it. Descriptors must already be in the
 * registry, from the subclass's discovery, before instantiateRegisteredPlugins turns each one into
 * a plugin through the subclass's instantiatePlugin and checks its license. Initialization and
 * shutdown work only on plugins that were registered by that step. Per-plugin failures are
 * collected so one bad plugin does not stop the others.
 */
package com.quarilix.plugin;

/**
* Base plugin manager class which provides a plugin registry and plugin manager
* support that is suitable for legacy-Advisor-type products.
*/

abstract public class NdBaseLegacyAdvisorPluginManager
  implements NdLegacyAdvisorPluginManager
{
  private final NdPluginRegistry    pluginRegistry;
  /**
   * Set only by shutdown() and never cleared, so a manager that has been shut down keeps reporting
   * it.
   */
  private boolean             shutdown = false;

  /**
  * Constructor.
  */

  public NdBaseLegacyAdvisorPluginManager()
  {
    super();
    pluginRegistry = new NdPluginRegistry();
  }

  public NdPluginRegistry getPluginRegistry()
  {
    return pluginRegistry;
  }

  public NdPluginInfo[] getPluginDescriptors()
  {
    return pluginRegistry.getPluginDescriptorArray();
  }

  public NdPlugin[] getPlugins()
  {
    return pluginRegistry.getPluginArray();
  }

  public void instantiateRegisteredPlugins()
    throws NdPluginException
  {
    NdPluginInfo[]   descriptors = getPluginRegistry().getPluginDescriptorArray();
  
    // The aggregate is thrown only if something was added to it. For example, with three
    // descriptors where the second fails, the first and third are still registered, and then one
    // exception wrapping the single failure is thrown.
    NdPluginException e = new NdPluginException(NdStrings.getString("ErrorsInstantiatingRegisteredPlugins"));
    for (int i=0; i<descriptors.length; i++)
    {
      NdPluginInfo  descr = descriptors[i];
      try
      {
        NdPlugin p = instantiateValidatedPlugin(descr);
        // The registry keys plugins by descriptor id, so a later descriptor with the same id
        // replaces the earlier instance.
        getPluginRegistry().addPlugin(descr, p);
      }
      catch (NdPluginException ex)
      {
        e.addPluginException(ex);
      }
    }

    if (e.getWrappedPluginExceptions().length > 0)
      throw e;
  }

  public abstract NdPlugin instantiatePlugin(NdPluginInfo descr)
    throws NdPluginException;

  /**
   * The plugin gets its descriptor before its license is checked. A rejected plugin is disposed
   * before the exception is thrown, so it is never registered. A null result from
   * instantiatePlugin is returned unchanged.
   */
  NdPlugin instantiateValidatedPlugin(NdPluginInfo descr)
    throws NdPluginException
  {
    NdPlugin p = instantiatePlugin(descr);
    if (p != null)
    {
      // set the plugin info	
      p.setPluginInfo(descr);
      if (p.isLicenseValid() == false)
      {
        p.dispose();
        throw new NdPluginLicenseException(
          NdStrings.formatWithOne("InvalidLicense", p.getLabel()));
      }
    }
    return p;
  }

  public void initializeAllRegisteredPlugins(NdPluginContext ctxt)
  {
    NdPlugin[]  plugins = getPlugins();
    for (int i=0; i<plugins.length; i++)
    {
      try
      {
        // Only context-not-supported failures are swallowed, so the remaining plugins still get
        // initialized; any other exception ends the loop.
        initializePlugin(plugins[i], ctxt);
      }
      catch (NdPluginContextNotSupportedException ex)
      {
        // ignore the context not supported exception, do not stop the
        // plugin manager
      }
    }
  }

  public void initializePlugin(NdPlugin plugin, NdPluginContext ctxt)
    throws NdPluginContextNotSupportedException
  {
    plugin.initializePlugin(ctxt, getExtensionRegistry());
  }

  public void shutdownPlugins()
  {
    NdPlugin[] plugins = getPlugins();
    for (int i=0; i<plugins.length; i++)
      plugins[i].dispose();
  }

  public NdPlugin getPlugin(NdPluginInfo descr)
  {
    return pluginRegistry.getPluginForInfo(descr);
  }

  public NdPlugin getPlugin(String pluginId)
  {
    return pluginRegistry.getPluginById(pluginId);
  }

  public NdPluginExtensionRegistry getExtensionRegistry()
  {
    // The cast holds because NdPluginRegistry implements NdPluginExtensionRegistry, so extensions
    // and plugin instances live in the same object.
    return (NdPluginExtensionRegistry) pluginRegistry;
  }

  public void shutdown()
  {
    shutdownPlugins();
    // Plugins must be disposed first, because getPlugins reads them from the registry that this
    // call empties.
    getPluginRegistry().dispose();
    shutdown = true;
  }

  public boolean isShutdown()
  {
    return shutdown;
  }
}
