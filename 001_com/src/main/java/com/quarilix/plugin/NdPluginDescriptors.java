/*
 * Configuration item that holds the descriptor array read from one plugin registry file; the
 * descriptor loader maps the PluginDescriptors tag to this class.
 */
package com.quarilix.plugin;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;

public class NdPluginDescriptors extends NdAbstractDynObjConfigurationItem
{
  private NdPluginDescriptor[] pluginDescriptor;

  public NdPluginDescriptors()
  {
    super();
  }

  public void setPluginDescriptor(int i, NdPluginDescriptor val)
  {
    // Writes into the existing array, so setPluginDescriptor(array) must have supplied one large
    // enough.
    pluginDescriptor[i] = val;
  }

  public NdPluginDescriptor getPluginDescriptor(int i)
  {
    return pluginDescriptor[i];
  }

  public void setPluginDescriptor(NdPluginDescriptor[] val)
  {
    pluginDescriptor = val;
  }

  public NdPluginDescriptor[] getPluginDescriptor()
  {
    return pluginDescriptor;
  }

}
