package com.quarilix.objects.java2;

import com.quarilix.objects.dotnet.AssemblyLoadingContext;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.util.ClassIntrospector;
import com.quarilix.util.ClassLoaderUrls;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdExtensibleClassLoadingInfo;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdWrappedClassNotFoundException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * NdDefaultClassLoadingContext implements the NdClassLoadingContext interface and provides support
 * for dynamic runtime class loading support for the .NET Framework and JVM.
 */
public class NdDefaultClassLoadingContext implements NdClassLoadingContext, NdExtensibleClassLoadingInfo {

	private ClassLoader 		loader;
	private ClassLoader 		contextLoader;
    
    /**
     * Initialize the loader dependent variables for this context.
     * @param loader reference to the ClassLoader associated with this context.
     */
    private void initLoaders(Thread thread, ClassLoader loader) {
        this.loader = loader;
        try {
        	contextLoader = Java2Support.getClassLoaderUtil().getContextClassLoader(thread, loader);
        } catch (NdJava2SupportException e) {
        	// Support-layer failures are rethrown unchecked, because constructors and lookups here
        	// declare no such exception.
        	throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Load and initialize a class using the specified classloader. A null classloader is passed
     * on to the class loader utility, which then falls back to Class.forName(String).
     */
    private static Class loadClass(String className, ClassLoader loader) throws ClassNotFoundException {
        try {
        	return Java2Support.getClassLoaderUtil().classForName(className, true, loader);
        } catch (NdJava2SupportException e) {
        	throw new NdWrappedRuntimeException(e);
        }
    }
    
    /**
     * Perform a dynamic runtime class load for the specified class or type name OPTIONAL.
     * The class loading context is retrieved from the specified object. If the specified
     * object implements the NdClassLoadingContextProvider interface, then its context is used to dynamically 
     * load the specified class. 
     * @param object a reference to a NdClassLoadingContextProvider OPTIONAL.
     * @param className OPTIONAL name of class to be loaded into runtime.
     * @exception ClassNotFoundException if extended class loading failed to find requested class.
     */
    public static Class classForName(Object object, String className) throws ClassNotFoundException {
    	NdClassLoadingContext context = null;
    	// Objects that do not provide a context fall through with a null context, which selects
    	// the plain Class.forName path.
    	if (object instanceof NdClassLoadingContextProvider) {
    		context = ((NdClassLoadingContextProvider)object).getClassLoadingContext();
    	}
    	return classForName(context, className);
    }

    /**
     * Perform a dynamic runtime class load for the specified class name OPTIONAL.
     * If a valid class loading context is specified, it is used to load the specified class.
     * @param loadingContext must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param className OPTIONAL name of class to be loaded into runtime.
     * @exception ClassNotFoundException if extended class loading failed to find requested class.
     */
    public static Class classForName(NdClassLoadingContext loadingContext, String className) throws ClassNotFoundException {
    	Class clazz;
    	if (loadingContext != null) {
    		clazz = loadingContext.classForName(className);
    	} else {
    		clazz = loadClass(className, null);
    	}
    	return clazz;
    }

    /**
     * Return a class instance for the specified type reference. If the NdDotNETLib is not enabled,
     * the typeName field of the reference is used to provide a classForName(String) call.
     * @param context must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param typeReference must be a valid type reference object REQUIRED.
     * @exception ClassNotFoundException if the specified class cannot be found/loaded.
     */
    public static Class classForTypeReference(NdClassLoadingContext context, NdDotNETTypeReference typeReference) throws ClassNotFoundException {
    	String className;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
        	// With .NET support on, a reference carrying assembly information needs an
        	// assembly-capable context; the assembly is loaded before the class name is resolved
        	// against it.
        	if (typeReference.assemblyInfo != null) {
        		if (context instanceof AssemblyLoadingContext) {
					try {
						((AssemblyLoadingContext)context).
								loadAssembly(typeReference.assemblyInfo, typeReference.dependentAssemblyInfos);
						// The class name is looked up from the type name and the assembly's full
						// name, not taken from typeName directly.
						className = NdDotNETTypeReference.getResourcePropertyValue(typeReference.typeName, typeReference.assemblyInfo.getFullName());
					} catch (NdAssemblyLoadException e) {
						// Assembly load failures are reported as class-not-found so callers see a
						// single exception type.
						throw new NdWrappedClassNotFoundException(e);
					}
        		} else {
        			String assemblyFullName = NdDotNETTypeReference.getResourcePropertyValue(typeReference.typeName, typeReference.assemblyInfo.getFullName());
        			// An assembly-qualified reference cannot be resolved without an
        			// assembly-capable context, so this fails instead of guessing a name.
        			throw new ClassNotFoundException(NdStrings.formatOne("ErrorTypeRefWithAssemblyRequiresDotNETExtensibleClassLoadingContext", assemblyFullName));
        		}
        	} else {
        		className = typeReference.typeName;
        	}
        } else {
        	className = typeReference.typeName;
        }
        return classForName(context, className);
    }
    
    /**
     * Parse the specified type reference and return a class instance for it.
     * @param context must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param typeReference string form of the type reference REQUIRED.
     * @param initializeProducts if true then the products for the referenced type name are initialized first.
     * @exception ClassNotFoundException if the specified class cannot be found/loaded.
     */
    public static Class classForTypeReference(NdClassLoadingContext context, String typeReference, boolean initializeProducts) throws ClassNotFoundException {
		NdDotNETTypeReference dotNetType = NdDotNETTypeReference.parse(typeReference);
		// Products are initialized before resolution, which may make the type loadable.
		if (initializeProducts) {
			NdProductInfo.initializeProductsForClass(dotNetType.typeName);
		}
    	return classForTypeReference(context, dotNetType);
    }
    
    /**
     * Get the Class object for the specified type.
     * @param context must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param type must be the class or object reference to be resolved REQUIRED.
     */
    public static Class getClassFromType(NdClassLoadingContext context, Object type) {
    	Class clazz;
        if (context instanceof ClassIntrospector) {
        	clazz = ((ClassIntrospector)context).getObjectClass(type);
        } else {
        	// Without an introspecting context the argument must already be a Class, or a
        	// ClassCastException follows.
        	clazz = ((Class)type);
        }
        return clazz;
    }
    
	/**
     * Get the Class instance for the specified object. Without an introspecting context the
     * java.lang.Object.getClass() method is used.
     * @param context must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param object must be the object instance to be introspected REQUIRED.
	 */
	public static Class getClassForObject(NdClassLoadingContext context, Object object) {
		Class clazz;
        if (context instanceof ClassIntrospector) {
        	clazz = ((ClassIntrospector)context).getElementClass(object);
        } else {
        	// object must not be null here.
        	clazz = object.getClass();
        }
        return clazz;
	}
	
	/**
     * Get the Class instance for base component type of the specified object. Without an introspecting context the 
     * java.lang.Object.getClass().getComponentType() method is used.
     * @param context must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param object must be the object instance to be introspected REQUIRED.
	 */
	public static Class getComponentTypeForObject(NdClassLoadingContext context, Object object) {
		Class clazz;
        if (context instanceof ClassIntrospector) {
        	clazz = ((ClassIntrospector)context).getRootClass(object);
        } else {
        	// Returns null when the object is not an array.
        	clazz = object.getClass().getComponentType();
        }
        return clazz;
	}

	/**
     * Get the Class instance for the component type of the specified class. Without an introspecting context the 
     * java.lang.Class.getComponentType() method is used.
     * @param context must be a valid reference to a NdClassLoadingContext OPTIONAL.
     * @param type must be the class to be introspected REQUIRED.
	 */
	public static Class getComponentTypeForClass(NdClassLoadingContext context, Class type) {
		Class result;
		if (context instanceof ClassIntrospector) {
        	result = ((ClassIntrospector)context).getBaseClass(type);
        } else {
        	// Returns null when type is not an array class.
        	result = type.getComponentType();
        }
        return result;
	}
	
	/**
     * Create a class loading context whose default loader is the class loader that loaded this object's
     * class and whose context loader is the one of the current thread. 
     */
    public NdDefaultClassLoadingContext() {
        initLoaders(Thread.currentThread(), getClass().getClassLoader());
    }

    /**
     * Create a class loading context with specified thread and loader object. The 
     * new context is initialized with the specified loader being default loader for 
     * this context object and the context loader associated with the specified thread
     * as the context loader for this instance.
     * @param thread specifies the thread that hosts the context class loader.
     * @param loader specifies the default loader for the context object.
     */
    public NdDefaultClassLoadingContext(Thread thread, ClassLoader loader) {
        initLoaders(thread, loader);
    }
    
    /**
     * Create a class loading context for the specified loader. The context loader 
     * is assigned as the same loader for this class loading context. 
     * @param loader identifies the loader this context is built upon.
     */
    public NdDefaultClassLoadingContext(ClassLoader loader) {
        this.loader = loader;
        // Both fields point to the same loader, so lookups try a single loader and hashCode counts
        // it once.
        contextLoader = this.loader;
    }
    
    /**
     * Return class object for the specified class name. The default loader is tried first,
     * then the context class loader if it differs.
     * @param name specifies the class object to be retrieved.
     * @exception ClassNotFoundException if no loader of this context resolves the class name. 
     */
    public Class classForName(String name) throws ClassNotFoundException {
    	Class clazz;
    	// When both loaders are the same object, a failed lookup is not retried against it.
    	if (contextLoader == loader) {
    		clazz = loadClass(name, loader);
    	} else {
    		try {
    			clazz = loadClass(name, loader);
    		} catch (ClassNotFoundException e) {
    			// The context loader is a fallback only; a class visible to the default loader
    			// always wins, even if the context loader also defines it.
    			clazz = loadClass(name, contextLoader);
    		}
    	}
        return clazz;
    }

    /**
     * Return the URL for the specified resource in the current context. The default loader
     * is searched first, then the context loader.
     * @param name FQN of the URL resource.
     * @return URL for resource iff the resource can be found by any of the class loaders in this context.
     */
    public URL getResource(String name) {
    	URL result = null;
        // A null default loader skips straight to the context loader; both branches below do the
        // same lookup.
        if (loader != null) {
        	if (contextLoader == loader) {
        		result = loader.getResource(name);
        	} else {
        		result = loader.getResource(name);
        	}
        }
        if (result == null) {
            if (contextLoader != null) {
            	result = contextLoader.getResource(name);
            }
        }
        return result;
    }

    /**
     * Open a stream to the specified resource in the current context.
     * @param name FQN of the resource.
     * @return stream for the resource, or null if it cannot be found or opened.
     */
    public InputStream getResourceAsStream(String name) {
    	InputStream istream;
    	URL resource = this.getResource(name);
    	if (resource != null) {
    		try {
				istream = resource.openStream();
			} catch (IOException e) {
				// An unreadable resource is reported the same way as a missing one, by returning
				// null.
				istream = null;
			}
    	} else {
    		istream = null;
    	}
    	return istream;
    }
    
    /**
     * A context is represented by a class loader mapping.
     * @return hash code computed from the loaders of this context.
     */
    @Override
    public int hashCode() {
    	int result = 0;
    	if (loader != null) {
    		result += loader.hashCode();
    	}
    	// A shared loader is added only once, matching equals, which compares both fields;
    	// identical loaders in two contexts give equal hashes.
    	if (contextLoader != loader) {
    		if (contextLoader != null) {
    			result += contextLoader.hashCode();
    		}
    	}
    	return result;
    }
    
    /**
     * Test two contexts for equality. Equality is TRUE iff the specified context has the same loader and
     * context loader assignments as the current context.
     * @param obj specifies the context to test for equality.
     * @return TRUE if the contexts are equivalent, FALSE if not.
     */
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
		if (obj instanceof NdDefaultClassLoadingContext) {
			NdDefaultClassLoadingContext ctx = (NdDefaultClassLoadingContext)obj;
			result = NdBaseObject.areEqual(ctx.loader, loader);
			if (result) {
				result = NdBaseObject.areEqual(ctx.contextLoader, contextLoader);
			}
		}
		return result;
    }

    /**
     * Return a localized description of this object with its loader and context loader.
     */
	public String toString() {
		return NdStrings.formatThree("DefaultClassLoadingContextDesc", super.toString(), 
									String.valueOf(loader), String.valueOf(contextLoader));
	}
    
	/**
	 * If supported, get the array of URLs for the currently assigned load contexts.
	 */
	public URL[] getURLs() {
		URL[] urls;
		// Identical loaders are queried once; otherwise both URL lists are merged, default loader
		// first, with a null loader left out.
		if (contextLoader == loader) {
			urls = ClassLoaderUrls.getLoaderUrls(loader);
		} else if (contextLoader != null && loader != null) {
			URL[] loaderUrls = ClassLoaderUrls.getLoaderUrls(loader);
			URL[] contextUrls = ClassLoaderUrls.getLoaderUrls(contextLoader);
			URL[][] combined = new URL[][] {loaderUrls, contextUrls};
			urls = ClassLoaderUrls.mergeUrls(combined);
		} else if (loader != null) {
			urls = ClassLoaderUrls.getLoaderUrls(loader);
		} else {
			// Reached when loader is null, whether or not contextLoader is null too.
			urls = ClassLoaderUrls.getLoaderUrls(contextLoader);
		}
		return urls;
	}
	
}
