package com.quarilix.plugin;

/**
* An extension that a plugin contributes to an extension point.
*/

public interface NdPluginExtension
{
  /**
  * Returns the ID of the extension point this extension belongs to.
  */
  public String getExtensionPointId();
}
