package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdClassLoaderUtil;

public class NdJava2ClassLoaderUtil implements NdClassLoaderUtil {
    public Class classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public Class classForName(String name, boolean withInitializer,
            ClassLoader loader) throws ClassNotFoundException {
        if(loader != null) {
            return Class.forName(name, withInitializer, loader);
        } else {
            return classForName(name);
        }
    }

    public ClassLoader getContextClassLoader(Thread thread,
            ClassLoader fallback) {
        return thread.getContextClassLoader();
    }
}
