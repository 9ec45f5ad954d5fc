package com.quarilix.plugin;

/**
* The interface for obtaining the descriptions of the plugins found during
* the discovery process.
*/

public interface NdPluginInfo 
{
  /**
  * Returns the base directory for the plugin.
  */  
  public String getBaseDirectory();

  /**
  * Sets the base directory for the plugin.
  */  
  public void setBaseDirectory(String dirName);

  /**
  * Returns the version build of the plugin
  */  
  public String getBuild();

  /**
  * Sets the version build of the plugin
  */    
  public void setBuild(String val);

  /**
  * Sets the id of the plugin
  */ 
  void setId(String id);

  /**
  * Gets the id of the plugin.
  */
  public String getId();

  /**
  * Gets the version string of the plugin
  */
  public String getVersion();

  /**
  * Sets the version string of the plugin
  */
  public void setVersion(String v);

  /**
  * Gets the label assigned to the plugin
  */  
  public String getLabel();

  /**
  * Sets the label assigned to the plugin
  */  
  public void setLabel(String l);

  /**
  * Returns the description of the plugin
  */  
  public String getDescription();

  /**
  * Set the description of the plugin
  */  
  public void setDescription(String d);

  /**
  * Returns the license display value
  */  
  public String getLicenseDisplayValue();

  /**
  * Sets the license display value
  */  
  public void setLicenseDisplayValue(String d);

  /**
  * Returns the build date of the plugin.
  */  
  public String getLocalBuildDate();

  /**
  * Sets the build date of the plugin.
  */  
  public void setLocalBuildDate(String d);
}
