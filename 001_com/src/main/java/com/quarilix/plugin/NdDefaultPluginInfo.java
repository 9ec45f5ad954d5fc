package com.quarilix.plugin;

/**
 * Plain holder for descriptor metadata. Every field starts null, and no setter validates its
 * value.
 */
public class NdDefaultPluginInfo implements NdPluginInfo
{
  /**
   * A null value here tells discovery to derive the directory from where the registry file was
   * found.
   */
  private String baseDirectory;
  private String version;
  private String description;
  private String licenseDisplayValue;
  private String localBuildDate;
  private String build;
  /**
   * Key used by the registry to store and look up plugin instances. Two descriptors with the same
   * id share one slot.
   */
  private String id;
  private String label;

  /**
  * Returns the base directory for the plugin.
  */  
  public String getBaseDirectory()
  {
    return baseDirectory;
  }

  /**
  * Sets the base directory for the plugin.
  */  
  public void setBaseDirectory(String dirName)
  {
    baseDirectory = dirName;
  }

  /**
  * Returns the version build of the plugin
  */  
  public String getBuild()
  {
    return build;
  }

  /**
  * Sets the version build of the plugin
  */  
  public void setBuild(String val)
  {
    build = val;
  }

  /**
  * Sets the id of the plugin
  */  
  public void setId(String id)
  {
    this.id = id;
  }

  /**
  * Gets the id of the plugin
  */  
  public String getId()
  {
    return id;
  }

  /**
  * Gets the version string of the plugin
  */
  public String getVersion()
  {
    return version;
  }

  /**
  * Sets the version string of the plugin
  */
  public void setVersion(String v)
  {
    version = v;
  }

  /**
  * Gets the label assigned to the plugin
  */  
  public String getLabel()
  {
    return label;
  }

  /**
  * Sets the label assigned to the plugin
  */  
  public void setLabel(String l)
  {
    label = l;
  }

  /**
  * Returns the description of the plugin
  */  
  public String getDescription()
  {
    return description;
  }

  /**
  * Set the description of the plugin
  */  
  public void setDescription(String d)
  {
    description = d;
  }

  /**
  * Returns the license display value
  */  
  public String getLicenseDisplayValue()
  {
    return licenseDisplayValue;
  }

  /**
  * Sets the license display value.
  */  
  public void setLicenseDisplayValue(String d)
  {
    licenseDisplayValue = d;
  }

  /**
  * Returns the build date of the plugin.
  */  
  public String getLocalBuildDate()
  {
    return localBuildDate;
  }

  /**
  * Sets the build date
  */  
  public void setLocalBuildDate(String d)
  {
    localBuildDate = d;
  }
}
