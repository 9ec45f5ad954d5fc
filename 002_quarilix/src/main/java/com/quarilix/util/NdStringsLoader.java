/*
 * Loads the strings properties bundle for a class's package and hands out its strings by key,
 * optionally formatted with arguments. The constructor builds a slash-separated bundle path from
 * the package name. loadBundle then searches, in order, the system external resource dirs, the
 * loader's own dirs, a stream located relative to the class, and finally ResourceBundle lookup.
 * get looks a key up in the localized bundle, falls back to the default bundle, runs the shared
 * transformer, and expands {% %} placeholders. A static installing flag makes get and format
 * return "" and stops load failures from being thrown.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 *  An object of this class is responsible for loading resource bundles.
 **/

public class NdStringsLoader {
  /**
   * Default base name for constructors that don't pass one; the static block switches it to
   * "NdStrings" when .NET support is enabled at class load.
   */
  private static String resourceBaseName = "strings";
  private static final String PROPERTIES_SUFFIX = ".properties";

  /**  Strings can contain patterns of the type {% SOME_PROPERTY %}.
   *   Such a pattern is replaced by the OEM branding property of that name.
   */

  private static final String PLACEHOLDER_START = "{%";
  private static final String PLACEHOLDER_END = "%}";

  /**  If DYNLOAD is the value that falls between {% %}, the pattern
   *   is replaced by an empty string.
   */

  private static final String DYNAMIC_LOAD_KEY = "DYNLOAD";

  /**
   * Class against which the last-resort stream lookup is done.
   */
  private Class bundleClass;
  private String packageName;
  private String bundleFileName;
  /**
   * The constructor loads only one of these two bundles; defaultBundle can also be loaded lazily
   * by get, when a localized lookup misses outside the US default locale.
   */
  private PropertyResourceBundle localizedBundle;
  private PropertyResourceBundle defaultBundle;
  private String[] searchDirs;

  
  /**
   * Builds the message from the path plus suffix, e.g. "Cannot find
   * com/quarilix/util/strings.properties".
   */
  private RuntimeException createNotFoundException(Throwable t)
  {
    String text = "Cannot find " + bundleFileName + PROPERTIES_SUFFIX;
    return new NdStringsResourceFileNotFoundException(text, t);
  }

  private boolean verbose;
  private boolean throwOnMissing;
  /**
   * True when the system property Blaze.Installing is set; get and format then return "", and
   * failed bundle loads yield null instead of throwing.
   */
  private static boolean installing = false;

  /**
   * Supplies the verbose flag for the constructors that take three or fewer arguments, so a change
   * affects only loaders created afterwards.
   */
  private static boolean errorReporting = true;
  public static void setErrorReporting(boolean f)
  {
      errorReporting = f;
  }

  static {
    // A SecurityException leaves installing false and the base name "strings".
    try {
      installing = (NdSystemProperties.getSystemProperty("Blaze.Installing") != null);
      if (NdDotNETLib.isDotNETSupportEnabledForceInitialization())
        NdStringsLoader.resourceBaseName = "NdStrings";
    }
    catch (SecurityException e)
    {
    }
  }


  /**
   * "com.quarilix.util.NdStrings" yields "com.quarilix.util"; a class with no dot in its name
   * yields null, and the bundle path is then the bare base name.
   */
  private static String packageNameOf(Class cls)
  {
    String name = cls.getName();
    int index = name.lastIndexOf(".");
    String packageName = null;
    if (index > 0)
      packageName = name.substring(0, index);
    return packageName;
  }

  /**  Sets the string transformer that can be used to transform the strings before they are given out.
   */
  public static void setStringTransformer(StringTransformer transformer)
  {
      stringTransformer = transformer;
  }

  /**  Retrieves the current transformer, if any.
   */

  public static StringTransformer getStringTransformer()
  {
      return stringTransformer;
  }


  /**
   * The shorter constructors chain down to localized loading, no exception on missing strings and
   * no extra search dirs.
   */
  public NdStringsLoader(Class cls)
  {
    this(cls, null);
  }

  public NdStringsLoader(Class cls, String packageName)
  {
    this(cls, packageName, resourceBaseName);
  }

  public NdStringsLoader(Class cls, String packageName, String bundleBaseName)
  {
      this(cls, packageName, bundleBaseName, errorReporting);
  }


  public NdStringsLoader(Class cls, String packageName, String bundleBaseName, boolean isVerbose)
  {
      this(cls, packageName, bundleBaseName, isVerbose, true, null);
  }


  /**
   * Returns the bundle from the first directory, in array order, where the locator finds a file,
   * or null if there is none or dirs is null or empty. For example, "/opt/res" with
   * "com/quarilix/util/strings" becomes "/opt/res/com/quarilix/util/strings"; a slash is added
   * only when the dir lacks one. The suffix is passed to the locator separately. IOException
   * propagates, and loadBundle turns it into a not-found exception.
   */
  private PropertyResourceBundle loadBundleFromDirs(String[] dirs,  String bundleFileName, boolean localized)
    throws IOException
  {
      PropertyResourceBundle prb = null;
      if (dirs == null || dirs.length <= 0)
          return prb;

      
      for (int i=0; i<dirs.length; i++)
      {
          String strippedBundleFileName = null;
          if (dirs[i].endsWith("/"))
              strippedBundleFileName = dirs[i] + bundleFileName;
          else
              strippedBundleFileName = dirs[i] + "/" + bundleFileName;

          File fd = null;
          if (localized)
              fd = NdLocalizedFileLocator.getLocalizedFile(strippedBundleFileName, PROPERTIES_SUFFIX);
          else
              fd = NdLocalizedFileLocator.getNonLocalizedFile(strippedBundleFileName, PROPERTIES_SUFFIX);

          if (fd != null)
          {
              InputStream is = new BufferedInputStream(new FileInputStream(fd));
              prb = new PropertyResourceBundle(is);
              is.close();
              // The first match wins, so earlier dirs override later ones.
              break;
          }
      }

      return prb;
  }


  public NdStringsLoader(Class cls, String packageName,
                         String bundleBaseName, boolean isVerbose, boolean localized, String[] externalSearchDirs)
  {
      this(cls, packageName, bundleBaseName, isVerbose, localized, false, externalSearchDirs);
  }



  public NdStringsLoader(Class cls, String packageName,
                         String bundleBaseName, boolean isVerbose, boolean localized, boolean throwExceptionOnMissingString,
                         String[] externalSearchDirs)
  {
    bundleClass = cls;
    verbose = isVerbose;
    throwOnMissing = throwExceptionOnMissingString;
    // With no explicit package, it is derived from the class.
    if (packageName == null)
        packageName = packageNameOf(cls);
    this.packageName = packageName;
    if (packageName != null)
    {
      String packageRef = packageName.replace('.', '/');
      // E.g. package "com.quarilix.util" with base "strings" gives "com/quarilix/util/strings",
      // without the ".properties" suffix.
      bundleFileName = packageRef + "/" + bundleBaseName;
    }
    else
      bundleFileName = bundleBaseName;

    searchDirs = externalSearchDirs;

    // Only the requested kind is loaded; with localized false, get never consults a localized
    // bundle.
    if (localized)
      localizedBundle = loadBundle(true);
    else
      defaultBundle = loadBundle(false);

  }

  /**
   * Load failures go through e so they can be reported by one path; when installing, a failure
   * just returns null.
   */
  private PropertyResourceBundle loadBundle(boolean localized)
  {
    RuntimeException e = null;
    PropertyResourceBundle bundle = null;

    try
    {
        // the system external resource dirs are searched with precedence
        // over anything else


        String[] searchDirs = NdSystemProperties.getSystemExternalResourceDirs();
        // If no system dirs are configured, loadBundleFromDirs returns null and the search moves
        // on.
        bundle = loadBundleFromDirs(searchDirs, bundleFileName, localized);


        // then search in the directories given to this loader

        if (bundle == null && this.searchDirs != null)
        {
            bundle = loadBundleFromDirs(this.searchDirs, bundleFileName, localized);
        }


        if (bundle == null)  // no external file there, hence load it relative to the class as last resort.
        {
            String friendlyName = "/" + bundleFileName;
            InputStream is = null;
            if (localized)
                is = NdLocalizedFileLocator.getLocalizedStream(bundleClass, friendlyName, PROPERTIES_SUFFIX);
            else
                is = NdLocalizedFileLocator.getNonLocalizedStream(bundleClass, friendlyName, PROPERTIES_SUFFIX);

            if (is == null)
            {
                // In .NET mode the bundle stays null, and the check below reports it as missing.
                // Otherwise ResourceBundle.getBundle throws MissingResourceException when nothing
                // is found, and the catch below wraps it as the cause.
                if (!NdDotNETLib.isDotNETSupportEnabled()) // no ResourceBundle lookup in .NET
                  bundle = (PropertyResourceBundle)ResourceBundle.getBundle(bundleFileName);
                if (bundle == null && !installing)
                    e =  createNotFoundException(null);
            }
            else
            {
              is = new BufferedInputStream(is);
              bundle = new PropertyResourceBundle(is);
              is.close();
            }
        }
    }
    catch (Exception t)
    {
        if (!installing)
        {
            e = createNotFoundException(t);
        }
    }
    // Verbose only controls reporting (stack trace in debug mode, message otherwise); the
    // exception is thrown either way.
    if (e != null)
    {
        if( verbose )
        {
           boolean isDebugMode = NdSystemProperties.isDebugModeEnabled();
           if( isDebugMode )
              e.printStackTrace();
           else
              System.err.println( e.getMessage() );
        }

        throw e;
    }

    return bundle;
  }

    public String getPackageName()
    {
        return packageName;
    }

  /**
   * Maps the full dotted bundle name to its loader; it is created on first use and entries are
   * never removed.
   */
  private static Hashtable bundleCache;
  
  /**  Retrieves a string loader object given the plain resource bundle name e.g. com.quarilix.util.strings.
   */

  public static NdStringsLoader getBundleStringsLoader(String bundleName)
  {
      if (bundleCache == null)
      {
          bundleCache = new Hashtable();
      }

      NdStringsLoader loader = (NdStringsLoader)bundleCache.get(bundleName);
      if (loader == null)
      {
          // "com.quarilix.util.strings" splits into package "com.quarilix.util" and base
          // "strings"; a name without a dot is rejected.
          int packageLastIdx = bundleName.lastIndexOf('.');
          if (packageLastIdx == -1)
          {
              throw new IllegalArgumentException(NdStrings.formatWithArg("InvalidResourceBundleName",bundleName));
          }
          String packageName = bundleName.substring(0, packageLastIdx);
          String baseName  = bundleName.substring(packageLastIdx+1);

          Class cls = null;
          try
          {
              // The package's own NdStrings class anchors the resource lookup; without one, this
              // loader's class is used and kept in ownClass.
              cls = Class.forName(packageName+".NdStrings");

          }
          catch (ClassNotFoundException e)
          { // this means that NdStrings itself is not present for this package
              cls = (ownClass == null) ? (ownClass = classForName("com.quarilix.util.NdStringsLoader")) : ownClass;
          }
          // Mirrors the static block, so "strings" bundles resolve to "NdStrings" under .NET.
          if (baseName.equals("strings") && NdDotNETLib.isDotNETSupportEnabled())
            baseName = "NdStrings";
          // Cached loaders are created non-verbose, localized, and return the key on a missing
          // string.
          loader = new NdStringsLoader(cls, packageName, baseName, false);
          bundleCache.put(bundleName,loader);
      }
      return loader;
  }

    static Class ownClass;

  /**  Retrieves the string having the said key from the file using this
   *   loader.
   */

  public synchronized String get(String key)
  {
      // While installing, no bundle is read.
      if (installing)  return "";
      try
      {
          String result = null;
          if (localizedBundle != null)
          {
              try
              {
                  result = localizedBundle.getString(key);
              }

              catch (MissingResourceException e)
              {
                  // Under the US default locale, a localized miss goes straight to the outer
                  // handler without consulting the default bundle. Other locales load the default
                  // bundle once and keep it for later calls.
                  if (Locale.getDefault().equals(Locale.US))
                      throw e;

                  if (defaultBundle == null)
                  {
                      defaultBundle = loadBundle(false);
                  }
              }
          }
          if (result == null && defaultBundle != null)
          {
              // ResourceBundle.getString throws MissingResourceException for an absent key, which
              // the outer catch handles.
              result = defaultBundle.getString(key);

          }

          StringTransformer tr;
          // The field is read once into a local. The transformer may receive a null result, when
          // neither bundle is loaded, and may supply or replace the value.
          if ((tr = stringTransformer) != null)
          {
              result = tr.transformString(this, key, result);
          }

          // Still null here means no bundle and no transformer value; the outer catch reports it.
          if (result == null)
              throw new MissingResourceException("Cannot find resource for bundle " + packageName,
                                                 getClass().getName(), key);

          // match patterns of the type {% pattern %} and replace them with their values.
          while (true)
          {
              int startIdx = result.indexOf(PLACEHOLDER_START);
              if (startIdx < 0)
                  break;

              int endIdx = result.indexOf(PLACEHOLDER_END, startIdx + PLACEHOLDER_START.length());

              if (endIdx == -1)
                  break;

              // Branding properties are created on the first placeholder and shared by all
              // loaders.
              if (brandingProperties == null)
              {
                  brandingProperties = new NdOEMBrandingProperties();
              }
              // The text between the markers is used untrimmed, so "{% X %}" looks up " X ".
              String text = result.substring(startIdx+PLACEHOLDER_START.length(), endIdx);
              String replacement = null;
              if (DYNAMIC_LOAD_KEY.equals(text))
                replacement = "";
              else
                replacement = brandingProperties.getProperty(text);

              result = result.substring(0, startIdx) + replacement + result.substring(endIdx+PLACEHOLDER_END.length());
          }

          return result;
      }
      catch (MissingResourceException e)
      {
          // A missing string is printed to stdout when verbose and wrapped and thrown when
          // throwOnMissing is set; otherwise the key itself is returned as the string.
          String text = "Missing the string \"" + key + "\" in the file \"" + bundleFileName + PROPERTIES_SUFFIX + "\"";
          if(verbose)
          {
            System.out.println(text);
          }
          if( throwOnMissing )
          {
              throw new NdWrappedMissingResourceException(text, e.getClassName(), e.getKey(), e);
          }

          return key;
      }
  }

  private static NdOEMBrandingProperties brandingProperties = null;
  private static StringTransformer stringTransformer;
  

  /**
   * The looked-up string, or the key when missing, is the pattern for NdMessageFormat.
   */
  public String format(String key, Object[] args)
  {
    if (installing)  return "";
    return NdMessageFormat.format(get(key), args);
  }

  /**
   * The fixed-arity overloads pack their arguments, in order, into the array form.
   */
  public String format(String key, Object arg1)
  {
    return format(key, new Object[] {arg1});
  }


  public String format(String key, Object arg1, Object arg2)
  {
    return format(key, new Object[] {arg1, arg2});
  }

  public String format(String key, Object arg1, Object arg2, Object arg3)
  {
    return format(key, new Object[] {arg1, arg2, arg3});
  }

  public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    return format(key, new Object[] {arg1, arg2, arg3, arg4});
  }

  public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
  {
    return format(key, new Object[] {arg1, arg2, arg3, arg4, arg5});
  }

  public String format(String key, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6)
  {
    return format(key, new Object[] {arg1, arg2, arg3, arg4, arg5, arg6});
  }
  

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the same
     * message.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**  An instance of this class can be set to the loader to "postprocess" the string that is being retrieved.
     */

    public static interface StringTransformer
    {
        /**  Transforms the string given the key and the loader with respect to which this operation is being done.
         */
        public String transformString(NdStringsLoader loader, String key, String originalString);
    }
}
