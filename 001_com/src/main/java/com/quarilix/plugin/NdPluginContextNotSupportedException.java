package com.quarilix.plugin;

/**
* Thrown by a plugin that does not support the plugin context it is initialized with.
*/

public class NdPluginContextNotSupportedException extends NdPluginException
{
  /**
   * Thrown from initializePlugin when the plugin cannot use the given context.
   */
  public NdPluginContextNotSupportedException(String msg)
  {
    super(msg);
  }
}
