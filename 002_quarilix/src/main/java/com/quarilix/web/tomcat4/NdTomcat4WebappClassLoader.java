/*
 * Extends Catalina's web application class loader, using the system class loader as its parent and
 * adding a jar filter. loadClass first returns classes that are already loaded, checks package
 * access under any security manager, and then searches either the parent first or the web
 * application's own repositories first, depending on the inherited delegate flag. addRepository
 * and addJar append to the parent's parallel arrays by copying each into an array one entry
 * longer. addJar records a jar's path and modification time, but keeps the jar for loading only if
 * it does not bundle a listed class, here javax.servlet.Servlet, that the parent can already load.
 */
package com.quarilix.web.tomcat4;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.catalina.loader.Extension;
import org.apache.catalina.loader.WebappClassLoader;
import org.apache.naming.resources.ResourceAttributes;

public class NdTomcat4WebappClassLoader extends WebappClassLoader
{
    /**
     * Classes that a web application jar must not bundle when the parent can already load them;
     * isJarAcceptable checks each one.
     */
    private static final String requiredClassNames[] = {
        "javax.servlet.Servlet"
    };

    /**
     * Captured once at construction; loadClass checks package access only if a security manager
     * was installed at that time.
     */
    private SecurityManager securityManager;
    private ClassLoader parentLoader;
    /**
     * Used in place of parentLoader whenever parentLoader is null.
     */
    private ClassLoader fallbackLoader;

    public NdTomcat4WebappClassLoader(DirContext resources)
    {
        // The system class loader is passed as the parent, and the same loader is kept in
        // parentLoader and fallbackLoader.
        super(java.lang.ClassLoader.getSystemClassLoader(), resources);
        securityManager = null;
        parentLoader = null;
        fallbackLoader = null;
        parentLoader = getSystemClassLoader();
        fallbackLoader = getSystemClassLoader();
        securityManager = System.getSecurityManager();
    }

    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        Object clazz = null;
        // Loading is refused until the loader has been started, and the refusal is reported as
        // ClassNotFoundException.
        if(!started)
            throw new ClassNotFoundException(name);
        // Classes already defined by this loader, and then those the JVM already records for it,
        // are returned before any search.
        clazz = findLoadedClass0(name);
        if(clazz != null)
        {
            if(resolve)
                resolveClass(((Class) (clazz)));
            return ((Class) (clazz));
        }
        clazz = findLoadedClass(name);
        if(clazz != null)
        {
            if(resolve)
                resolveClass(((Class) (clazz)));
            return ((Class) (clazz));
        }
        // The security manager can veto the package, which is the name up to the last dot; a class
        // in the default package skips the check. A denial is printed and turned into
        // ClassNotFoundException.
        if(securityManager != null)
        {
            int i = name.lastIndexOf('.');
            if(i >= 0)
                try
                {
                    securityManager.checkPackageAccess(name.substring(0, i));
                }
                catch(SecurityException se)
                {
                    String error = (new StringBuffer()).append("Security Violation, attempt to use restricted class: ").append(name).toString();
                    System.out.println(error);
                    se.printStackTrace();
                    throw new ClassNotFoundException(error);
                }
        }
        // With delegate on, the parent is asked before the repositories; its
        // ClassNotFoundException is swallowed so the search continues.
        if(delegate)
        {
            ClassLoader loader = parentLoader;
            if(loader == null)
                loader = fallbackLoader;
            try
            {
                clazz = loader.loadClass(name);
                if(clazz != null)
                {
                    if(resolve)
                        resolveClass(((Class) (clazz)));
                    return ((Class) (clazz));
                }
            }
            catch(ClassNotFoundException e) { }
        }
        try
        {
            // Searches this loader's own repositories and jars.
            clazz = findClass(name);
            if(clazz != null)
            {
                if(resolve)
                    resolveClass(((Class) (clazz)));
                return ((Class) (clazz));
            }
        }
        catch(ClassNotFoundException classnotfoundexception) { }
        // With delegate off, the parent is asked only after the local search fails, so a class
        // present in both places is loaded from the web application.
        if(!delegate)
        {
            ClassLoader loader = parentLoader;
            if(loader == null)
                loader = fallbackLoader;
            try
            {
                clazz = loader.loadClass(name);
                if(clazz != null)
                {
                    if(resolve)
                        resolveClass(((Class) (clazz)));
                    return ((Class) (clazz));
                }
            }
            catch(ClassNotFoundException classnotfoundexception1) { }
        }
        // Reached only when the caches, the local search and the parent have all missed.
        throw new ClassNotFoundException(name);
    }

    /**
     * Appends a repository name and its directory to the repositories and files arrays, keeping
     * their indexes aligned; a null name is ignored. Synchronized so that concurrent additions do
     * not overwrite each other's copies.
     */
    synchronized void addRepository(String repository, File file)
    {
        if(repository == null)
            return;
        String tempRepositories[] = new String[repositories.length + 1];
        for(int i = 0; i < repositories.length; i++)
            tempRepositories[i] = repositories[i];
        tempRepositories[repositories.length] = repository;
        repositories = tempRepositories;
        File tempFiles[] = new File[files.length + 1];
        for(int i = 0; i < files.length; i++)
            tempFiles[i] = files[i];
        tempFiles[files.length] = file;
        files = tempFiles;
    }

    synchronized void addJar(String jar, JarFile jarFile, File file)
        throws IOException
    {
        // A null argument of any kind means nothing at all is recorded.
        if(jar == null)
            return;
        if(jarFile == null)
            return;
        if(file == null)
            return;
        // For a jar under jarPath, its name relative to that path is also recorded, e.g. jarPath
        // /WEB-INF/lib and jar /WEB-INF/lib/a.jar give a.jar once leading slashes are stripped.
        if(jarPath != null && jar.startsWith(jarPath))
        {
            String jarName = jar.substring(jarPath.length());
            while(jarName.startsWith("/"))
                jarName = jarName.substring(1);
            String tempJarNames[] = new String[jarNames.length + 1];
            for(int i = 0; i < jarNames.length; i++)
                tempJarNames[i] = jarNames[i];
            tempJarNames[jarNames.length] = jarName;
            jarNames = tempJarNames;
        }
        // Path and modification time are appended together so that paths and lastModifiedDates
        // stay index-aligned; if the attributes cannot be read, neither is recorded.
        try
        {
            ResourceAttributes resourceAttributes = (ResourceAttributes)resources.getAttributes(jar);
            long lastModified = resourceAttributes.getLastModified();
            String tempPaths[] = new String[paths.length + 1];
            for(int i = 0; i < paths.length; i++)
                tempPaths[i] = paths[i];
            tempPaths[paths.length] = jar;
            paths = tempPaths;
            long tempLastModifiedDates[] = new long[lastModifiedDates.length + 1];
            for(int i = 0; i < lastModifiedDates.length; i++)
                tempLastModifiedDates[i] = lastModifiedDates[i];
            tempLastModifiedDates[lastModifiedDates.length] = lastModified;
            lastModifiedDates = tempLastModifiedDates;
        }
        catch(NamingException namingexception) { }
        // The filter runs only after the path and time have been recorded, so a rejected jar still
        // appears in paths.
        if(!isJarAcceptable(file))
            return;
        // jarFiles and jarRealFiles grow together, so index i refers to the same jar in both
        // arrays.
        JarFile tempJarFiles[] = new JarFile[jarFiles.length + 1];
        for(int i = 0; i < jarFiles.length; i++)
            tempJarFiles[i] = jarFiles[i];
        tempJarFiles[jarFiles.length] = jarFile;
        jarFiles = tempJarFiles;
        File tempJarRealFiles[] = new File[jarRealFiles.length + 1];
        for(int i = 0; i < jarRealFiles.length; i++)
            tempJarRealFiles[i] = jarRealFiles[i];
        tempJarRealFiles[jarRealFiles.length] = file;
        jarRealFiles = tempJarRealFiles;
        // Extensions that the manifest declares as available or required are added to the loader's
        // available and required sets.
        Manifest manifest = jarFile.getManifest();
        if(manifest != null)
        {
            Iterator extensions = Extension.getAvailable(manifest).iterator();
            do
            {
                if(!extensions.hasNext())
                    break;
                available.add(extensions.next());
            } while(true);
            extensions = Extension.getRequired(manifest).iterator();
            do
            {
                if(!extensions.hasNext())
                    break;
                required.add(extensions.next());
            } while(true);
        }
    }

    /** Rejects a jar that contains one of the required classes already loadable from the parent. */
    private boolean isJarAcceptable(File file) throws IOException
    {
        if(requiredClassNames == null)
            return true;
        boolean result = true;
        // The jar is opened separately from the caller's JarFile and closed before returning.
        JarFile jf = new JarFile(file);
        for(int i = 0; i < requiredClassNames.length; i++)
        {
            Object clazz = null;
            try
            {
                // Any Throwable while loading, including linkage errors, counts as the class being
                // absent, so the jar is not rejected for that class.
                if(parentLoader != null)
                    clazz = parentLoader.loadClass(requiredClassNames[i]);
                else
                    clazz = Class.forName(requiredClassNames[i]);
            }
            catch(Throwable t)
            {
                clazz = null;
            }
            if(clazz == null)
                continue;
            // A class name maps to an entry path, e.g. javax.servlet.Servlet becomes
            // javax/servlet/Servlet.class.
            if(jf.getJarEntry((new StringBuffer()).append(requiredClassNames[i].replace('.', '/')).append(".class").toString()) != null)
            {
                result = false;
                break;
            }
        }

        jf.close();
        return result;
    }
}
