/*
 * Finds plugins on disk and creates them through factories named in XML descriptor files.
 * discoverPlugins picks one or more plugin root directories, which depend on whether the code runs
 * in development mode or in an installation. It scans each immediate subdirectory for the registry
 * file, loads its descriptors with the nested XML loader, fills in a missing base directory and
 * adds the descriptors to the inherited registry. instantiatePlugin later uses each descriptor's
 * factory. Failures within one root are gathered and thrown together after that root is scanned.
 */
package com.quarilix.plugin;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.dynobj.xml.NdXmlConfigurationLoader;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
* The implementation of the plugin manager as it is commonly used in Advisor-type
* products.
*/

public class NdPluginManager extends NdBaseLegacyAdvisorPluginManager
{
  /**
   * Registry file looked for in each plugin subdirectory; subclasses can change it through
   * getPluginRegistryFileName.
   */
  private static final String REGISTRY_FILE_NAME = "advplugin.xml";
  private static final String PLUGINS_DIR_NAME = "plugins";
  /**
   * Fallback root used when no install directory or home is known.
   */
  private static final String DEFAULT_DIRECTORY = "c:";

  /**
   * For rt "/opt/adv" this builds "/opt/adv/plugins" and then canonicalizes it. If
   * canonicalization fails, the uncanonicalized joined path is returned.
   */
  private static String toPluginDirectory(String rt)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(rt);
    sb.append(File.separator);
    sb.append(PLUGINS_DIR_NAME);
    String p = sb.toString();
    try
    {
      File f = new File(p);
      p = f.getCanonicalPath();
    }
    catch (Exception e)
    {
    }
    return p;
  }

  protected String[] getDiscoveryDirectoryPaths() 
  {
    String[] paths;
    // In development mode, the plugins folder of each of the two products that is installed and
    // has an install directory becomes a root. In an installation, the single root comes from the
    // home property.
    if (NdSystemProperties.isRunningInEclipse() || NdProductInfo.isInDevelopmentTree()) 
    {
      NdArrayList pluginDirectories = new NdArrayList();
      if (NdProductInfo.isProductInstalled("NdAdvisorBuilder")) 
      {
        String s = NdProductInfo.getInstallDirectory("NdAdvisorBuilder");
        if (s != null) 
        {
          pluginDirectories.addElement(toPluginDirectory(s));
        }
      }
      if (NdProductInfo.isProductInstalled("NdDecisionSimulator")) 
      {
        String s = NdProductInfo.getInstallDirectory("NdDecisionSimulator");
        if (s != null) 
        {
          pluginDirectories.addElement(toPluginDirectory(s));
        }
      }
      // Guarantees at least one root, so discovery always has a directory to try.
      if (pluginDirectories.size() < 1) 
      {
        pluginDirectories.addElement(toPluginDirectory(DEFAULT_DIRECTORY));
      }
      paths = new String[pluginDirectories.size()];
      pluginDirectories.copyInto(paths);
    }
    else {
      String rt = NdSystemProperties.getAdvisorHome();
      if (rt == null)
      {
        rt = DEFAULT_DIRECTORY;
      } 
      String path = toPluginDirectory(rt);
      paths = new String[] { path };
    }
    return paths;
  }


  protected String    getPluginRegistryFileName()
  {
    return REGISTRY_FILE_NAME;
  }

  /**
   * Roots are scanned in order, and an exception from one root stops discovery before the
   * remaining roots are scanned.
   */
  public void discoverPlugins()
    throws NdPluginException
  {
    String  registryFileName = getPluginRegistryFileName();
    String[]    discoveryDirectoryPaths = getDiscoveryDirectoryPaths();
    for (int i=0; i<discoveryDirectoryPaths.length; i++)
      discoverPluginsIn(discoveryDirectoryPaths[i], registryFileName);
  }

  public NdPlugin instantiatePlugin(NdPluginInfo descr)
    throws NdPluginException
  {
    // The cast requires descriptors produced by this manager's loader; any other NdPluginInfo
    // implementation fails here.
    NdPluginDescriptor  advDescr = (NdPluginDescriptor)descr;
    NdPluginFactory     pluginFactory = advDescr.getPluginFactory();
    NdPlugin p;
    try
    {
      p = (NdPlugin) pluginFactory.createPlugin();
      // A null plugin and a factory runtime failure give the same message, naming the factory's
      // Java name; only the runtime failure is attached as the cause.
      if (p == null)
        throw new NdPluginException(NdStrings.formatWithOne("CannotInstantiatePluginClass", 
          pluginFactory.getJavaName()));
    }
    catch (NdDynObjRuntimeException e)
    {
      throw new NdPluginException(NdStrings.formatWithOne("CannotInstantiatePluginClass", 
        pluginFactory.getJavaName()), e);
    }     
    return p;
  }

  /**
  * Uses the directory specification to search for plugins. This low-level function
  * searches through the directory structure in order to find the plugins.
  */
  private void discoverPluginsIn(String dirName, String regFileName)
    throws NdPluginException
  {
    File  dir = new File(dirName);
    boolean isDirectory=false;
    try
    {
      isDirectory = dir.isDirectory();
    }
    catch (Exception e)
    {
    }
    // A missing or unreadable root is skipped silently instead of being reported.
    if (!isDirectory)
      return;

    // The listing holds plain files as well as folders; non-directories are filtered out below.
    String[]  subDirectories = dir.list();
    if (subDirectories == null)
      return;

    NdPluginException e = new NdPluginException();

    for (int i=0; i<subDirectories.length; i++)
    {
      // check for plugin config xml file in the current directory
      File  subDir = new File(dirName, subDirectories[i]);
      isDirectory=false;
      try
      {
        isDirectory = subDir.isDirectory();
      }
      catch (Exception ex)
      {
      }
      if (!isDirectory)
        continue;

      // A subdirectory without the registry file is ignored.
      File  regFile = new File(subDir, regFileName);
      try
      {
        if (regFile.exists())
        {
          PluginDescriptorLoader    loader = new PluginDescriptorLoader();
          NdPluginDescriptor[]          pluginDescrs = loader.loadDescriptors(regFile.getAbsolutePath());
          for (int pi=0; pi<pluginDescrs.length; pi++)
          {
            NdPluginDescriptor  pDescr = pluginDescrs[pi];
            // A base directory given in the file is kept. Otherwise, in development mode every
            // plugin under a root gets the root's parent (root /x/plugins gives /x), while in an
            // installation each plugin gets its own subdirectory.
            if (pDescr.getBaseDirectory() == null)
            {
              // no base directory in the descriptor file, so derive one here
              if (NdSystemProperties.isRunningInEclipse() || NdProductInfo.isInDevelopmentTree()) 
              {
                // in development mode, path should be to parent directory of plugin directory
                String pluginBase = dir.getParent();
                // This continue applies to the descriptor loop, so only this descriptor goes
                // unregistered and the rest of the file still loads.
                if (pluginBase == null) 
                  continue; // skip descriptors outside the expected folder structure
                pDescr.setBaseDirectory(new File(pluginBase).getCanonicalPath());
              }
              else 
              {
               // in production mode, basedir should be the directory where plugin is installed
                pDescr.setBaseDirectory(subDir.getCanonicalPath());
              }
            }
            getPluginRegistry().addPluginDescriptor(pDescr);
          }
        }
      }
      catch (IOException ioe)
      {
        // Wrapped so it can join the aggregate; descriptors from the same file that were
        // registered before the failure stay registered.
        e.addPluginException(new NdPluginException(ioe));
      }
      catch (SecurityException se)
      {
        e.addPluginException(new NdPluginException(se));
      }
      catch (NdPluginException pe)
      {
        e.addPluginException(pe);
      }
    }

    // Thrown only after every subdirectory of this root has been tried.
    if (e.getWrappedPluginExceptions().length > 0)
      throw e;
  }

  static class PluginDescriptorLoader extends NdXmlConfigurationLoader
  {
    /**
     * Pairs each plugin configuration class with its XML tag name for the loader.
     */
    private static final Hashtable  
      tagToClassNameTable = NdDynObjConfigLoader.createTagToClassNameTable(new String[][]
      {
        {"com.quarilix.plugin.NdPluginDescriptors", "PluginDescriptors"},
        {"com.quarilix.plugin.NdPluginDescriptor", "PluginDescriptor"},
        {"com.quarilix.plugin.NdPluginFactory", "PluginFactory"}
      }
    );

    private static final Hashtable
      classHasNoCompatReadResourceMethodTable = NdDynObjConfigLoader
                                              .createClassHasNoCompatReadResourceMethodTable( 
        new String[] 
        {
          "com.quarilix.plugin.NdPluginDescriptors",
          "com.quarilix.dynobj.NdClasspathConfig",
          "com.quarilix.plugin.NdPluginDescriptor",
          "com.quarilix.dynobj.NdReferencedAssemblyConfig",
          "com.quarilix.dynobj.NdAssemblyConfig",
          "com.quarilix.plugin.NdPluginFactory"
        }
      );
    public PluginDescriptorLoader() 
    {
      super(new NdDefaultClassLoadingContext());
      // The document root must match the PluginDescriptors element, which maps to
      // NdPluginDescriptors.
      setRootSuffixes(new String[] {"PluginDescriptors"});
      setClassSearchPrefixes(new String[] {"com.quarilix.plugin.Nd"},
        tagToClassNameTable, classHasNoCompatReadResourceMethodTable);
    }

    /**
     * Returns an empty array, never null, when the file yields no container or no descriptor
     * array, so the caller can loop without checks.
     */
    synchronized public NdPluginDescriptor[] loadDescriptors(String pluginDescriptorsFileName) 
      throws NdPluginException
    {
      NdPluginDescriptors  descrs;
      try
      {
        descrs = (NdPluginDescriptors) loadInternal(pluginDescriptorsFileName);
      }
      catch (NdDynObjConfigException e)
      {
        // The configuration error itself is not attached; only the file name reaches the message.
        throw new NdPluginException(NdStrings.formatWithOne("CannotLoadPluginDescriptors", 
          pluginDescriptorsFileName));
      }
      if (descrs != null)
      {
        NdPluginDescriptor descr[] = descrs.getPluginDescriptor();
        if (descr == null) 
          return new NdPluginDescriptor[0];
        return descr;
      }
      return new NdPluginDescriptor[0];
    }
  }
}
