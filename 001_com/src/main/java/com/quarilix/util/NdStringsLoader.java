package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.system.NdThreadLocalLocale;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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
  *  Provides per-package cached access to a property resource bundle
  *  containing strings, localized for the locale configured via
  *  {@link NdThreadLocalLocale}.
  *
  *  <p> A properties bundle may contain a reference to an installation variable
  *  by wrapping the variable name with the strings <code>{%</code> and
  *  <code>%}</code>.  For example, a bundle may contain the string 
  *  <code>{%ProductName%}</code>.
  *
  */
public class NdStringsLoader {

    private static String resourceBaseName = "strings";
    private static final String propertiesExtension = ".properties";
    private static final String quarilixPackagePrefix="com.quarilix.";
    private static final String placeholderStart ="{%";
    private static final String placeholderEnd = "%}";
    private static final String dynamicLoadMarker = "DYNLOAD";

    private final Class resourceClass;
    private final NdClassLoadingContext loadingContext;
    private final String packageName;
    private final String bundleName;
    private final NdHashMap bundleCache;
    private PropertyResourceBundle bundle;
    private final String[] searchPaths;

    private final boolean reportErrors;
    private final boolean throwOnMissing;
    private final boolean throwOnFileNotFound;

    private static final boolean installing;

    static {
        // Stays false when reading the property is refused, so a SecurityException is treated as
        // not installing.
        boolean isInstalling = false;
        try {
            // No strings are loaded while installing or uninstalling.
            isInstalling = NdSystemProperties.getSystemProperty("Blaze.Installing") != null;
            // On .NET the default bundle base name becomes NdStrings. This changes only loaders
            // built after class initialization that do not pass their own name.
            if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
                resourceBaseName="NdStrings";
            }
        }
        catch (SecurityException e) {
        }
        // Assigned once after the try, so the final field is set even when the property lookup
        // throws.
        installing = isInstalling;
    }

    /**
     * A MissingResourceException keeps its own message. Any other cause, including null from a
     * missing stream, gets a message naming the bundle and the thread's locale.
     */
    private RuntimeException wrapException(Throwable e) {
        if (e instanceof MissingResourceException) {
            return new NdStringsResourceFileNotFoundException(e);
        }
        else {
            String message = "Cannot find bundle for base name " + bundleName + 
                             ", locale " + NdThreadLocalLocale.getThreadLocalLocale();
            return new NdStringsResourceFileNotFoundException(message, e);
        }
    }
    
    // Default error reporting setting for loaders that do not specify one.
    private static boolean errorReporting = true;

    public static void setErrorReporting(boolean errorReporting) {
        NdStringsLoader.errorReporting = errorReporting;
    }

    /**
     * Returns null for a class in the default package, since lastIndexOf gives -1 there. Example:
     * "a.b.C" gives "a.b".
     */
    private static String getPackageOf(Class c) {
        String name = c.getName();
        int lastIndexOf = name.lastIndexOf(".");
        String packageOf = null;
        if (lastIndexOf>0) {
            packageOf = name.substring(0, lastIndexOf);
        }
        return packageOf;
    }

    /**
     * Created lazily on the first placeholder found in get, then shared by all loaders.
     */
    private static NdOEMBrandingProperties brandingProperties = null;
    
    // use a string transformer to make an OEM replacement, our
    // product replacement, or some other custom translation.
    public static interface StringTransformer {
        public String transformString(NdStringsLoader stringLoader,
                                      String key, String englishString);
    }
    /**
     * One transformer for the whole process. It runs on every get, even when the looked-up string
     * is null.
     */
    private static StringTransformer stringTransformer = null;
    
    public static void setStringTransformer(StringTransformer st) {
        stringTransformer = st;
    }
    
    public static StringTransformer getStringTransformer() {
        return stringTransformer;
    }
    
    /**
      * Constructs an ExclusiveCaching localized bundle named strings.properties
      * in the same package as the specified class {@code c} with the default
      * error reporting setting.
      *
      * @param     c the requesting class
      */
    public NdStringsLoader(Class c) {
        this(c, null);
    }


    /**
      * Constructs an ExclusiveCaching localized bundle named strings.properties
      * in the specified package with the default error reporting setting.
      *
      * @param     c the requesting class
      *
      * @param     packageName a package name
      */
    public NdStringsLoader(Class c, String packageName) {
        this(c, packageName, resourceBaseName);
    }


    /**
      * Constructs an ExclusiveCaching localized bundle with the specified
      * base name and in the specified package with the default error
      * reporting setting.
      *
      * @param      c the requesting class
      *
      * @param      packageName a package name
      *
      * @param      bundleName
      */
    public NdStringsLoader(Class c, String packageName, String bundleName) {
        this(c, packageName, bundleName, errorReporting);
    }



    /**
      * Constructs an ExclusiveCaching localized bundle with the specified
      * base name and in the specified package.
      *
      * @param      c the requesting class
      *
      * @param      packageName a package name
      *
      * @param      bundleName
      *
      * @param      reportErrors
      */
    public NdStringsLoader(Class c, String packageName, String bundleName,
                           boolean reportErrors) {
        this(c, packageName, bundleName, reportErrors, true, (String[])null);
    }

    /**
     * Tries each directory in order and returns the first bundle file found, or null. A trailing
     * slash is not doubled, so "dir/" and "dir" both give "dir/<bundleName>".
     */
    private PropertyResourceBundle loadBundleFromDirs(String[] dirs,
                                                      String bundleName,
                                                      boolean inLocale)
                        throws IOException
    {
        PropertyResourceBundle bundle = null;
        if (dirs != null && dirs.length > 0) {
            for (int i=0; i<dirs.length; i++) {
                String fileName = null;
                if (dirs[i].endsWith("/")) {
                    fileName = dirs[i]+bundleName;
                }
                else {
                    fileName = dirs[i]+"/"+bundleName;
                }
                File propertiesFile = null;
                if (inLocale) {
                    propertiesFile =
                      NdLocalizedFileLocator.getLocalizedFile(fileName, propertiesExtension);
                }
                else {
                    propertiesFile =
                      NdLocalizedFileLocator.getNonLocalizedFile(fileName, propertiesExtension);
                }
                if (propertiesFile != null) {
                    BufferedInputStream bis = null;
                    try {
                        bis = new BufferedInputStream(new FileInputStream(propertiesFile));
                        // The stream is closed in finally even after a successful return, because
                        // PropertyResourceBundle has read it fully by then.
                        return new PropertyResourceBundle(bis);
                    }
                    finally {
                        NdIOUtil.closeSafely(bis);
                    }
                }
            }
        }
        return bundle;
    }

    /**
      * Constructs a localized bundle with the specified base name in the
      * specified package.
      *
      * @param      c := the requesting class
      *
      * @param      packageName := a package name
      *
      * @param      bundleName
      *
      * @param      reportErrors
      *
      * @param      useCache determines whether previously loaded strings can be cached.
      *
      * @param      searchPaths paths to search for bundle
      */
    public NdStringsLoader(Class c, String packageName, String bundleName,
                           boolean reportErrors, boolean useCache, String[] searchPaths) {
        this(c, packageName, bundleName, reportErrors, useCache, false, searchPaths);
    }

    /**
      * Constructs a localized bundle with the specified base name in the
      * specified package.
      *
      * @param      c := the requesting class
      *
      * @param      packageName := a package name
      *
      * @param      bundleName
      *
      * @param      reportErrors
      *
      * @param      useCache determines whether previously loaded strings can be cached.
      *
      * @param      throwOnMissing determines whether missing strings throw a
      *             MissingResourceException; missing strings will always throw an
      *             exception just after an installation.
      *
      * @param      searchPaths paths to search for bundle
      */
    public NdStringsLoader(Class c, String packageName, String bundleName,
                           boolean reportErrors, boolean useCache, boolean throwOnMissing, 
                           String[] searchPaths) {
        this(null, c, packageName, bundleName, reportErrors, useCache, throwOnMissing, searchPaths);
    }

    /**
      * Constructs a localized bundle with the specified base name in the
      * specified package.
      *
      * @param     loadingContext := the {@link NdClassLoadingContext} for the
      *            bundle
      *
      * @param      packageName := a package name
      *
      * @param      bundleName
      *
      * @param      reportErrors
      *
      */
    public NdStringsLoader(NdClassLoadingContext loadingContext,
                           String packageName, String bundleName,
                           boolean reportErrors) {
        this(loadingContext, null, packageName, bundleName, reportErrors, true, false, null);
    }


    /**
      * Constructs a localized bundle with the specified base name in the
      * specified package.
      *
      * @param     loadingContext := the {@link NdClassLoadingContext} for the
      *            bundle
      *
      * @param      packageName := a package name
      *
      * @param      bundleName
      *
      * @param      reportErrors
      *
      * @param      useCache determines whether previously loaded strings can be cached.
      *
      * @param      throwOnMissing determines whether missing strings throw a
      *             MissingResourceException; missing strings will always throw an
      *             exception just after an installation.
      *
      * @param      searchPaths paths to search for bundle
      */
    public NdStringsLoader(NdClassLoadingContext loadingContext,
                           String packageName, String bundleName,
                           boolean reportErrors, boolean useCache,
                           boolean throwOnMissing, 
                           String[] searchPaths) {
        this(loadingContext, null, packageName, bundleName, reportErrors, useCache, throwOnMissing,
             searchPaths);
    }

    private NdStringsLoader(NdClassLoadingContext loadingContext, Class c,
                           String packageName, String bundleName,
                           boolean reportErrors, boolean useCache,
                           boolean throwOnMissing, 
                           String[] searchPaths) {
        this(loadingContext, c, packageName, bundleName, reportErrors, useCache, throwOnMissing, true, searchPaths, null);
    }
    
    /**
     * Constructs a loader whose bundle is read from the given bytes instead of
     * from a file or the classpath.
     */
    public NdStringsLoader(Class c, String packageName, String bundleName,
                           boolean reportErrors, boolean useCache, byte[] bytes) {
        this(null, c, packageName, bundleName, reportErrors, useCache, false, true, null, bytes);
    }
    
    /**
      * Constructs a localized bundle with the specified base name in the
      * specified package.
      *
      * @param      loadingContext := NdClassLoadingContext
      *
      * @param      c := the requesting class
      *
      * @param      packageName := a package name
      *
      * @param      bundleName
      *
      * @param      reportErrors
      *
      * @param      useCache determines whether previously loaded strings can be cached.
      *
      * @param      throwOnMissing determines whether missing strings throw a
      *             MissingResourceException; missing strings will always throw an
      *             exception just after an installation.
      *
      * @param      throwOnFileNotFound -- if we cannot find the file we throw an exception
      * 
      * @param      searchPaths paths to search for bundle
      * 
      * @param      bytes -- an optional byte array to provide the bundle on
      */
    private NdStringsLoader(NdClassLoadingContext loadingContext, Class c,
                            String packageName, String bundleName,
                            boolean reportErrors, boolean useCache,
                            boolean throwOnMissing, boolean throwOnFileNotFound,
                            String[] searchPaths, byte[] bytes)
    {
        // Every constructor leads here. Exactly one of bundleCache and bundle is set up front; the
        // other is null or filled in later.
        this.loadingContext = loadingContext;
        this.resourceClass = c;
        this.reportErrors = reportErrors;
        this.throwOnMissing = throwOnMissing;
        this.throwOnFileNotFound = throwOnFileNotFound;


        // An explicit packageName takes priority over the package of c.
        if ((packageName == null) && (c != null)) {
            packageName = getPackageOf(c);
        }

        this.packageName = packageName;

        if (packageName != null) {
            // Package dots become path separators. Example: package "com.x" with bundle "strings"
            // gives "com/x/strings".
            String dir = packageName.replace('.', '/');
            this.bundleName = dir+"/"+bundleName;
        }
        else {
            this.bundleName = bundleName;
        }
        this.searchPaths = searchPaths;
        
        // A byte-array bundle is fixed and non-localized, so no per-locale cache is kept.
        if (bytes != null) {
            // we provided a byte array to be the bundle.
            // so don't cache and just load the bytes.
            bundleCache = null;
            this.bundle = loadBundleInternal(false, bytes);
        }
        else if (useCache) {
            // With caching, nothing is loaded now. Bundles load per locale on the first get, and
            // the non-localized one only when a key is missing.
            this.bundleCache = new NdHashMap(5, 1.0F);
        }
        else {
            bundleCache = null;
            // Without caching, the non-localized bundle loads eagerly and is the only one
            // consulted.
            this.bundle = loadBundle(false);
        }
    }

    private PropertyResourceBundle loadBundle(boolean inLocale) {
        return loadBundleInternal(inLocale, null);
    }
    
    /**
     * Lookup order: external resource directories, then searchPaths, then the supplied bytes or
     * classpath stream, then ResourceBundle lookup, which is skipped under .NET. While installing,
     * every failure is swallowed and null is returned.
     */
    private PropertyResourceBundle loadBundleInternal(boolean inLocale, byte[] bytes) {
        RuntimeException exception = null;
        PropertyResourceBundle bundle = null;
        // make it buffered when done in here
        InputStream inputStream = null;
        try {
            // External directories are searched before the bytes, so a file on disk overrides a
            // byte-array bundle.
            bundle = loadBundleFromDirs(NdSystemProperties.getSystemExternalResourceDirs(),
                                        bundleName, inLocale);
            if ((bundle == null) && (searchPaths != null)) {
                bundle = loadBundleFromDirs(searchPaths, bundleName, inLocale);
            }
            if (bundle == null) {
                String resName = "/"+bundleName;
                if (bytes != null) {
                    // we provided a byte array to be the bundle resource.
                    // so new up a ByteArrayInputStream with the bytes, and
                    // treat them as the bundle.
                    inputStream = new ByteArrayInputStream(bytes);
                }
                else {
                    if (inLocale) {
                        inputStream = NdLocalizedFileLocator.openLocalizedStreamDefault(loadingContext, resourceClass, resName, propertiesExtension);
                    }
                    else {
                        inputStream = NdLocalizedFileLocator.openNonLocalizedStreamDefault(loadingContext, resourceClass, resName, propertiesExtension);
                    }
                }
                if (inputStream == null) {
                    // ResourceBundle.getBundle throws MissingResourceException rather than
                    // returning null. The catch below turns that into a file-not-found exception.
                    if (!NdDotNETLib.isDotNETSupportEnabled())
                    {
                        // loadingContext can be null, in which case we call
                        // ResourceBundle.getBundle()
                        if (loadingContext != null) {
                            bundle = (PropertyResourceBundle) Java2Support.getResourceBundle(
                                bundleName,
                                NdThreadLocalLocale.getThreadLocalLocale(),
                                NdClassLoadingContextClassLoader.createInstance(
                                    loadingContext));
                        }
                        else {
                            bundle = (PropertyResourceBundle) ResourceBundle.getBundle(
                                bundleName, NdThreadLocalLocale.getThreadLocalLocale());
                        }
                    }
                    // Reached under .NET or when getBundle returned null. A missing bundle is
                    // reported only outside installation.
                    if ((bundle == null) && !installing) {
                        exception = wrapException(null);
                    }
                }
                else {
                    inputStream = new BufferedInputStream(inputStream);
                    bundle = new PropertyResourceBundle(inputStream);
                }
            }
        }
        catch (Exception e) {
            if (!installing) {
                exception = wrapException(e);
            }
        }
        finally {
            // Closes the byte, classpath or buffered stream on every path, including failures.
            NdIOUtil.closeSafely(inputStream);
        }
        // Thrown only after the finally block, so the stream is already closed.
        if (exception != null) {
            throw exception;
        }
        return bundle;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Shared across threads and class-loading contexts. The key is the bundle name alone, plus
     * ",true" when throwOnFileNotFound is set, so the context does not take part in the key.
     */
    private static final Hashtable loaderCache = new Hashtable();

    public static void clearStringsLoaderCache() {
        loaderCache.clear();
    }

    /**
      * Gets a previously constructed NdStringsLoader for the specified
      * fully qualified bundle name.  If a NdStringsLoader is not found
      * in the cache, the NdStringsLoader is created and saved.  A name
      * for a fully qualified bundle is the package name (if any) + any
      * qualifying path + the bundle name.
      *
      * @param     amfContext the {@link NdClassLoadingContext}
      *
      * @param      bundleBaseName the fully qualified bundle name
      */
    public static NdStringsLoader getBundleStringsLoader(NdClassLoadingContext amfContext, 
                                                         String bundleBaseName) 
    {
        return getBundleStringsLoader(amfContext, bundleBaseName, false);
    }

    /**
      * Gets a previously constructed NdStringsLoader for the specified
      * fully qualified bundle name.  If a NdStringsLoader is not found
      * in the cache, the NdStringsLoader is created and saved.  A name
      * for a fully qualified bundle is the package name (if any) + any
      * qualifying path + the bundle name.
      *
      * @param     amfContext the {@link NdClassLoadingContext}
      *
      * @param      bundleBaseName the fully qualified bundle name
      *
      * @param      throwOnFileNotFound -- if we cannot find the bundle, we throw an
      *             exception.
      */
    public static NdStringsLoader getBundleStringsLoader(NdClassLoadingContext amfContext,
                                                         String bundleBaseName, 
                                                         boolean throwOnFileNotFound) 
    {
        return getBundleStringsLoader(amfContext, bundleBaseName, throwOnFileNotFound, true);
    }

    /**
      * Gets a previously constructed NdStringsLoader for the specified
      * fully qualified bundle name.  If a NdStringsLoader is not found
      * in the cache, the NdStringsLoader is created and saved.  A name
      * for a fully qualified bundle is the package name (if any) + any
      * qualifying path + the bundle name.
      *
      * @param     amfContext the {@link NdClassLoadingContext}
      *
      * @param      bundleBaseName the fully qualified bundle name
      *
      * @param      throwOnFileNotFound -- if we cannot find the bundle, we throw an
      *             exception.
      *                  
      * @param     useCache whether or not to consult the loader cache
      */
    public static NdStringsLoader getBundleStringsLoader(NdClassLoadingContext amfContext,
                                                         String bundleBaseName, 
                                                         boolean throwOnFileNotFound, 
                                                         boolean useCache) 
    {
        NdStringsLoader loader = null;
        String key = null;
        // The throwOnFileNotFound setting changes how errors behave, so the two settings are
        // cached separately. Example: "a.b.strings" and "a.b.strings,true".
        if (useCache) {
            key = bundleBaseName;
            if (throwOnFileNotFound) {
                key += ","+throwOnFileNotFound;
            }
            loader = (NdStringsLoader)loaderCache.get(key);
        }
        if (loader==null) {
            String packageName = null;
            String bundleName = bundleBaseName;
            Class resourceClass = null;
            // The text after the last dot is the bundle name. A name with no dot, or a leading
            // dot, has no package and no resource class.
            int lastDot = bundleBaseName.lastIndexOf('.');
            if (lastDot>0) {
                packageName = bundleBaseName.substring(0, lastDot);
                bundleName = bundleBaseName.substring(lastDot+1);
                //
                // Look up the NdStrings class of the package. If it cannot be
                // found and no context is given, fall back to this class.
                // If dotNET support is enabled, use NdStrings instead of strings.
                //              
                try {
                    // If the NdStrings class is missing and a context was given, resourceClass
                    // stays null, and the context-based constructor is chosen below.
                    resourceClass = NdDefaultClassLoadingContext.classForName(amfContext, packageName+".NdStrings");
                }
                catch (ClassNotFoundException e) {
                    if (amfContext == null) {
                        resourceClass = NdStringsLoader.class;
                    }
                }
                if (bundleName.equals("strings") && packageName.startsWith(quarilixPackagePrefix)) {
                    if (NdDotNETLib.isDotNETSupportEnabled()) {
                        bundleName="NdStrings";
                    }
                }
            }
            boolean reportErrors = errorReporting;
            // For com.quarilix packages, errors are reported only in the development tree or in
            // debug mode, and only if reporting is enabled globally.
            if (reportErrors &&
                (packageName != null) &&
                packageName.startsWith("com.quarilix.")) {
                reportErrors = NdProductInfo.isInDevelopmentTree() ||
                    NdSystemProperties.isDebugModeEnabled();
            }
            if ((resourceClass==null) && (amfContext != null)) {
                loader = new NdStringsLoader(amfContext, null, packageName, bundleName, 
                                             reportErrors, true, false, throwOnFileNotFound, null, null);
            }
            else {
                loader = new NdStringsLoader(null, resourceClass, packageName, bundleName, 
                                             reportErrors, true, false, throwOnFileNotFound, null, null);
            }
            // Construction happens outside any lock. Two threads missing the cache together may
            // both build a loader, and the last put wins.
            if (useCache) {
                loaderCache.put(key, loader);
            }
        }
        return loader;
    }

    /**
      * Gets the string object on the specified key from the
      * resource bundle associated with this loader.
      *
      * @param      key the key identifying the string
      *
      * @return     the string associated with the specified key
      */
    public synchronized String get(String key) {
        String englishString = null;
        if (installing) {
            // bail out when installing.
            return "";
        }
        try {
            // A strings cache file written by NdStringsCache is consulted first, for the strings bundle it holds.
            if ((packageName != null) && bundleName.equals(packageName.replace('.', '/')+"/strings")) {
                java.util.Properties cached = NdStringsCache.getPackageStringsCache(packageName);
                if (cached != null) {
                    englishString = cached.getProperty(key);
                }
            }
            if ((englishString == null) && (bundleCache != null)) {
                // With caching, the bundle for the thread's locale is tried first, falling back to
                // the non-localized bundle.
                PropertyResourceBundle currentBundle = getLocalizedBundle();
                if (currentBundle != null) {
                    try {
                        englishString = currentBundle.getString(key);
                    }
                    catch (MissingResourceException e) {
                        
                        // fall back to english so that the
                        // engineers at customer sites
                        // can still modify the English 
                        // properties file.
                        if (NdThreadLocalLocale.getThreadLocalLocale().equals(Locale.US)) {
                            // if we were not grabbing English anyway,
                            // no need for the extra steps, throw the 
                            // exception.
                            throw e;
                        }
                        else if (bundle==null) {
                            // The fallback bundle is loaded once and kept in the field. This
                            // method is synchronized because of that lazy write.
                            bundle = loadBundle(false);
                        }
                    }
                }
            }
            if ((englishString == null) && (bundle!=null)) {
                englishString = bundle.getString(key);
            }
            if (stringTransformer != null) {
                englishString = stringTransformer.transformString(this, key, englishString);
            }
            if (englishString == null) {
                throw new MissingResourceException("Cannot find " +
                                                   "resource for bundle " +
                                                   bundleName,
                                                   getClass().getName(), key);
            }
            // Each pass replaces the first complete {%name%}. An unterminated {% stops the loop
            // and is left as is. A replacement value that itself contains {%...%} is expanded
            // again.
            while (englishString.indexOf(placeholderStart) >= 0) {
                int start = englishString.indexOf(placeholderStart);
                int end = englishString.indexOf(placeholderEnd,start+placeholderStart.length());
                if (end == -1) break;
                if (brandingProperties == null) {
                    brandingProperties = new NdOEMBrandingProperties();
                }
                String propertyName=englishString.substring(start+placeholderStart.length(),end);
                String property;
                // DYNLOAD is removed rather than looked up. Example: "x{%DYNLOAD%}y" becomes "xy".
                if (dynamicLoadMarker.equals(propertyName)) {
                    // it's a dynamic load properties file.
                    property = "";
                }
                else {
                    property = brandingProperties.getProperty(propertyName);
                }
                // Example: "Run {%ProductName%}" with ProductName=Blaze gives "Run Blaze". A
                // missing property yields whatever getProperty returns, concatenated as text.
                englishString = englishString.substring(0,start)+property+englishString.substring(end+placeholderEnd.length());
            }
        }
        catch (NdStringsResourceFileNotFoundException e) {
            if (reportErrors) {
                String message = "Unable to load resource containing the string \"" +
                    key+"\". ";
                System.err.print(message);
                System.err.println(e.getMessage());
            }
            if (throwOnFileNotFound) {
                throw e; // just rethrow it...the message will contain all needed information.
            }
            else {
                // return the key instead of throwing
                return key;
            }
        }
        catch (MissingResourceException mre) {
            String error = "Missing the string \"" +key
                +"\" in the file \""+bundleName+propertiesExtension+"\"" ;
            if (reportErrors) {
                System.err.println(error);
            }
            if (throwOnMissing) {
                throw new NdWrappedMissingResourceException(error,
                                                            mre.getClassName(),
                                                            mre.getKey(),
                                                            mre);
            }
            else {
                // return the key instead of throwing
                englishString = key;
            }
        }
        return englishString;
    }

    /**
     * Uses the locale of the calling thread, so each locale gets its own cache entry. A bundle
     * that fails to load is not cached and is retried on the next call.
     */
    private PropertyResourceBundle getLocalizedBundle() {
        PropertyResourceBundle currentBundle = null;
        Locale locale = NdThreadLocalLocale.getThreadLocalLocale();
        currentBundle = (PropertyResourceBundle) bundleCache.get(locale);
        if (currentBundle == null) {
            currentBundle = loadBundle(true);
            if (currentBundle != null) {
                bundleCache.put(locale, currentBundle);
            }
        }
        return currentBundle;
    }


    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     args an array of objects to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object[] args) {
        if (installing) {
            // bail out when installing.
            return "";
        }
        // While installing, "" is returned without formatting the arguments.
        return NdMessageFormat.format(get(key), args);
    }

    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     arg a single object to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object arg) {
        return format(key, new Object[] {arg});
    }


    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     arg1 an object to insert into the formatted string
      *
      * @param     arg2 a second object to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object arg1, Object arg2) {
        return format(key, new Object[] {arg1, arg2});
    }


    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     arg1 an object to insert into the formatted string
      *
      * @param     arg2 a second object to insert into the formatted string
      *
      * @param     arg3 a third object to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object arg1, Object arg2, Object arg3) {
        return format(key, new Object[] {arg1, arg2, arg3});
    }

    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     arg1 an object to insert into the formatted string
      *
      * @param     arg2 a second object to insert into the formatted string
      *
      * @param     arg3 a third object to insert into the formatted string
      *
      * @param     arg4 a fourth object to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object arg1, Object arg2, Object arg3, 
                         Object arg4) {
        return format(key, new Object[] {arg1, arg2, arg3, arg4});
    }
    
    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     arg1 an object to insert into the formatted string
      *
      * @param     arg2 a second object to insert into the formatted string
      *
      * @param     arg3 a third object to insert into the formatted string
      *
      * @param     arg4 a fourth object to insert into the formatted string
      *
      * @param     arg5 a fifth object to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object arg1, Object arg2, Object arg3, 
                         Object arg4, Object arg5)
    {
        return format(key, new Object[] {arg1, arg2, arg3, arg4, arg5});
    }
        
    /**
      * Formats the specified key.
      *
      * @param     key
      *
      * @param     arg1 an object to insert into the formatted string
      *
      * @param     arg2 a second object to insert into the formatted string
      *
      * @param     arg3 a third object to insert into the formatted string
      *
      * @param     arg4 a fourth object to insert into the formatted string
      *
      * @param     arg5 a fifth object to insert into the formatted string
      *
      * @param     arg6 a sixth object to insert into the formatted string
      *
      * @return    a formatted string
      */
    public String format(String key, Object arg1, Object arg2, Object arg3, 
                         Object arg4, Object arg5, Object arg6)
    {
        return format(key, new Object[] {arg1, arg2, arg3, arg4, arg5, arg6});
    }
    

}
