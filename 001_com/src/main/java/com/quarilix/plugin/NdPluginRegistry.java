package com.quarilix.plugin;

import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* The class which stores the information registered for the installed plugins.  This class
* provides services for maintaining the information and connecting that information to
* the Plugin Manager.
*/

public class NdPluginRegistry implements NdPluginExtensionRegistry
{
  /**
   * Keyed by descriptor id. Adding another plugin with the same id replaces the earlier one.
   */
  private Hashtable     pluginsById;
  private Vector        pluginDescriptors;
  private Hashtable     extensionsByPointId;
  /**
   * Holds only the last plugin registered for each point id. Earlier ones are overwritten.
   */
  private Hashtable     pluginsByExtensionPointId;       // for quick lookup

  NdPluginRegistry()
  {
    pluginsById = new Hashtable();
    pluginDescriptors = new Vector();
    extensionsByPointId = new Hashtable();
    pluginsByExtensionPointId = new Hashtable();
  }

  /**
   * Appends to the list for the point id, so duplicates are kept. It also records this plugin as
   * the owner of that point.
   */
  public void registerExtension(NdPluginExtension e, NdPlugin plugin)
  {
    String            extensionPointId = e.getExtensionPointId();
    Vector            extensionsVector = (Vector) extensionsByPointId.get(extensionPointId);
    if (extensionsVector == null)
      extensionsVector = new Vector();
    extensionsVector.addElement(e);
   
    extensionsByPointId.put(extensionPointId, extensionsVector);
      
    pluginsByExtensionPointId.put(extensionPointId, plugin);
  }

  /**
   * An unknown id returns an empty array, never null.
   */
  public NdPluginExtension[] getExtensions(String epid)
  {
    Vector  v = (Vector) extensionsByPointId.get(epid);
    if (v == null)
      return new NdPluginExtension[0];

    NdPluginExtension ret[] = new NdPluginExtension[v.size()];
    v.copyInto(ret);
    return ret;
  }

  /**
  * Locate the plugin that implements the extension point given by the ID
  * epid. This information is registered by the plugin during the registration
  * process.
  */
  public NdPlugin getPluginForExtension(String epid)
  {
    return (NdPlugin)pluginsByExtensionPointId.get(epid);
  }


  /**
  * Adds a description of a plugin (based on information
  * gathered during the discovery phase).
  */
  public void addPluginDescriptor(NdPluginInfo pDescr)
  {
    // Duplicates are not checked. Rediscovery appends the same descriptors again.
    pluginDescriptors.addElement(pDescr);
  }

  NdPluginInfo[] getPluginDescriptorArray()
  {
    NdPluginInfo[]  ret = new NdPluginInfo[pluginDescriptors.size()];
    pluginDescriptors.copyInto(ret);
    return ret;
  }

  /**
  * Adds a plugin instance based on the descriptor which was discovered
  * during the discovery process.
  */
  public void addPlugin(NdPluginInfo pDescr, NdPlugin p)
  {
    // Both arguments must be non-null. The descriptor's id must be non-null too, because Hashtable
    // rejects null keys.
    NdBaseObject.advAssertNonNull(pDescr);
    NdBaseObject.advAssertNonNull(p);

    pluginsById.put(pDescr.getId(), p);
  }

  /**
   * Order follows Hashtable enumeration, not the order of registration.
   */
  NdPlugin[] getPluginArray()
  {
    NdPlugin[]  ret = new NdPlugin[pluginsById.size()];
    int       i = 0;
    for (Enumeration e=pluginsById.elements(); e.hasMoreElements(); i++)
      ret[i] = (NdPlugin)e.nextElement();
    return ret;
  }

  NdPlugin    getPluginForInfo(NdPluginInfo descr)
  {
    NdBaseObject.advAssertNonNull(descr);
    return getPluginById(descr.getId());
  }

  NdPlugin    getPluginById(String pId)
  {
    NdBaseObject.advAssertNonNull(pId);
    return (NdPlugin)pluginsById.get(pId);
  }

  /**
  * Releases the plugin descriptors and registered plugins. This is used
  * during shutdown.
  */
  public void dispose()
  {
    // Extension tables are left intact. Only descriptors and plugin instances are cleared.
    pluginDescriptors.removeAllElements();
    pluginsById.clear();
  }
}
