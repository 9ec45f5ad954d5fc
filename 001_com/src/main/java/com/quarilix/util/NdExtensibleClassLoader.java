package com.quarilix.util;

import com.quarilix.objects.base.StaleAwareDictionary;
import com.quarilix.objects.base.WeakReferenceFactory;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * classpath based class loader enabling dynamic extension of the
 * class path.
 */

public class NdExtensibleClassLoader extends ClassLoader implements NdExtensibleClassLoadingInfo {
    
    /**
     * Parent/base loader
     */
    private ClassLoader parentLoader;

    /**
     * When false, the parent loader is consulted before the classpath
     * entries; when true, only after them.
     */
    private boolean parentLast;

    /**
     * Actual path, usually absolute path
     * or relative to the current directory
     */
    private String [] classpathEntries;
    
    /**
     * Used for avoiding duplicates: we keep name
     * to avoid creating separate hash.
     */
    private Hashtable classpathEntrySet;
    
    /**
     * Failed entries: Each key is a string, each value is either the entry
     * itself (entry does not exist) or the IOException raised when opening it.
     * Also, entries don't get added when they've existed previously.
     */
    private final Hashtable failedClasspathEntries;

    /**
     * The {@link JarClassSource} for each classpath entry that is a JAR file,
     * mapping the classpath entry to the {@link JarClassSource} that reads
     * all the necessary data from the JAR file identified by the entry.
     * 
     * @see #loadClass
     */
    private final StaleAwareDictionary jarLoaderCache;

    static {

        // The final field is assigned here, above its declaration; a static initializer may assign
        // a blank final by its simple name before the declaration.
        final NdSystemProperties.JavaVersion javaVer = NdSystemProperties.getJavaVersionType();
        fallbackResourceLookup = (javaVer != NdSystemProperties.JAVA_VERSION_10) &&  (javaVer != NdSystemProperties.JAVA_VERSION_11);
    
    }
    /**
     * True unless running on Java 10 or 11; when false, {@link #getResource}
     * falls back to {@link #findResource} if the default lookup finds nothing.
     */
    private static final boolean fallbackResourceLookup;

    
    public static final String CLASS_EXTENSION = ".class";
    public static final String JAR_PROTOCOL = "jar";
    public static final String FILE_PROTOCOL = "file";

    // Constructor & access methods
    // ----------------------------

    /**
     * Defaults mode: parent last ==false
     */
    public NdExtensibleClassLoader(ClassLoader loader) {
        
        // The one-argument form uses parentLast == false, which means the parent is asked before
        // the classpath entries.
        this(loader, false);
		NdBaseObject.advAssert(!NdDotNETLib.isDotNETSupportEnabled());

    }

    public NdExtensibleClassLoader(ClassLoader loader, boolean parentLast) {

		// With no loader given, the loader of this object's runtime class becomes the parent.
		parentLoader = (loader != null) ? loader : getClass().getClassLoader();
        classpathEntries = new String[] {};
        classpathEntrySet = new Hashtable();
        failedClasspathEntries = new Hashtable();
        StaleAwareDictionary cache = WeakReferenceFactory.getInstance().computeAggregate(
            (11), 0.75F);
        this.jarLoaderCache = cache;
        this.parentLast = parentLast;
    
    }

    /**
     * Replace all the (OS) environment values in a given string with
     * the actual environment values
     *
     * Note that the original string is never altered, a new string
     * instance is always constructed.
     */
    public static String replacePropertyReferences(String path) throws IOException {

        return NdSystemProperties.replaceAllEnv(path);
    }

    // Normalization
    private static String normalizePath(String path) {
        
        // Both separator kinds map to the platform separator, so "lib/a.jar" and "lib\\a.jar"
        // become the same entry and duplicate checks compare one form.
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public synchronized void addClasspathEntries(String [] classpathEntries) throws IOException {

        String [] curEntries = this.classpathEntries;
        Vector newEntryVector = new Vector();

        // We only add entries that have yet to be added;
        // Create list of those

        for (int i = 0; i < classpathEntries.length; ++i) {

            String curEntry = classpathEntries[i];
            try {
                // If expansion throws, normalization is skipped too and the raw entry is stored
                // unchanged.
                curEntry = NdSystemProperties.replaceAllEnv(curEntry);
                curEntry = normalizePath( curEntry );
            } catch (IOException ioe) {
                // keep the entry as given
            }

            // The set is updated inside the loop, so a name repeated within one call is also added
            // only once.
            if (classpathEntrySet.get(curEntry) == null) {
                newEntryVector.addElement( curEntry );
                classpathEntrySet.put( curEntry, curEntry );
            }
        }

        // Increase list, if newly added
        if (newEntryVector.size() > 0) {
            // Copy-on-write: new entries go after existing ones in the given order, so earlier
            // entries win during lookup, and readers holding the old array are unaffected.
            String [] newEntries = new String[ curEntries.length + newEntryVector.size() ];
            System.arraycopy(curEntries, 0, newEntries, 0, curEntries.length);
            for (int i = 0; i < newEntryVector.size(); ++i) {
                newEntries[ curEntries.length + i ] = (String) newEntryVector.elementAt(i);
            }
            this.classpathEntries = newEntries;
        }

    }

    /**
     * The stored array itself is returned; it is never written after being installed, so later
     * additions do not change what a caller already holds.
     */
    public synchronized String [] getClasspathEntries() {

        return classpathEntries;

    }

    public synchronized void resetClasspathEntries() {
        
        this.classpathEntries = new String[] {};
        this.classpathEntrySet = new Hashtable();
        // Failure records are cleared here, so entries that failed before are reported again if
        // they fail after being re-added.
        this.failedClasspathEntries.clear();
        // Every access to the JAR cache holds the cache's own lock as well.
        synchronized (jarLoaderCache) {
            this.jarLoaderCache.clear();
        }
    
    }

    /**
     * A classpath entry can be 1) a directory or 2) a file (assumed to be JAR file).
     * 
     * @param entry  the name of the entry
     * @param file the {@link File} (not {@code null}) for the entry
     * @return  {@code true} means that the entry is for a directory (i.e. 1), and
     * {@code false} means that the entry is for a file (i.e. 2)
     * 
     * @see #classpathEntries
     * @see File#isDirectory
     * @see File#separator
     */
    private static boolean isDirectoryEntry(String entry, File file) {
        
        // An entry ending in a separator counts as a directory even if it names a file, e.g.
        // "lib/" on Unix.
        return entry.endsWith(File.separator) || file.isDirectory();
    
    }

    private ClassNotFoundException buildClassNotFoundException(
            ClassNotFoundException rootException, String classname) {
        
        ClassNotFoundException ret;
        // Hashtable methods lock the table itself, so holding its monitor keeps new failures out
        // while the keys are enumerated.
        synchronized( failedClasspathEntries ){
            if( failedClasspathEntries.size() > 0 ){
                StringBuffer exBuffer;       
                // Without a root exception the message starts with the class name; with one, the
                // root exception carries it.
                if( rootException == null ){
                    exBuffer = new StringBuffer( classname );
                    exBuffer.append("\n");
                    exBuffer.append( NdStrings.getString("ClasspathEntriesNotResolved") );                    
                } else {
                    exBuffer = new StringBuffer( NdStrings.getString("ClasspathEntriesNotResolved") );                    
                }
                Enumeration entries = failedClasspathEntries.keys();
                while( entries.hasMoreElements() ){
                    String entry = (String)entries.nextElement();
                    Object failValue = failedClasspathEntries.get( entry );
                    Exception failException;
                    // A stored exception means opening the entry failed; a stored string means the
                    // entry did not exist.
                    if( failValue instanceof Exception ){
                        failException = (Exception)failValue;
                    } else {
                        failException = null;
                    }       
                    if( failException != null ){
                        exBuffer = exBuffer.append("\n").append( 
                            NdStrings.format2(
                                "ClasspathEntryIOException", 
                                entry, 
                                NdWrappedExceptionSupport.toString( failException ) 
                            )
                        );
                    } else {
                        exBuffer = exBuffer.append("\n").append( 
                            NdStrings.format1("ClasspathEntryDoesNotExist", entry ) 
                        );
                    }
                }
                String exText = exBuffer.toString();
                if( rootException != null ){
                    ret = new NdWrappedClassNotFoundException(
                        exText, rootException
                    );  
                } else {
                    ret = new ClassNotFoundException( exText );
                }
            } else {
                // With nothing recorded, the parent's exception is passed on unchanged rather than
                // wrapped.
                if( rootException != null ){
                    ret = rootException;       
                } else {
                    ret = new ClassNotFoundException( classname );
                }
            }        
        }

        return ret;
    
    }
    
    /**
     * Attempt to resolve a class by name from this class loader.
     * 
     * <p>
     * The resolution process is as follows:
     * <ol>
     * <li>where already resolved, return that
     * <li>where not yet resolved and parentLast is <i>not</i> set, seek
     * to resolve by reference to the parent
     * <li>otherwise attempt to resolve according to each of the classpath entries in turn
     *  <ol>
     *  <li>in the case of a non-existent classpath entry, record that it is non-existent
     *  <li>in the case of a directory classpath entry, resolution is based on the classpath entry slash the name of the class
     *  <li>otherwise, using a cache of JAR loaders (keyed by the classpath entry) so that we do not have 
     *      to open the JAR more than once, use the JAR file named by the classpath entry to attempt to find and 
     *      load the class data
     *  </ol>
     * <li>if the class has still not been resolved from this class loader and parentLast is set, 
     *  then seek to resolve by reference to the parent
     * </ol> 
     * 
     * @param requestedResource  the name of the requested class
     */
    @Override
    public synchronized Class loadClass(
        String requestedResource, boolean loaderRequestedResolve) 
    throws ClassNotFoundException {

        /*
         * If the class is by this point in time already loaded, don't bother
         * resolving again.
         */
        Class existingClass = findLoadedClass(requestedResource);
        if (existingClass != null) {
            if (loaderRequestedResolve) {
                resolveClass(existingClass);
            }
            return existingClass;
        }

        // This try covers only the parent lookup; classpath failures are handled per entry below.
        try {

            /*
             * Unless parentLast is set, the parent of this class loader is
             * consulted before the entries under it. If the parent does not
             * have the class, the failure is discarded silently and the
             * entries under this class loader are tried.
             */
            if (!parentLast) {

                /*
                 * parentLast is false, so ask the parent first, just as is standard practice.
                 */
                Class parentClass = parentLoader.loadClass(requestedResource);
                if (loaderRequestedResolve) {
                    resolveClass(parentClass);
                }
                return parentClass;
            }
        }
        catch (ClassNotFoundException cnfe) {
            
            /*
             * the parent does not have it, so ignore the exception and keep
             * going, seeing if we can find the class under this class loader.
             */          
        }

        byte [] buf = null;
        File classpathEntryFile = null;

        /*
         * look through all the classpath entries until we get class
         * information.
         */
        for (int j = 0; (buf == null) && (j < classpathEntries.length); ++j) {

            /*
             * get the classpath entry
             */
            File curFile = new File(classpathEntries[j]);
            // The loop stops on the first hit, so after it this is the entry that supplied the
            // bytes; it is used only then.
            classpathEntryFile = curFile;
            
            // Missing entries stay in the list and are checked again on every load; only the first
            // miss is recorded.
            if (!curFile.exists()) {
                /*
                 * a classpath entry that does not exist -- record it that way
                 * (but only once for a given classpath entry)
                 */
                if (!failedClasspathEntries.containsKey(classpathEntries[j])) {
                    failedClasspathEntries.put(classpathEntries[j], classpathEntries[j]);
                }              
            } else if (isDirectoryEntry(classpathEntries[j], curFile)) {
                /*
                 * this classpath entry is a directory, so look for the requested resource within that directory
                 */
                try {
                    // Any failure reading from a directory is swallowed and not recorded, so the
                    // next entry is tried.
                    DirectoryClassSource loader = new DirectoryClassSource(classpathEntries[j]);
                    buf = loader.readClassBytes(requestedResource);
                } catch (Exception e) {
                    // ignore and try the next entry
                }

            } else {
                // Assume this is JAR; try finding it...

                try {
                    /*
                     * JAR loaders are cached per classpath entry, so each
                     * JAR file is opened only once.
                     */
                    JarClassSource useLoader;
                    synchronized (jarLoaderCache) {
                        // Lookup and creation happen under one lock so that two threads cannot
                        // open the same JAR twice.
                        useLoader = (JarClassSource) jarLoaderCache.get(classpathEntries[j]);
                        if (useLoader == null) {
                            try {
                                useLoader = new JarClassSource(classpathEntries[j]);
                            } catch (IOException ioe) {
                                // A JAR that fails to open is recorded but not cached, so it is
                                // opened again on the next load; the throw skips the put below.
                                if (!failedClasspathEntries.containsKey(classpathEntries[j])) {
                                    failedClasspathEntries.put(classpathEntries[j], ioe);
                                }
                                throw ioe;
                            }
                            /*
                             * Save JAR level caching info
                             */
                            jarLoaderCache.put(classpathEntries[j], useLoader);
                        }
                    }
                    // Reading happens outside the cache lock; a JAR that lacks the class returns
                    // null and the loop moves on.
                    buf = useLoader.readClassBytes(requestedResource);

                } catch (Exception e) {

                    // ignore and try the next entry
                }
            }
        }
        if (buf == null) {

            // Ok, can not find this class under this (dynamic) class loader
            // Try parent, unless parent got tried first
            // Or else throw fit

            try {
                // When parentLast is false the parent has already failed above, so control falls
                // through to the not-found error.
                if (parentLast) {
                    Class parentClass = parentLoader.loadClass(requestedResource);
                    if (loaderRequestedResolve) {
                        resolveClass(parentClass);
                    }
                    return parentClass;
                }
            } catch (ClassNotFoundException cnfe) {
                // The parent's failure becomes the root of the reported exception.
                throw buildClassNotFoundException(cnfe, requestedResource);
            }
            // not found anywhere
            throw buildClassNotFoundException(null, requestedResource);
        }

        /*
         * this class loader is about to present the byte array representing
         * an extensible class to define class; subclasses may override
         * defineExtensibleClass to process the byte array first
         */
        Class ret = defineExtensibleClass(requestedResource, buf, classpathEntryFile);
        // An override may return null; that is turned into a ClassFormatError.
        if (ret == null) {
            throw new ClassFormatError(requestedResource);
        }
        if (loaderRequestedResolve) {
            resolveClass(ret);
        }
        return ret;

    }
    
    protected Class defineExtensibleClass(String requestedResource, byte[] buf, File classpathEntryFile) throws NdWrappedClassNotFoundException {
        
        return defineClass(requestedResource, buf, 0, buf.length);
    
    }

    /**
     * First try the default lookup, and only then our own stuff
     */
    @Override
    public URL getResource(String resourceName) {

        URL ret = super.getResource(resourceName);
        
        // super.getResource consults the system loader and then findResource; only when the flag
        // is false (Java 10 or 11) is findResource called again here after that yields nothing.
        if ((ret == null) && !fallbackResourceLookup) {
            ret = findResource(resourceName);
        }
        return ret;

    }

    /**
     * Look in the parent and in the classpath entries, in the order
     * given by parentLast
     */
    @Override
    protected URL findResource(String resourceName) {

        URL ret = null;

        // A non-null result from the parent skips the classpath entries entirely.
        if (!parentLast) { // look in the parent first, unless parentLast is set
            ret = parentLoader.getResource(resourceName);
        }

        if (ret == null) {

            /*
             * look through all the classpath entries until we find the resource.
             */
            for (int j = 0; j < classpathEntries.length; ++j) {

                try {
                    /*
                     * if the current classpath entry exists, try to find
                     * the requested resource within it
                     */
                    File curFile = new File(classpathEntries[j]);

                    // Unlike class loading, missing entries are skipped silently and not recorded.
                    if (!curFile.exists()) {
                        continue;
                    }

                    if (isDirectoryEntry(classpathEntries[j], curFile)) {
                        /*
                         * look for a file by the requested resource name
                         * within the directory specified by the current
                         * classpath entry
                         */
                        curFile = new File(classpathEntries[j] + File.separator + resourceName);
                        if (curFile.exists()) {
                            /*
                             * if we found it, make a URL for it and return
                             */
                            return new URL(FILE_PROTOCOL, null, curFile.getAbsolutePath());
                        }
                    } else {
                        String absolutePath = new File(classpathEntries[j]).getAbsolutePath();
                        if (!absolutePath.startsWith("/")) {
                            absolutePath = "/" + absolutePath;
                        }
                        URL url = new URL(JAR_PROTOCOL, null,
                                "file://" + absolutePath + "!/" + resourceName);
                        // opening a stream checks that the resource is in the JAR
                        if (url != null && url.openStream() != null) {
                            return url;
                        }
                    }
                } catch (MalformedURLException murle) {
                    // Continuing to look for the resource doesn't make
                    // sense if this exception arises. This is basically a 
                    // programming error if it does come up.
                    throw new NdWrappedRuntimeException(murle);
                } catch (IOException eofe) {
                    
                    // the resource is not in this JAR; try the next entry
                }
            }
            // We couldn't find the resource under this dynamic classloader
            // Try parent; but only if this didn't get consulted earlier
            if (parentLast && (ret == null)) {
                // Reached only when every classpath entry missed.
                ret = parentLoader.getResource(resourceName);
            }
        }
        return ret;

    }

    /**
     * Chain one {@link Enumeration} after another.
     */
    private static final class ChainedEnumeration implements Enumeration {

        /**
         * The first {@link Enumeration} on the chain
         */
        private final Enumeration first;
        
        /**
         * The second {@link Enumeration} on the chain
         */
        private final Enumeration second;

        /**
         * {@code true} means the first {@link Enumeration} on the chain is now
         * exhausted (through the knowledge we gained via {@link #nextElement}),
         * which means that we should use the second {@link Enumeration} for each
         * request for a next element (until it is exhausted, anyway)
         */
        private boolean firstExhausted;

        /**
         * Package private constructor, hence safe to omit element validity checks
         * 
         * @param first the first {@link Enumeration} on the chain
         * @param second the second {@link Enumeration} on the chain
         */
        ChainedEnumeration (Enumeration first, Enumeration second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Return true if there are any more elements in the chain
         */
        @Override
        public boolean hasMoreElements() {

            // True while either side has elements, so an empty first enumeration is passed over.
            return this.first.hasMoreElements() || 
                this.second.hasMoreElements();
        
        }

        /**
         * Return the next element from the chain
         */
        @Override
        public Object nextElement() {

            Object ret;
            if (firstExhausted) {
                ret = this.second.nextElement();
            } else {
                try {
                    // The first enumeration signals exhaustion only by throwing
                    // NoSuchElementException; from then on only the second is used, and its own
                    // exception propagates at the end.
                    ret = this.first.nextElement();
                } catch (NoSuchElementException nsee) {
                    // we ignore the exception, since we will just keep going
                    this.firstExhausted = true;
                    ret = this.second.nextElement();
                }
            }
            return ret;
        
        }
        
    }

    /**
     * chain resources from the parent and from the classpath entries, in
     * the order given by parentLast (there might be quite a few
     * duplicates, too!).
     */
    @Override
    protected Enumeration findResources(String resourceName) throws IOException {

        // All matching entries are collected up front, not just the first one.
        NdArrayList localResourceList = new NdArrayList();

        for (int j = 0; j < classpathEntries.length; ++j) {
            try {
                File curFile = new File(classpathEntries[j]);
                if (!curFile.exists()) {
                    continue;
                }

                if (isDirectoryEntry(classpathEntries[j], curFile)) {
                    curFile = new File(classpathEntries[j] + File.separator + resourceName);
                    if (curFile.exists()) {
                        localResourceList.addElement( new URL(FILE_PROTOCOL, null, curFile.getAbsolutePath()) );
                    }
                } else {
                    /**
                     * jar URL of the form 'jar:file://' [absolute path] '!/' resource
                     */
                    String absolutePath = curFile.getAbsolutePath();
                    if (!absolutePath.startsWith("/")) {
                        absolutePath = "/" + absolutePath;
                    }
                    URL url = new URL(JAR_PROTOCOL, null, 
                            "file://" + absolutePath + "!/" + resourceName);
                    /**
                     * to actually check that we can access the resource, we must call openStream
                     * on it.  Even if the resource isn't in there, the above line won't throw
                     * an exception!
                     */
                    if(url != null && url.openStream() != null){
                        localResourceList.addElement(url);
                    }
                }
            } catch (MalformedURLException murle) {
                // Rethrown so the IOException catch below does not swallow it.
                throw murle;
            } catch (IOException ioe) {
                // Oops, something went wrong... Couldn't find the resource here
                // in the classpath entry. See if there are others that can be
                // used. Do nothing with this one

            }
        }

        // resources from the parent loader
        Enumeration parentResources;

        try { 
            parentResources = Java2Support.getClassLoaderUtil().getResources(parentLoader, resourceName);
        } catch( NdJava2SupportException jse ){
            // The support layer's checked exception is wrapped to fit this method's IOException
            // signature.
            throw new NdWrappedIOException( jse );
        }

        ChainedEnumeration ret;
        // Same order rule as findResource: parentLast false puts the parent's resources first.
        if (!parentLast) {
            ret = new ChainedEnumeration( parentResources, localResourceList.elements() );
        } else {
            ret = new ChainedEnumeration( localResourceList.elements(), parentResources );
        }

        return ret;

    }

    private static String classNameToPath(String className) {

        // "a.b.C" becomes "a", separator, "b", separator, "C.class" using the platform separator.
        return className.replace('.', File.separatorChar) + CLASS_EXTENSION;
    
    }
    
    /**
     * Return list of URLs for ALL the entries
     * (that is, includes the parent loader's URLs as well)
     */
    @Override
    public URL [] getURLs() {

        final URL[] retUrls = new URL[classpathEntries.length];
        for (int i = 0; i < classpathEntries.length; i++) {
            try {
                // Entries become absolute file URLs, so a relative "lib" resolves against the
                // current directory.
                retUrls[i] = new URL(FILE_PROTOCOL, null, (new File(classpathEntries[i])).getAbsolutePath());                
            } catch (MalformedURLException e) {
                // Wrapped unchecked because getURLs declares no checked exception.
                throw new NdWrappedRuntimeException(e);
            }
        }
        
        URL[] parentUrls = ClassLoaderUrls.getLoaderUrls(parentLoader);
        
        final URL [][] sourceUrls = new URL[2][];
        // The order of the two arrays follows the same parentLast rule as class loading.
        if (parentLast) {
            sourceUrls[0] = retUrls;
            sourceUrls[1] = parentUrls;
        } else {
            sourceUrls[0] = parentUrls;
            sourceUrls[1] = retUrls;
        }
        
        return ClassLoaderUrls.mergeUrls(sourceUrls);
    
    }

    /**
     * A wrapper for a class source that is a JAR file.
     * 
     * <p>
     * Instances are cached per classpath entry, so that each JAR file
     * is opened only once.
     * 
     * @see #loadClass
     */
    private static final class JarClassSource {

        /**
         * Loader reading the entries of the JAR file.
         * 
         * @see #readClassBytes
         */
        private final NdJarLoader jarLoader;

        /**
         * @param jarName the JAR file, expected to be a path name
         * 
         * @throws IOException if the JAR cannot be read for some reason
         */
        JarClassSource (String jarName) throws IOException {
            this.jarLoader = new NdJarLoader(jarName);
        }
        
        /**
         * Read the contents of class data for a given name.  This routine
         * looks in the current JAR and reads it for the contents.
         * 
         * @param requestedResource the name of the requested resource (a class name)
         * 
         * @return {@code null} if the requested resource is not to be found in (the current JAR of) this class source;
         * otherwise, the class data represented by the requested resource, in the form of a byte array
         * 
         * @throws IOException if there is a problem reading the JAR
         */
        protected byte[] readClassBytes(String requestedResource) throws IOException {

            final String resourceNamePath = classNameToPath(requestedResource);
            try {
                // FileNotFoundException means the JAR lacks the entry and yields null; other
                // IOExceptions propagate to the caller.
                return jarLoader.getEntryBytes(resourceNamePath);
            } catch (FileNotFoundException fnfe) {
                return null;
            }
        
        }
    
    }

    /**
     * A wrapper for a class source that is a directory.
     * 
     * @see #loadClass
     */
    private static final class DirectoryClassSource {

        /**
         * Minimum initial buffer size used when reading a class file.
         * 
         * @see #readClassBytes
         */
        private static final int MIN_BUFFER_SIZE = 1024;

        private final String directory;
        
        DirectoryClassSource (String directory) {
            this.directory = directory;
        }
        
        /**
         * Read the contents of class data for a given name.  This routine
         * looks in the current directory file for the contents.
         * 
         * @param requestedResource the name of the requested resource (a class name)
         * 
         * @return {@code null} if the requested resource is not to be found in (the current directory of) this class source;
         * otherwise, the class data represented by the requested resource, in the form of a byte array
         * 
         * @throws IOException if there is a problem reading the directory
         */
        protected byte [] readClassBytes( String requestedResource ) throws IOException {

            final String resourceNamePath = classNameToPath(requestedResource);
            final File file = new File(directory, resourceNamePath);
            
            FileInputStream is;
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException fnfe) {
                // A missing class file yields null, not an exception, so the next entry can be
                // tried.
                return null;
            }
            try {
                // available() is only a hint and may be 0, so the buffer starts at no less than
                // 1024 bytes.
                int bufferSize = is.available();
                if (bufferSize < MIN_BUFFER_SIZE) {
                    bufferSize = MIN_BUFFER_SIZE;
                }

                return NdIOUtil.readAllBytes(is, bufferSize);
            } finally {
                // The stream is closed even when reading fails.
                is.close();
            }            
        }
    }

}
