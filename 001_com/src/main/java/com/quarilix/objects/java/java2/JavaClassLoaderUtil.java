package com.quarilix.objects.java.java2;

import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.util.NdWrappedClassNotFoundException;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

public final class JavaClassLoaderUtil implements NdClassLoaderUtil {

	/**
	 * Get the class object for the specified class name.
	 * @param className the FQN of the class to be loaded.
	 * @exception ClassNotFoundException if loader cannot find the class.
	 */
	public Class classForName(String className) throws ClassNotFoundException {
		return java.lang.Class.forName(className);
	}
	
	/**
	 * Get the class object for the specified class name, using the specified class loader context.
	 * @param className the FQN of the class to be loaded.
	 * @param initialize if true, class is initialized.
	 * @param loader ClassLoader to contextualize the current load attempt.
	 * @exception ClassNotFoundException if loader cannot find the class.
	 */
	public Class classForName(String className, boolean initialize, ClassLoader loader) throws ClassNotFoundException { 
		try {
			Class clazz;
			// A null loader means the one-argument Class.forName, which ignores the initialize
			// flag and uses this class's own loader.
			if (loader != null) {
				clazz = java.lang.Class.forName(className, initialize, loader);
			} else {
				clazz = classForName(className);
			}
			return clazz;
		} catch (ClassCircularityError e) {
			throw new NdWrappedClassNotFoundException(className, e);
		}
	}

	@Override
	public ClassLoader getContextClassLoader(Thread requestor, ClassLoader loader) {
		// The loader argument is returned when the thread has no context loader.
		ClassLoader contextLoader = requestor.getContextClassLoader();
		return (contextLoader != null) ? contextLoader : loader;
	}

	@Override
	public void setContextClassLoader(Thread requestor, ClassLoader newLoader) {
		requestor.setContextClassLoader(newLoader);
	}

	/**
	 * Returns the loader's URLs if it is a URLClassLoader, otherwise an empty array.
	 */
	@Override
	public URL[] getURLs(ClassLoader currentLoader) {
		URL[] urls;
        if (currentLoader instanceof URLClassLoader) { 
            urls = ((URLClassLoader) currentLoader).getURLs();
        } else {
        	// Non-URL loaders yield a shared zero-length array, never null.
        	urls = EMPTY_URLS;
        }
        return urls;
	}

	@Override
	public Enumeration getResources(ClassLoader contextLoader, String resourceName) throws IOException {
		// contextLoader must not be null here.
		return contextLoader.getResources(resourceName);
	}

	@Override
	public ClassLoader getParentLoader(ClassLoader currentLoader) {
		return currentLoader.getParent();
	}

	@Override
	public ClassLoader getSystemClassLoader() {
		return ClassLoader.getSystemClassLoader();
	}

    private static final URL[] EMPTY_URLS = new URL[0];
	
}
