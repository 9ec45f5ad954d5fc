/*
 * Builds an in-memory catalogue of COM classes from the registry's TypeLib tree by walking each
 * library key down through its version, locale and platform subkeys, turning qualifying platform
 * entries into CoClassInfo objects. Each nested entry class wraps one open RegKey and hands out
 * the next level as an array of open entries, which its caller must close once read. The catalogue
 * is loaded lazily by the first call to getAllClasses, getDisplayableClasses or findClass, and is
 * then kept in three instance collections. getClassesOfLibrary reads one library fresh without
 * touching that cache, and removeTypeLibrary deletes a library key. A static resource lists GUIDs
 * whose classes count as displayable regardless of their attributes.
 */
package com.quarilix.objects.com.ms;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;
import com.ms.com.ComFailException;
import com.ms.com._Guid;
import com.ms.lang.RegKey;
import com.ms.lang.RegKeyEnumValue;
import com.ms.lang.RegKeyEnumValueString;
import com.ms.lang.RegKeyException;
import com.ms.lang.RegQueryInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/*
 * Reads the COM type library registrations from the Windows registry
 * (HKEY_CLASSES_ROOT\TypeLib).
 */
public class NdComTypeLibRegistry
{
  /**
   * Base name of the properties resource whose keys are the always-displayable GUIDs; the static
   * block prefixes it with this class's package path.
   */
  private static final String DISPLAYABLE_LIBRARIES_RESOURCE = "NdDisplayableTypeLibraries";


  // string constants
  private static final String WIN32 = "win32";
  private static final String WIN16 = "win16";
  private static final String MAC = "mac";
  private static final String ALPHA = "alpha";
  private static final String MIPS = "mips";
  private static final String PPC32 = "ppc32";

  /**
   * Platform names accepted by collectWin32Classes; a platform subkey name must equal one of these
   * strings exactly, case included, to yield a class.
   */
  private static final String[] WIN_PLATFORMS = { WIN32, WIN16 };

  // Guids of all type libraries which should always be displayed
  private static Hashtable displayableGuids;

  /**
   * Loads the displayable GUID set once, at class initialization; any failure is printed and
   * rethrown, so the class fails to initialize and every later use of it fails too.
   */
  static
  {
    // compute package-relative name of the resource
    String className = NdComTypeLibRegistry.class.getName();
    // Derives the package path, e.g. com.quarilix.objects.com.ms.NdComTypeLibRegistry gives the
    // bundle name com/quarilix/objects/com/ms/NdDisplayableTypeLibraries; a class with no dot in
    // its name gets the resource name after a leading slash.
    int index = className.lastIndexOf('.');
    String packageName = "";
    if (index > 0)
      packageName = className.substring(0, index);

    String bundleName = 
        packageName.replace('.', '/') + "/" +
        DISPLAYABLE_LIBRARIES_RESOURCE;

    // get the resource
    try
    {
      // create resource bundle from resource
      PropertyResourceBundle bundle = 
          (PropertyResourceBundle) ResourceBundle.getBundle(bundleName);

      // get all keys i.e. guids of type libraries which should be
      // displayed
      displayableGuids = new Hashtable();
      // Only the property keys are used; their values are never read.
      Enumeration enumKeys = bundle.getKeys();
      
      while (enumKeys.hasMoreElements())
      {
        String guidText = (String) enumKeys.nextElement();
        // Empty keys are skipped; a key the _Guid constructor rejects throws, which the catch
        // below turns into an initialization failure.
        if (guidText.length() > 0)
        {
          _Guid guid = new _Guid(guidText);
          // Boolean.TRUE is only a placeholder so the table serves as a set, looked up by _Guid in
          // addClass.
          displayableGuids.put(guid, Boolean.TRUE);
        }
      }
    }
    catch (Exception e)
    {
      // report failure and abort class initialization
      System.err.println(NdStrings.formatWithArgs(
          "ExceptionReadDisplayableTypeLibrariesResourceFile", 
          bundleName, e.toString()));
      throw new RuntimeException(NdStrings.formatWithArgs(
          "ExceptionReadDisplayableTypeLibrariesResourceFile",
          bundleName, e.toString()));
    }
  }

  /**
   * Wraps one opened platform subkey of a locale key together with the subkey's name, which
   * collectClasses matches against the platform mask.
   */
  private static class PlatformKey
  {
    private RegKey key;
    private String name;
  
    public PlatformKey(RegKey key, String name)
    { 
      this.key = key;
      this.name = name;
    }
  
    public String getName()
    {
      return name;
    }
  
    /**
     * Returns the value at enumeration index 0 of the platform key when it is a string, otherwise
     * null; a key with no values or any registry error also yields null. The result goes straight
     * into each CoClassInfo built from this platform.
     */
    public String getDefaultValue()
    {
      String value = null;
  
      try
      {
        RegQueryInfo info = NdComTypeLibRegistry.queryInfo(key);
        if (info.values > 0)
        {
          RegKeyEnumValue enumValue = 
            key.enumValue(0);
          if (enumValue instanceof RegKeyEnumValueString)
          {
            value = ((RegKeyEnumValueString) enumValue).getValue();
          }
        }
      }
      catch (RegKeyException e)
      {
        // try to continue...
      }
  
      return value;  
    }
  
    public void close()
    {
      key.close();
    }
  }

  /**
   * Wraps one opened locale subkey of a version key; lcid is the subkey name parsed as hexadecimal
   * by VersionEntry.getLocales.
   */
  private static class LocaleEntry
  {
    private RegKey key;
    private int lcid;
  
    public LocaleEntry(RegKey key, int lcid)
    {
      this.key = key;
      this.lcid = lcid;
    }
  
    public int getLcid()
    {
      return lcid;
    }
  
    /**
     * Opens every subkey of the locale as a PlatformKey; a subkey that cannot be enumerated or
     * opened is skipped, so the array may be shorter than the subkey count, and a failed count
     * query gives an empty array. Each returned key is open and must be closed by the caller.
     */
    public PlatformKey[] getPlatforms()
    {
      int subKeys = 0;
        
      try
      {
        subKeys = NdComTypeLibRegistry.queryInfo(key).subKeys;
      }
      catch (RegKeyException e)
      {
        // try to continue...
      }
  
      Vector vec = new Vector(subKeys);
      for (int i = 0; i < subKeys; i++)
      {
        try
        {
          String name = key.enumKey(i);
          // open for reading
          RegKey subKey = new RegKey(key, name, 1);
          vec.addElement(new PlatformKey(subKey, name));
        }
        catch (RegKeyException e)
        {
          // try to continue...
        }
      }
        
      PlatformKey[] platforms = new PlatformKey[vec.size()];
      vec.copyInto(platforms);
      return platforms;
    }
  
    public void close()
    {
      key.close();
    }
  }

  /**
   * Wraps one opened version subkey of a type library key, with major and minor parsed from its
   * name by TypeLibEntry.getVersions.
   */
  private static class VersionEntry
  {
    private RegKey key;
    private short major;
    private short minor;
  
    public VersionEntry(RegKey key, short major, short minor)
    { 
      this.key = key;
      this.major = major;
      this.minor = minor;
    }
  
    public short getMajor()
    {
      return major;
    }
  
    public short getMinor()
    {
      return minor;
    }
  
    /**
     * Reads the first value of the FLAGS subkey and parses it as hexadecimal, e.g. "6" gives 6 and
     * "a" gives 10; a missing key, a non-string value or unparsable text leaves 0. The key is read
     * again on every call.
     */
    public int getFlags()
    {
      int flags = 0;
        
      try
      {
        RegKey flagsKey = new RegKey(key, "FLAGS", 1);
        
        RegQueryInfo info = flagsKey.queryInfo();
        if (info.values > 0)
        {
          RegKeyEnumValue enumValue = flagsKey.enumValue(0);
          if (enumValue instanceof RegKeyEnumValueString)
          {
            String strFlags = ((RegKeyEnumValueString) enumValue).getValue();
            flags = Integer.parseInt(strFlags, 16);
          }
        }
      }
      catch (RegKeyException e)
      {
        // try to continue...
      }
      catch (NumberFormatException e)
      {
        // try to continue...
      }
      
      return flags;
    }
  
    /**
     * Lists the locale subkeys of this version: FLAGS and HELPDIR are skipped, and other names
     * must parse as hexadecimal or are dropped, e.g. "0" gives lcid 0 and "409" gives 1033. Each
     * returned LocaleEntry holds an open key the caller must close.
     */
    public LocaleEntry[] getLocales()
    {
      int subKeys = 0;
        
      try
      {
        subKeys = NdComTypeLibRegistry.queryInfo(key).subKeys;
      }
      catch (RegKeyException e)
      {
        // try to continue...
      }
        
      Vector vec = new Vector(subKeys);
      for (int i = 0; i < subKeys; i++)
      {
        String hexStr;
        try
        {
          hexStr = NdComTypeLibRegistry.enumKey(key, i);
        }
        catch (RegKeyException e)
        {
          continue;
        }
        
        if (hexStr.equals("FLAGS") || hexStr.equals("HELPDIR"))
          continue;
        
        try
        {
          int subKeyName = Integer.parseInt(hexStr, 16);
          try
          {
            RegKey versionKey = new RegKey(key, hexStr, 1);
            vec.addElement(new LocaleEntry(versionKey, subKeyName));
          }
          catch (RegKeyException e)
          {
            // continue…
          }
        }
        catch (NumberFormatException e)
        {
          // continue…
        }      
      }
        
      LocaleEntry[] locales = new LocaleEntry[vec.size()];
      vec.copyInto(locales);
      return locales;
    } 
  
    /**
     * Reads the version key's own first value rather than a subkey; a non-string value, no values
     * or a registry error give the empty string, never null.
     */
    public String getHelpDir()
    {
      String helpDir = "";
  
      try
      {
        RegQueryInfo info = NdComTypeLibRegistry.queryInfo(key);
        if (info.values > 0)
        {
          RegKeyEnumValue enumValue = key.enumValue(0);
          if (enumValue instanceof RegKeyEnumValueString)
          {
            helpDir = ((RegKeyEnumValueString) enumValue).getValue();
          }
        }
      }
      catch (RegKeyException e)
      {
        // try to continue...
      }
  
      return helpDir;  
    }
  
    public void close()
    {
      key.close();
    }
  }

  /**
   * Wraps the opened key of one type library, whose name is the library's braced GUID string.
   */
  private static class TypeLibEntry
  {
    private RegKey key;
    private _Guid guid;
  
    public TypeLibEntry(RegKey key, _Guid guid)
    { 
      this.key = key;
      this.guid = guid;
    }
  
    public _Guid getGuid()
    {
      return guid;
    }
  
    /**
     * Splits each version subkey name at the first dot and parses both parts as hexadecimal: "1.0"
     * gives 1 and 0, "2.a" gives 2 and 10, "3" gives 3 and 0, ".5" gives 0 and 5, "1." gives 1 and
     * 0. Names that fail to parse, including parts above 7fff that overflow a short or a second
     * dot, and keys that cannot be opened are skipped.
     */
    public VersionEntry[] getVersions()
    {
      int subKeys = 0;
        
      try
      {
        subKeys = NdComTypeLibRegistry.queryInfo(key).subKeys;
      }
      catch (RegKeyException e)
      {
        // try to continue...
      }
        
      Vector vec = new Vector(subKeys);
      for (int i = 0; i < subKeys; i++)
      {
        String hexStr;
        try
        {
          hexStr = NdComTypeLibRegistry.enumKey(key, i);
        }
        catch (RegKeyException e)
        {
          continue;
        }
        
        try
        {
          short major = 0;
          short minor = 0;
          
          int point = hexStr.indexOf(".");
          if (point >= 0)
          {
            if (point > 0)
              major = Short.parseShort(hexStr.substring(0, point), 16);
            if (point + 1 < hexStr.length())
              minor = Short.parseShort(hexStr.substring(point + 1), 16);
          }
          else
          {
            major = Short.parseShort(hexStr, 16);
          }
          
          try
          {
            RegKey versionKey = new RegKey(key, hexStr, 1);
            vec.addElement(new VersionEntry(versionKey, major, minor));
          }
          catch (RegKeyException e)
          {
            // continue…
          }
        }
        catch (NumberFormatException e)
        {
          // continue…
        }      
      }
        
      VersionEntry[] versions = new VersionEntry[vec.size()];
      vec.copyInto(versions);
      return versions;
    } 
  
    public void close()
    {
      key.close();
    }
  }

  /**
   * Opens the subkey of parent named by the GUID's string form; a RegKeyException when it cannot
   * be opened is left to the caller, and getClassesOfLibrary turns it into a null result.
   */
  private static TypeLibEntry openTypeLib(RegKey parent, _Guid guid) 
    throws RegKeyException
  {
    RegKey key = new RegKey(parent, guid.toString(), 1);
    return new TypeLibEntry(key, guid);
  }

  /**
   * Opens the TypeLib key with the given rights and turns a registry failure into a
   * ComRegistryException; callers close the returned key.
   */
  private static RegKey openTypeLibKey(int rights)
  {
    try
    {
      // root key 1 holds the "TypeLib" key
      return new RegKey(1, "TypeLib", rights);
    }
    catch (RegKeyException e)
    {
      throw new ComRegistryException(NdStrings.getString("ErrorOpeningTypeLibKey"), e);
    }
  }

  /**
   * Opens a TypeLibEntry for each subkey of TypeLib that looks like a braced GUID and parses as
   * one; anything else is skipped, so the result can be empty but is never null. On the normal
   * path the TypeLib key is closed before returning while the returned entries stay open for the
   * caller.
   */
  private static TypeLibEntry[] readTypeLibEntries()
  {
    // open key for accessing the type library information
    RegKey key = openTypeLibKey(1);
    RegQueryInfo info;
    try
    {
      info = queryInfo(key);
    }
    catch (RegKeyException e)
    {
      throw new ComRegistryException(NdStrings.getString("ErrorReadingTypeLibKey"), e);
    }
  
    // analyze the type libraries
    int numLibraries = info.subKeys;
    Vector libraries = new Vector(numLibraries);
    for (int i = 0; i < numLibraries; i++)
    {
      // get the GUID of type library
      String guidStr;
      try
      {
        guidStr = key.enumKey(i);
        // A braced GUID string has 32 hex digits, four hyphens and two braces, 38 characters in
        // all, so other names are skipped before any parsing.
        if (guidStr.length() != 38 || 
            !guidStr.startsWith("{") || !guidStr.endsWith("}"))
        {
          continue;
        }
      }
      catch (Exception e)
      {
        // Registry errors, and any exception at all while .NET support is enabled, just skip this
        // index; other unchecked exceptions propagate and checked ones are wrapped.
        if (NdDotNETLib.isDotNETSupportEnabled() || 
            e instanceof RegKeyException)
        {
          continue;
        }
        
        if (e instanceof RuntimeException)
          throw (RuntimeException) e;
        else
          throw new NdWrappedRuntimeException(e);
      }
      
      // create _Guid object from string
      _Guid libGuid;
      try
      {
        libGuid = new _Guid(guidStr);
      }
      catch (ComFailException e)
      {
        // skip keys rejected with E_INVALIDARG
        if (e.getHResult() == (int) 0x80070057L)
          continue;
        // Any other COM failure while parsing aborts the whole scan.
        throw e;
      }
      catch (NumberFormatException e)
      {
        continue;
      }
        
      // open type library
      try
      {
        // A library whose key cannot be opened is left out of the result.
        libraries.addElement(openTypeLib(key, libGuid));
      }
      catch (RegKeyException e)
      {
        // try to continue
      }
    }
    key.close();
  
  
    // return array of type libraries
    TypeLibEntry[] entries = new TypeLibEntry[libraries.size()];
    libraries.copyInto(entries);
    return entries;
  }


  // instance members

  private Hashtable classesByKey;

  /**
   * Every class in load order, kept even when classesByKey replaces an equal entry; it stays null
   * until loadAllClasses runs, which is how the getters detect the first access.
   */
  private Vector allClasses;
  /**
   * Subset of allClasses chosen by addClass.
   */
  private Vector displayableClasses;

  /**
   Adds the given class to the internal data structures of this class.
   */
  private void addClass(CoClassInfo newClass)
  {
    // The class is stored as its own key, and findClass looks it up with a CoClassInfo.Key, so a
    // hit depends on CoClassInfo and its Key agreeing on equals and hashCode.
    classesByKey.put(newClass, newClass);

    allClasses.addElement(newClass);

    _Guid guid = newClass.getGuid();
    // A GUID listed in the displayable resource overrides the restricted and hidden attributes;
    // any other class is shown only if it is neither.
    if (displayableGuids.containsKey(guid))
    {
      displayableClasses.addElement(newClass);
    }
    else if (!newClass.isRestricted() && !newClass.isHidden())
    {
      displayableClasses.addElement(newClass);
    }
  }

  static final int BIT_1 = 0x01;
  static final int BIT_2 = 0x02;
  static final int BIT_4 = 0x04;
  static final int BIT_8 = 0x08;


  /**
   * Restricts collection to the win32 and win16 platform subkeys, so each locale yields at most
   * one class.
   */
  private Vector collectWin32Classes(TypeLibEntry typelibRegistry)
  {
    return collectClasses(typelibRegistry, WIN_PLATFORMS);
  }

  /**
   * Collects from every platform subkey without filtering, one class per platform.
   */
  private Vector collectAllClasses(TypeLibEntry typelibRegistry)
  {
    return collectClasses(typelibRegistry, null);
  }

  /**
   * Walks versions, then locales, then platforms, building each CoClassInfo from the library GUID,
   * version numbers, lcid, help directory, platform value and flags, with help directory and flags
   * read afresh per class. With a mask, a locale's platforms are tried in registry order and the
   * first matching name ends that locale; e.g. platforms win64, win32, win16 yield one class from
   * win32.
   */
  private Vector collectClasses(TypeLibEntry typelibRegistry, 
      String[] platformMask)
  {
    Vector newClasses = new Vector();
    
    // iterate over versions of type library
    VersionEntry[] versions = typelibRegistry.getVersions();
    for (VersionEntry version : versions)
    {
      // iterate over localizations of type library
      LocaleEntry[] locales = version.getLocales();
      for (LocaleEntry locale : locales)
      {
        // iterate over platform-specific classes
        PlatformKey[] platforms = locale.getPlatforms();
        int count = platforms.length;
        for (int i = 0; i < count; i++)
        {
          // create new class information
          CoClassInfo newClass = null;

          PlatformKey platform = platforms[i];
          if (platformMask != null)
          {
            for (int maskIndex = 0; maskIndex < platformMask.length; 
                maskIndex++)
            {
              if (platform.getName().equals(platformMask[maskIndex]))
              {
                newClass = new CoClassInfo(typelibRegistry.getGuid(),
                    version.getMajor(), version.getMinor(), locale.getLcid(),
                    version.getHelpDir(), platform.getDefaultValue(),
                    version.getFlags());
                break;
              }
            }
          }
          else
          {
            newClass = new CoClassInfo(typelibRegistry.getGuid(),
                version.getMajor(), version.getMinor(), locale.getLcid(),
                version.getHelpDir(), platform.getDefaultValue(),
                version.getFlags());
          }

          // The platform key is closed whether or not it produced a class.
          platform.close();
          if (newClass != null)
          {
            newClasses.addElement(newClass);
            if (platformMask != null)
              break;
          }
        }
        // Locale and version keys are closed only after all their children have been read.
        locale.close();
      }
      version.close();
    }

    return newClasses;
  }


  /**
   * Reads all libraries before creating the collections, so a ComRegistryException from the scan
   * leaves allClasses null and the next access tries again; only win32 and win16 classes enter the
   * catalogue.
   */
  private void loadAllClasses()
  {
    TypeLibEntry[] typelibRegistries = readTypeLibEntries();
    int numLibraries = typelibRegistries.length;

    // create new classes structures
    allClasses = new Vector(numLibraries);
    displayableClasses = new Vector(numLibraries);
    classesByKey = new Hashtable(Math.max(numLibraries, 1));

    // iterate over all type libraries
    for (int i = 0; i < numLibraries; i++)
    {
      TypeLibEntry entry = typelibRegistries[i];

      Vector newClasses = collectWin32Classes(entry);

      int numClasses = newClasses.size();
      for (int classIndex = 0; classIndex < numClasses; classIndex++)
        addClass((CoClassInfo) newClasses.elementAt(classIndex));

      // The library key is closed only after all of its classes have been built.
      entry.close();
    }
  }




  // Registry tracking --------------------------------------------

  static RegQueryInfo queryInfo(RegKey key) throws RegKeyException
  {
    // Registry queries from the entry classes pass through these two wrappers, which only delegate
    // to RegKey.
    return key.queryInfo();
  }

  static String enumKey(RegKey key, int index) 
    throws RegKeyException
  {
    return key.enumKey(index);
  }







  /**
   Creates a new registry; the classes are loaded on first access.
   */
  public NdComTypeLibRegistry()
  {
  }



  /**
   Gets the array of all registered COM classes.
   */
  public CoClassInfo[] getAllClasses()
  {
    // A null allClasses means nothing has been loaded; the three lookup methods share this check,
    // so whichever runs first pays for the full registry scan.
    if (allClasses == null)
      loadAllClasses();

    // return all classes
    CoClassInfo[] all = new CoClassInfo[allClasses.size()];
    // A fresh array is returned on each call, so callers can alter it without changing the
    // registry's vectors.
    allClasses.copyInto(all);
    return all;
  }

  /**
   Gets an array of all displayable COM classes.
   These classes are the ones whose type library is
   listed as displayable or which are neither
   restricted nor hidden.
   */
  public CoClassInfo[] getDisplayableClasses()
  {
    if (allClasses == null)
      loadAllClasses();

    // return displayable classes
    CoClassInfo[] libraries = new CoClassInfo[displayableClasses.size()];
    displayableClasses.copyInto(libraries);
    return libraries;
  }


  /**
   Gets class information for the given GUID.
   The GUID must exist in our collected type library information;
   otherwise, this operation returns <code>null</code>.
   */
  public CoClassInfo findClass(_Guid guid, short vMajor, short vMinor, int lcid)
  {
    // load classes if this is the first 
    // time this registry is used
    if (allClasses == null)
      loadAllClasses();

    // get CoClassInfo.Key with GUID and version information
    CoClassInfo.Key cacheKey = new CoClassInfo.Key(
        guid, vMajor, vMinor, lcid);

    // try to find corresponding class
    return (CoClassInfo) classesByKey.get(cacheKey);
  }


  /**
   Reads type library information from the type library
   with the given GUID from the registry.
   @return an array with a class info for every COM
     class in the given type library, or <code>null</code>
     if the library cannot be found.
   */
  public CoClassInfo[] getClassesOfLibrary(String libraryGuid)
  {
    // Stays null when the library's key cannot be opened.
    CoClassInfo[] classes = null;

    // Reads the library straight from the registry on every call, with no platform filter and
    // without adding the result to the cached catalogue.
    RegKey typelibKey = openTypeLibKey(1);
    try
    {
      TypeLibEntry entry = 
        openTypeLib(typelibKey, new _Guid(libraryGuid));
      Vector newClasses = collectAllClasses(entry);
      entry.close();

      // return new array of information objects
      classes = new CoClassInfo[newClasses.size()];
      newClasses.copyInto(classes);
    }
    catch (RegKeyException e)
    {
      // null is returned
    }

    typelibKey.close();
    return classes;
  }

  /**
   * Deletes the library's subkey under TypeLib only if present, so an unregistered GUID is a
   * no-op, and registry errors become ComRegistryException. The cached catalogue is not updated,
   * so this instance can still return classes from the removed library.
   */
  public void removeTypeLibrary(String libraryGuidText)
  {
    // open with full access
    RegKey typelibKey = openTypeLibKey(3);
    try
    {
      if (RegistryUtil.hasSubKey(typelibKey, libraryGuidText))
      {
        RegistryUtil.deleteSubKey(typelibKey, libraryGuidText);
      }
    }
    catch (RegKeyException e)
    {
      throw new ComRegistryException(
          NdStrings.formatWithArg("ErrorOpeningTypeLibraryKey", libraryGuidText),
          e);
    }

    typelibKey.close();
  }
}
