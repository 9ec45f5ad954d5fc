/*
 * Implements NdClassLoaderUtil by delegating each operation to the standard Class, Thread and
 * ClassLoader APIs. It adds only fallbacks: a null context loader yields the supplied fallback
 * loader, and a loader that is not a URLClassLoader reports an empty URL array rather than null.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdClassLoaderUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

public class NdJava2ClassLoaderUtil implements NdClassLoaderUtil {
    public Class classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public Class classForName(String name, boolean withInitializer,
            ClassLoader loader) throws ClassNotFoundException {
        if(loader != null) {
            return Class.forName(name, withInitializer, loader);
        } else {
            // With a null loader, withInitializer is ignored: the one-argument Class.forName
            // resolves the name through the loader that defined this utility class, and always
            // initializes the class.
            return classForName(name);
        }
    }

    public ClassLoader getContextClassLoader(Thread thread,
            ClassLoader fallback) {
        ClassLoader loader = thread.getContextClassLoader();
        return loader != null ? loader : fallback;
    }

    public void setContextClassLoader(Thread thread, ClassLoader loader) {
        thread.setContextClassLoader(loader);
    }

    public URL[] getURLs(ClassLoader loader) {
        if (loader instanceof URLClassLoader) {
            return ((URLClassLoader) loader).getURLs();
        }
        return new URL[0];
    }

    public Enumeration getResources(ClassLoader loader, String name) throws IOException {
        return loader.getResources(name);
    }

    public ClassLoader getParentLoader(ClassLoader loader) {
        return loader.getParent();
    }

    public ClassLoader getSystemClassLoader() {
        return ClassLoader.getSystemClassLoader();
    }
}
