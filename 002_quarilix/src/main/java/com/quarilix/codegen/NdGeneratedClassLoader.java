/*
 * Class loader for generated code. It stores raw class bytes by name and defines a class from them
 * the first time that name is loaded, or defines classes directly from bytes it is given. Defined
 * classes are cached by name. A lookup falls back to the parent loader and then the system loader.
 * When .NET support is enabled, lookups search the added assemblies instead of the stored bytes.
 * The static createLoader methods pick a platform-specific loader class for the running
 * environment and build it by reflection inside the access controller's doPrivileged. dispose
 * nulls every table, so any later method that uses them throws NullPointerException.
 */
package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdAccessController;
import com.quarilix.objects.java.NdPrivilegedAction;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Lib;
import com.quarilix.util.ClassLoaderUrls;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdDisposable;
import com.quarilix.util.NdExtensibleClassLoadingInfo;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;

public class NdGeneratedClassLoader extends ClassLoader implements
    NdDisposable, NdGeneratedClassProvider, NdExtensibleClassLoadingInfo {

    /**
     * Checks in order: .NET support enabled, then Java vendor type 1, then Java 2 support, and
     * otherwise uses this class itself. Any named class that cannot be found is rethrown as a
     * wrapped runtime exception.
     */
    private static Class getLoaderClass() {
        Class loaderClass;
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            try {
                loaderClass = Class.forName("com.quarilix.objects.dotnet.netonly." +
                    "NdDotNETGeneratedClassLoader");
            } catch (ClassNotFoundException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else if (NdSystemProperties.getJavaVendorType() == 1) {
            try {
                loaderClass = Class.forName("com.quarilix.codegen.ms.NdMSGeneratedClas" +
                    "sLoader");
            } catch (ClassNotFoundException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            if (Java2Lib.isJava2Enabled()) {
                try {
                    loaderClass = Class.forName("com.quarilix.objects.java.java2.NdJava2Gen" +
                        "eratedClassLoader");
                } catch (ClassNotFoundException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            } else {
                // The Class object is looked up once and kept in a static field for later calls.
                loaderClass = (generatedClassLoaderClass == null) ? (generatedClassLoaderClass =
                    classForName("com.quarilix.codegen.NdGeneratedClassLoader")) : generatedClassLoaderClass;
            }
        }
        return loaderClass;
    }

    /**
     * Finds the constructor that matches whether a resolution context was given: (ClassLoader,
     * Class) when it is null, or (ClassLoader, Class, NdHashMap) otherwise. The new loader uses
     * the given map directly as its byte store, so bytes added through the loader land in the
     * caller's map.
     */
    public static NdGeneratedClassLoader createLoader(ClassLoader parentClassLoader,
                                                      Class permissionContext, final NdHashMap resolutionContext) {
        NdAccessController controller = null;
        try {
            // If no access controller can be obtained, the failure is rethrown as a wrapped
            // runtime exception before any reflection is done.
            controller = Java2Lib.getAccessController();
        } catch (NdJava2SupportException e1) {
            throw new NdWrappedRuntimeException(e1);
        }
        Class loaderClass = getLoaderClass();
        final Constructor constructor;
        try {
            if (resolutionContext == null) {
                constructor = loaderClass.getConstructor(
                    new Class[]{
                        ((classLoaderClass == null) ? (classLoaderClass = classForName(
                            "java.lang.ClassLoader")) : classLoaderClass),
                        ((classClass == null) ? (classClass = classForName("java.lang.Class"))
                            : classClass)
                    });
            } else {
                constructor = loaderClass.getConstructor(
                    new Class[]{
                        ((classLoaderClass == null) ? (classLoaderClass = classForName(
                            "java.lang.ClassLoader")) : classLoaderClass),
                        ((classClass == null) ? (classClass = classForName("java.lang.Class"))
                            : classClass),
                        ((hashMapClass == null) ? (hashMapClass = classForName(
                            "com.quarilix.util.NdHashMap")) : hashMapClass),
                    });
            }
        }
        catch (NoSuchMethodException e) {
            // Reached when the chosen loader class lacks the required constructor signature.
            throw new NdWrappedRuntimeException(e);
        }
        // Final copies so the anonymous action below can capture them.
        final ClassLoader parentLoader = parentClassLoader;
        final Class permissionCtx = permissionContext;
        // The constructor runs inside doPrivileged, because creating a ClassLoader is a
        // permission-checked operation.
        return (NdGeneratedClassLoader)controller.doPrivileged(new NdPrivilegedAction() {
            public Object run() {
                try {
                    Object result;
                    if (resolutionContext == null) {
                        result = constructor.newInstance(new Object[]{parentLoader, permissionCtx});
                    } else {
                        result = constructor.newInstance(new Object[]{parentLoader, permissionCtx,
                            resolutionContext});
                    }
                    return result;
                } catch (InvocationTargetException e1) {
                    // This wraps exceptions thrown by the loader's own constructor. Access and
                    // instantiation failures below are wrapped the same way.
                    throw new NdWrappedRuntimeException(e1);
                } catch (InstantiationException e1) {
                    throw new NdWrappedRuntimeException(e1);
                } catch (IllegalAccessException e1) {
                    throw new NdWrappedRuntimeException(e1);
                }
            }
        });
    }

    public static NdGeneratedClassLoader createLoader(ClassLoader parentClassLoader,
                                                      Class permissionContext) {
        // A null context selects the two-argument constructor, and that constructor supplies a
        // fresh byte map.
        return createLoader(parentClassLoader, permissionContext, null);

    }

    public static NdGeneratedClassLoader createLoader(ClassLoader parentClassLoader) {
        // This loader class itself serves as the permission context.
        return createLoader(parentClassLoader, (generatedClassLoaderClass == null) ?
            (generatedClassLoaderClass = classForName(
                "com.quarilix.codegen.NdGeneratedClassLoader")) : generatedClassLoaderClass);

    }

    /**
     * Uses the chosen class's no-argument constructor; for this class that means a null parent and
     * a null permission context.
     */
    public static NdGeneratedClassLoader createLoader() {
        NdAccessController controller;
        try {
            controller = Java2Lib.getAccessController();
        } catch (NdJava2SupportException e) {
            throw new NdWrappedRuntimeException(e);
        }
        return (NdGeneratedClassLoader)controller.doPrivileged(new NdPrivilegedAction() {
            public Object run() {
                try {
                    // newInstance runs inside the privileged action for the same permission reason
                    // as the three-argument createLoader.
                    return getLoaderClass().newInstance();
                } catch (InstantiationException e1) {
                    throw new NdWrappedRuntimeException(e1);
                } catch (IllegalAccessException e1) {
                    throw new NdWrappedRuntimeException(e1);
                }
            }
        });
    }

    public NdGeneratedClassLoader(ClassLoader parentClassLoader, Class permissionContext,
                                  NdHashMap resolutionContext) {
        // Every table starts empty except the byte store, which is the supplied context when one
        // is given.
        parentLoader = parentClassLoader;
        assembliesByName = new NdHashMap();
        assemblies = new NdArrayList();
        loadedClasses = new NdHashMap();
        if (resolutionContext != null) {
            definedClassBytes = resolutionContext;
        } else {
            definedClassBytes = new NdHashMap();
        }
    }

    public NdGeneratedClassLoader(ClassLoader parentClassLoader, Class permissionContext) {
        // A fresh map is always passed, so this path never hands a null context to the
        // three-argument constructor.
        this(parentClassLoader, permissionContext, new NdHashMap());
    }

    public NdGeneratedClassLoader() {
        this(null, null);
    }

    protected final NdAssembly getAssembly(String name) {
        // Returns null for an unknown assembly name.
        return (NdAssembly)assembliesByName.get(name);
    }

    public final NdAssembly[] getAssemblies() {
        // Returns a copy, so changing the array does not affect the loader.
        NdAssembly[] result = new NdAssembly[assemblies.size()];
        assemblies.copyInto(result);
        return result;
    }

    public void addAssembly(NdAssembly assembly) {
        // Rejects a second assembly with the same full name. The list keeps the order assemblies
        // were added, and loadClass searches them in that order.
        if (assembliesByName.containsKey(assembly.getFullName()))
            throw new IllegalArgumentException(NdStrings.formatOne("ErrorAssemblyAlreadyAdded",
                assembly.getFullName()));
        assemblies.addElement(assembly);
        assembliesByName.put(assembly.getFullName(), assembly);
    }


    public void addClassBytes(String name, byte[] classBytes) {
        // A name that is already loaded or already has bytes is rejected. The bytes are only
        // stored here; the class is defined later, when loadClass first asks for the name.
        if (hasClass(name))
            throw new IllegalArgumentException(NdStrings.formatOne("ClassAlreadyDefined", name));
        definedClassBytes.put(name, classBytes);
    }

    public void addCompiledClass(NdCompiledClass compiledClass) {
        // Goes through addClassBytes, so the same duplicate-name check applies.
        addClassBytes(compiledClass.getFullClassName(), compiledClass.getClassBytes());
    }

    public boolean hasClass(String fullName) {
        // The loaded-class cache is checked before the stored bytes.
        boolean rc = loadedClasses.containsKey(fullName);
        if (!rc) {
            rc = definedClassBytes.containsKey(fullName);
        }
        return rc;
    }

    public NdCompiledClass[] getGeneratedClasses() {
        int I = 0;
        // Returns one entry per stored byte array, in the map's key order. Classes defined
        // directly through defineNamedClass or defineUnnamedClass are not included, because their
        // bytes are never stored.
        NdCompiledClass[] result = new NdCompiledClass[definedClassBytes.size()];
        Enumeration keys = definedClassBytes.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            result[I++] = new NdCompiledClass(key, (byte[])definedClassBytes.get(key));
        }
        return result;
    }

    public Class defineUnnamedClass(byte[] classBytes) {
        // With a null name, the VM takes the class name from the bytes themselves.
        Class newClass = defineAndRegister(null, classBytes, 0, classBytes.length);
        return newClass;
    }

    public Class defineNamedClass(String className, byte[] classBytes) {
        Class newClass = defineAndRegister(className, classBytes, 0, classBytes.length);
        return newClass;

    }

    /**
     * A subclass hook. defineClass takes an offset and a length, so endIndex acts as the length;
     * callers here pass 0 and the full array length.
     */
    protected Class doDefineClass(String className, byte[] b, int startIndex, int endIndex) {
        Class newClass;
        if (className != null) {
            newClass = defineClass(className, b, startIndex, endIndex);
        } else {
            newClass = defineClass(b, startIndex, endIndex);
        }
        return newClass;
    }

    protected void linkClass(Class theClass) {
        // Linking here is where bytecode verification can raise VerifyError, which
        // defineAndRegister catches.
        resolveClass(theClass);
    }

    public Class defineAndRegister(String className, byte[] classBytes, int startIndex, int endIndex) {
        // The class is defined, then registered under its name, then linked. The VM defines the
        // class before the duplicate check runs.
        Class newClass = doDefineClass(className, classBytes, startIndex, endIndex);
        // Nested-class markers become dots, so a.B$C is registered as a.B.C.
        String realClassName = newClass.getName().replace('$', '.');
        if (loadedClasses.containsKey(realClassName))
            throw new IllegalArgumentException(NdStrings.formatOne("ClassAlreadyDefined",
                newClass.getName()));
        // The class is registered before it is linked.
        loadedClasses.put(realClassName, newClass);
        try {
            linkClass(newClass);
            return newClass;
        }
        catch (VerifyError e) {
            // A verification failure is rethrown as a wrapped error that names the class.
            throw new NdWrappedError(NdStrings.formatOne("ErrorVerifyingGeneratedClass",
                newClass.getName()), e);
        }
    }

    public Class getLoadedClass(String className) {
        // Only exact registered names match; returns null otherwise.
        return (Class)loadedClasses.get(className);
    }

    /**
     * @param className the __fully__ qualified name of the class
     */
    public Class loadClass(String className, boolean flag/*resolve*/) throws ClassNotFoundException {
        // Lookup order: the cache, then the stored bytes (or the assemblies when .NET support is
        // on), then the parent loader, then the system classes. The resolve flag is not consulted.
        Class returnClass = (Class)loadedClasses.get(className);
        if (returnClass == null) {
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                // The bytes stay in the map after the class is defined, so getGeneratedClasses
                // still lists them.
                byte[] classBytes = (byte[])definedClassBytes.get(className);
                if (classBytes != null) {
                    // defineUnnamedClass registers the class under its dotted name. The next line
                    // also caches it under the requested name, so a request for a.B$C is later
                    // found under both forms.
                    returnClass = defineUnnamedClass(classBytes);
                    // Also cache the class under the requested name.
                    loadedClasses.put(className, returnClass);
                }
            } else {
                // The first assembly that does not throw ClassNotFoundException wins, and its
                // result is cached.
                if (assemblies.size() > 0) {
                    NdClassLoadingContext context = null;
                    if (parentLoader != null) {
                        // The parent must implement NdClassLoadingContextProvider here, or the
                        // cast throws ClassCastException.
                        context = ((NdClassLoadingContextProvider)parentLoader)
                            .getClassLoadingContext();
                    }
                    for (int I = 0; I < assemblies.size(); I++) {
                        try {
                            NdAssembly assembly = (NdAssembly)assemblies.elementAt(I);
                            returnClass = assembly.
                                loadClass(className, context);
                            loadedClasses.put(className, returnClass);
                            break;
                        }
                        catch (ClassNotFoundException e) {
                            continue;
                        }
                    }
                }
            }

            //This is the 'last-ditch' effort. If everything fails, use the parent loader.
            if (returnClass == null) {
                if (parentLoader != null) {
                    // A ClassNotFoundException from the parent is swallowed so the system classes
                    // can still be tried. findSystemClass throws ClassNotFoundException if the
                    // class is not found there either. Classes found by either fallback are not
                    // cached.
                    try {
                        returnClass = parentLoader.loadClass(className);
                    } catch (ClassNotFoundException e) {
                    }
                    if (returnClass == null) {
                        returnClass = findSystemClass(className);
                    }
                } else {
                    returnClass = findSystemClass(className);
                }
            }
        }
        return returnClass;
    }

    public ClassLoader getParentLoader() {
        return parentLoader;
    }

    public void setDebugging(boolean flag) {
    }

    public void dispose() {
        // Drops every reference, including the shared byte map; the loader must not be used after
        // this call.
        parentLoader = null;
        loadedClasses = null;
        definedClassBytes = null;
        assembliesByName = null;
        assemblies = null;
    }


    public URL[] getURLs() {
        // The URLs come from the parent loader, not from this loader.
        return ClassLoaderUrls.collectClassLoaderUrls(parentLoader);
    }

    //data members
    private ClassLoader parentLoader;
    /**
     * Defined classes, keyed by their dotted names and also by the names callers requested.
     */
    private NdHashMap loadedClasses;
    /**
     * Raw class bytes by full name; this may be a map the caller supplied and also holds
     * elsewhere.
     */
    private NdHashMap definedClassBytes;

    /**
     * Assemblies keyed by full name, used for the duplicate check.
     */
    private NdHashMap assembliesByName;
    /**
     * Assemblies in the order they were added, which is also the search order in loadClass.
     */
    private NdArrayList assemblies;

    //The class objects of "common" classes
    static Class generatedClassLoaderClass;

    /**
     * Cached Class objects used to build the reflective constructor signatures.
     */
    static Class classLoaderClass;
    static Class classClass;
    static Class hashMapClass;

    /**
     * A missing class becomes NoClassDefFoundError, so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
