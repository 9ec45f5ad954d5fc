package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedAction;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdDisposable;
import com.quarilix.util.NdExtensibleClassLoadingInfo;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.ClassLoaderUrls;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;

/**
 * A class loader for loading runtime generated classes.
 */
public class NdGeneratedClassLoader
    extends ClassLoader
    implements NdDisposable, NdGeneratedClassProvider, NdExtensibleClassLoadingInfo
{
    /**
     * Gets generated class loader class. Returns specific class for dynamic
     * generation of code depending on platform and other
     * conditions.
     * 
     * @return generated class loader class
     */
    static Class getGeneratedClassLoaderClass()
    {
        // The first matching case wins: .NET support takes precedence over the vendor type, and
        // the vendor type takes precedence over Java 2 support. A missing implementation class is
        // rethrown unchecked rather than falling back to this class.
        Class implClass;
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            try
            {
                implClass = Class.forName("com.quarilix.objects.dotnet.netonly.NdDotNETGeneratedClassLoader");
            }
            catch (ClassNotFoundException e)
            {
                throw new NdWrappedRuntimeException(e);
            }
        }
        else
        {
            // vendor type 1 selects the Microsoft specific loader
            if (NdSystemProperties.getJavaVendorType() == NdSystemProperties.JAVA_VENDOR_MS)
            {
                try
                {
                    implClass = Class.forName("com.quarilix.codegen.ms.NdMSGeneratedClassLoader");
                }
                catch (ClassNotFoundException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
            }
            else
            {
                if (Java2Support.isEnabled())
                {
                    try
                    {
                        implClass = Class.forName("com.quarilix.objects.java.java2.NdJava2GeneratedClassLoader");
                    }
                    catch (ClassNotFoundException e)
                    {
                        throw new NdWrappedRuntimeException(e);
                    }
                }
                else
                {
                    implClass = NdGeneratedClassLoader.class;
                }
            }
        }
        return implClass;
    }
    
    /**
     * Creates NdGeneratedClassLoader instance for loading runtime generated
     * classes.
     * @param loader a parent class loader.
     * @param permissionContext security context class.
     * @param resolutionContext classes resolution context.
     * @return NdGeneratedClassLoader instance for loading runtime generated
     * classes.
     */
    public static NdGeneratedClassLoader create(ClassLoader loader, Class permissionContext, NdHashMap resolutionContext)
    {
        // The implementation class must declare a public constructor that matches the chosen
        // arity. With a null resolution context, the two-argument form is used; otherwise the
        // three-argument form is used. A missing constructor surfaces as a wrapped runtime
        // exception.
        final Class implClass = getGeneratedClassLoaderClass();
        Constructor constructor;
        try
        {
            if (resolutionContext == null)
            {
                constructor = implClass.getConstructor(new Class[] {ClassLoader.class, Class.class});
            }
            else
            {
                constructor = implClass.getConstructor(new Class[] {ClassLoader.class, Class.class, NdHashMap.class});
            }
        }
        catch (NoSuchMethodException e)
        {
            throw new NdWrappedRuntimeException(e);
        }

        // The anonymous action below can only capture final locals, so the parameters are copied
        // here.
        final NdHashMap resolutionContext1 = resolutionContext; // final version of the same variable
        final ClassLoader loader1 = loader;
        final Class permissionContext1 = permissionContext;
        final Constructor constructor1 = constructor;

        // The reflective construction runs inside a privileged action, so the class loader is
        // created under this code's permissions rather than the caller's. Every checked reflection
        // failure is rethrown unchecked.
        return (NdGeneratedClassLoader)NdAccessController.doPrivileged(new NdPrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    Object o;
                    if (resolutionContext1 == null)
                    {
                        o = constructor1.newInstance(new Object[] { loader1, permissionContext1 });
                    }
                    else
                    {
                        o = constructor1.newInstance(new Object[] { loader1, permissionContext1, resolutionContext1 });
                    }
                    return o;
                }
                catch (InvocationTargetException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
                catch (InstantiationException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
                catch (IllegalAccessException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
            }
        });
    }
    
    /**
     * Creates NdGeneratedClassLoader instance for loading runtime generated
     * classes.
     * @param loader a parent class loader.
     * @param permissionContext security context class.
     * @return NdGeneratedClassLoader instance for loading runtime generated
     * classes.
     */
    
    public static NdGeneratedClassLoader create(ClassLoader loader, Class permissionContext)
    {
        return create(loader, permissionContext, null);
    }
    
    /**
     * Creates NdGeneratedClassLoader instance for loading runtime generated
     * classes. The default class is used as a permission context.
     * 
     * @param loader a parent class loader.
     * @return NdGeneratedClassLoader instance for loading runtime generated
     * classes.
     */
    public static NdGeneratedClassLoader create(ClassLoader loader)
    {
        return create(loader, NdGeneratedClassLoader.class);
    }
    
    /**
     * Creates NdGeneratedClassLoader instance through the no-argument
     * constructor of the generated class loader class.
     * 
     * @return NdGeneratedClassLoader instance.
     */
    public static NdGeneratedClassLoader createDefault ()
    {
        // This requires a public no-argument constructor on the selected implementation class. For
        // this class, that constructor passes a null parent and a null permission context.
        return (NdGeneratedClassLoader)NdAccessController.doPrivileged(
            new NdPrivilegedAction ()
            {
                public Object run ()
                {
                    try
                    {
                        return getGeneratedClassLoaderClass().newInstance();
                    }
                    catch (InstantiationException e)
                    {
                        throw new NdWrappedRuntimeException(e);
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new NdWrappedRuntimeException(e);
                    }
                }
            }
        );
    }
    
    /**
     * Creates new instance of the class loader.
     * @param parentLoader the parent class loader.
     * @param permissionContext security context class.
     * @param classBytes classes buffers.
     */
    public NdGeneratedClassLoader(ClassLoader parentLoader,
                    Class permissionContext,
                    NdHashMap classBytes)
    {
        // The no-argument super call makes the inherited parent the system class loader.
        // Delegation to parentLoader is done by hand in loadClass, not through the inherited
        // parent.
        super();
        this.parentLoader = parentLoader;
        this.assembliesByName = new NdHashMap();
        this.assemblies = new NdArrayList();
        loadedClasses = new NdHashMap();
        // A caller-supplied map is kept by reference and never copied. Bytes added later through
        // addClassBytes are therefore visible to whoever passed the map in.
        if (classBytes != null)
        {
            this.classBytes = classBytes;
        }
        else
        {
            this.classBytes = new NdHashMap();
        }
    }
    
    /**
     * Creates new instance of the class loader.
     * 
     * @param loader the parent class loader.
     * @param permissionContext security context class.
     */
    public NdGeneratedClassLoader(ClassLoader loader, Class permissionContext)
    {
        this(loader, permissionContext, new NdHashMap());
    }
    
    /**
     * Creates new instance of the class loader.
     */
    public NdGeneratedClassLoader()
    {
        this(null, null);
    }
    
    /**
     * Gets assembly loaded with specified name.
     * @param name an assembly name (full).
     * @return an assembly loaded with specified name.
     */
    protected final NdAssembly getAssembly(String name)
    {
        return (NdAssembly)assembliesByName.get(name);
    }
    
    /**
     * Gets array of assemblies loaded.
     * @return array of assemblies loaded.
     */
    public final NdAssembly[] getAssemblies()
    {
        NdAssembly[] result = new NdAssembly[assemblies.size()];
        assemblies.copyInto(result);
        return result;
    }

    /**
     * Adds assembly to load classes from.
     * @param assembly an assembly.
     */
    public void addAssembly(NdAssembly assembly)
    {
        // Full assembly names must be unique. A duplicate is rejected before either collection is
        // touched, so the list and the map stay in step.
        if (assembliesByName.containsKey(assembly.getFullName()))
            throw new IllegalArgumentException(
                NdStrings.formatWithObject("ErrorAssemblyAlreadyAdded",
                assembly.getFullName()));
        assemblies.addElement(assembly);
        assembliesByName.put(assembly.getFullName(), assembly);
    }

    /**
     * Adds compiled class binary data.
     * @param className full class name.
     * @param bytes compiled class binary data.
     */
    public void addClassBytes(String className, byte[] bytes)
    {
        // A class name already known, whether defined or only pending as bytes, is rejected. One
        // name can never map to two byte arrays.
        if (isClassDefined(className))
        {
            throw new IllegalArgumentException(
                NdStrings.formatWithObject("ClassAlreadyDefined", className));
        }
        classBytes.put(className, bytes);
    }

    /**
     * Adds compiled class.
     * @param compiledClass compiled class.
     */
    public void addClass(NdCompiledClass compiledClass)
    {
        addClassBytes(compiledClass.getFullClassName(), compiledClass.getClassBytes());
    }

    /**
     * Checks if class is defined within loader.
     * @param className full name of the class.
     * @return true if is class defined within loader.
     */
    public boolean isClassDefined(String className)
    {
        // A class counts as defined if it has already been loaded or if its bytes are waiting to
        // be defined lazily by loadClass.
        boolean containsKey = loadedClasses.containsKey(className);
        if (!containsKey)
        {
            containsKey = classBytes.containsKey(className);
        }
        return containsKey;
    }

    /**
     * Gets list of generated classes.
     * @return list of generated classes.
     */
    public NdCompiledClass[] getGeneratedClasses()
    {
        // The array is sized from the map before the keys are walked. A map changed during the
        // walk could leave slots empty or overflow the array.
        NdCompiledClass[] compiledClasses = new NdCompiledClass[classBytes.size()];
        Enumeration keys = classBytes.keys();
        int i = 0;
        String name;
        while (keys.hasMoreElements())
        {
            name = (String)keys.nextElement();
            compiledClasses[i++] = new NdCompiledClass(name, (byte[])classBytes.get(name));
        }
        return compiledClasses;
    }

    /**
     * Defines class from class bytes data.
     * @param b class bytes data.
     * @return loaded class.
     * @throws ClassFormatError if class cannot be defined.
     */
    public Class defineClass3(byte[] b)
        throws ClassFormatError
    {
        return defineAndRegister(null, b, 0, b.length);
    }

    /**
     * Defines class with specified name from class bytes data.
     * @param name full name of the class.
     * @param b class bytes data.
     * @return loaded class.
     * @throws ClassFormatError if class cannot be defined.
     */
    public Class defineClass2(String name, byte[] b)
        throws ClassFormatError
    {
        return defineAndRegister(name, b, 0, b.length);
    }

    /**
     * Performs defining of the class, called from defineAndRegister.
     * @param name full name of the class.
     * @param b class bytes data.
     * @param off start offset (zero usually).
     * @param len defined buffer length.
     * @return loaded class.
     */
    protected Class doDefineClass(String name, byte[] b, int off, int len)
    {
        Class clazz;
        if (name != null)
        {
            clazz = defineClass(name, b, off, len);
        }
        else
        {
            // A null name lets the class name be taken from the class bytes themselves.
            clazz = defineClass(b, off, len);
        }
        return clazz;
    }

    /**
     * Calls resolveClass.
     * @param clazz class to resolve.
     */
    protected void resolve(Class clazz) {
        resolveClass(clazz);
    }

    /**
     * Defines class with specified name from class bytes data.
     * @param name full name of the class.
     * @param b class bytes data.
     * @return loaded class.
     * @throws ClassFormatError if class cannot be defined.
     */
    public Class defineAndRegister(String name, byte[] b, int off, int len)
        throws ClassFormatError
    {
        Class clazz = doDefineClass(name, b, off, len);
        // Loaded classes are keyed with '$' replaced by '.', so a nested class "a.B$C" is stored
        // as "a.B.C". This key differs from the binary name that loadClass looks up.
        String cn = clazz.getName().replace('$', '.');
        // The duplicate check runs after defineClass. A rejected class has therefore already been
        // defined in this loader, even though it is not recorded here.
        if (loadedClasses.containsKey(cn))
        {
            throw new IllegalArgumentException(
                NdStrings.formatWithObject("ClassAlreadyDefined", clazz.getName()));
        }
        // The class is registered before it is resolved. If verification then fails, the entry
        // remains in loadedClasses, and the VerifyError is wrapped with the class name.
        loadedClasses.put(cn, clazz);
        try
        {
        	resolve(clazz);
        }
        catch(VerifyError e)
        {
        	throw new NdWrappedError(
        			NdStrings.formatWithObject("ErrorVerifyingGeneratedClass", clazz.getName()), e);
        }
        return clazz;
    }

    /**
     * Retrieves loaded class.
     * @param name full name of the class.
     * @return loaded class.
     */
    public Class getLoadedClass(String name)
    {
        return (Class)loadedClasses.get(name);
    }

    /**
     * Attempts to load class with specified name.
     * @param name full name of the class.
     * @param resolve whether class must be resolved.
     * @return loaded class.
     * @throws ClassNotFoundException if class with specified name is not found.
     */
    public Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        // Lookup order: classes already loaded here, then generated bytes or assemblies, then
        // parentLoader, then the system loader. The resolve flag is not consulted.
        Class clazz = (Class)loadedClasses.get(name);
        if (clazz == null)
        {
            // Outside .NET mode, pending bytes are defined on first request. The class is then
            // stored under the requested name in addition to the key that defineAndRegister
            // stores.
            if (!NdDotNETLib.isDotNETSupportEnabled())
            {
                byte[] bytes = (byte[])classBytes.get(name);
                if (bytes != null)
                {
                    clazz = defineClass3(bytes);
                    loadedClasses.put(name, clazz);
                }
            }
            else
            {
                if (assemblies.size() > 0)
                {
                    NdClassLoadingContext classLoadingContext;
                    if (parentLoader != null)
                    {
                        // Only reached when .NET support is enabled and assemblies are present.
                        // The parent loader must then implement NdClassLoadingContextProvider, or
                        // the cast fails.
                        classLoadingContext = ((NdClassLoadingContextProvider)parentLoader).getClassLoadingContext();
                    }
                    else
                    {
                        classLoadingContext = null;
                    }
                    int i = 0;
                    // Assemblies are tried in the order they were added. The first one that yields
                    // the class wins, and a ClassNotFoundException from any one only moves on to
                    // the next.
                    while (i < assemblies.size())
                    {
                        try
                        {
                            clazz = ((NdAssembly)assemblies.elementAt(i)).
                                loadClass(name, classLoadingContext);
                            loadedClasses.put(name, clazz);
                            break;
                        }
                        catch (ClassNotFoundException e)
                        {
                        }
                        i++;
                    }
                }
            }
            if (clazz == null)
            {
                // A ClassNotFoundException from the parent is swallowed so that the system loader
                // is tried as a last resort. If that also fails, its exception propagates to the
                // caller.
                if (parentLoader != null)
                {
                    try
                    {
                        clazz = parentLoader.loadClass(name);
                    }
                    catch (ClassNotFoundException e1)
                    {
                    }
                    if (clazz == null)
                    {
                        clazz = findSystemClass(name);
                    }
                }
                else
                {
                    clazz = findSystemClass(name);
                }
            }
        }
        return clazz;
    }

    /**
     * Retrieves parent class loader.
     * @return parent class loader or null.
     */
    public ClassLoader getParentClassLoader()
    {
        return parentLoader;
    }

    /**
     * Enables or disables caching of loaded classes (not used).
     * @param enabled if true caching is enabled, otherwise disabled.
     */
    public void setCacheEnabled(boolean enabled)
    {
    }
    
    /**
     * Disposes of the loader.
     */
    public void dispose()
    {
        // After this call, every method that touches these fields throws NullPointerException. The
        // loader cannot be reused.
        parentLoader = null;
        loadedClasses = null;
        classBytes = null;
        assembliesByName = null;
        assemblies = null;
    }
    
    /*
     * (non-Javadoc)
     * @see com.quarilix.util.NdExtensibleClassLoadingInfo#getURLs()
     */
    public URL[] getURLs()
    {
        return ClassLoaderUrls.getLoaderUrls(parentLoader);
    }

    /**
     * Parent class loader.
     */
    private ClassLoader parentLoader;
    
    /**
     * Loaded, defined classes.
     */
    private NdHashMap loadedClasses;
    
    /**
     * Buffers containing bytes of generated classes.
     */
    private NdHashMap classBytes;

    /**
     * Assemblies to load classes from, by full name.
     */
    private NdHashMap assembliesByName;

    /**
     * List of assemblies added.
     */
    private NdArrayList assemblies;
}
