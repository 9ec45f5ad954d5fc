package com.quarilix.plugin;

/**
* License exception for a plugin.
*/

public class NdPluginLicenseException extends NdPluginException
{
  /**
   * Thrown when a plugin reports an invalid license after instantiation.
   */
  public NdPluginLicenseException(String msg)
  {
    super(msg);
  }
}
