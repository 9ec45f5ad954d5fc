package com.quarilix.codegen;

import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;

/**
 * Recovers binary class files for classes using a ClassLoader to load
 * necessary classes.
 */
public class ClassDependencyCollector
{
    /**
     * Adds the specified compiled class.
     */
    private void addCompiledClass (NdCompiledClass compiledClass)
    {
        String className = compiledClass.getFullClassName ();

        // The first class registered under a name wins. Later duplicates, including ones collected
        // from the loader, are ignored.
        if (!compiledClassesByName.containsKey (className))
            compiledClassesByName.put (className, compiledClass);
    }


    /**
     * Identifies and adds the specified class, if it is public and neither
     * primitive nor an array.
     */
    private void considerClass (Class classToConsider)
    {
        int classModifiers = classToConsider.getModifiers ();

        // Non-public classes are neither collected nor scanned, so dependencies reached only
        // through them are skipped.
        if (Modifier.isPublic (classModifiers) &&
                !classToConsider.isPrimitive () &&
                !classToConsider.isArray ()
            )
            collectClass (classToConsider);
    }


    /**
     * Records an error.
     * @param message specifies an optional custom message.
     * @param error specifies the root cause.
     */
    private void recordError (String message, Throwable error)
    {
        recordClassError (null, message, error);
    }


    /**
     * Records an error.
     * @param clazz specifies the class on which the failure occurred.
     * @param message specifies an optional custom message.
     * @param error specifies the root cause.
     */
    private void recordClassError (Class clazz, String message, Throwable error)
    {
        // Attempt to add the location from which the specified class was
        // loaded.
        String className = null;

        // Add the name of the class on which the failure occurred
        if (clazz != null)
        {
            className = clazz.getName ();
        }

        // A caller message is kept as given. The generic "FailedToLoadClass" text is used only
        // when it is null or empty.
        String fullMessage = message;
        if (className != null)
        {
            // Format a message for the specified class
            if ((fullMessage == null) || (fullMessage.length () < 1))
                fullMessage = NdStrings.formatWithObject (
                    "FailedToLoadClass", className);

            // Finding the class location is only extra detail, so a failure here must not hide the
            // original error.
            try {
                URL classLocation = getClassResourceUrl (clazz);
                if (classLocation != null)
                    fullMessage += ' ' + NdStrings.formatWithObject (
                        "LoadedFromURL", classLocation.toString ());
            }
            catch (Throwable ex) {
                // Ignore any error which occurs during attempt to locate the
                // fully-qualified class location.
            }
        }

        // Wrap the error, if a non-empty message is available.
        Throwable errorToSave = null;

        // With no message, the raw cause is stored unwrapped, which may be null.
        if ((fullMessage != null) && (fullMessage.length () > 0))
            errorToSave = new NdWrappedRuntimeException (fullMessage, error);
        else
            errorToSave = error;

        // Save the error
        errors.add (errorToSave);
    }


    /**
     * Retrieves all related classes for the specified class.
     * @param clazz specifies the class to process.
     */
    private void scanRelatedClasses (Class clazz)
    {
        // Each member category is scanned in its own try block, so one failure is recorded and the
        // remaining categories are still scanned.
        try {
            // Consider the superclass
            Class superclass = clazz.getSuperclass ();

            if (superclass != null)
                considerClass (superclass);
        }
        catch (Throwable e) {
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadSuperclassOfClass",
                    clazz.getName ()),
                e
            );
        }

        try {
            // Consider all interfaces
            Class[] interfaces = clazz.getInterfaces ();

            for (int i = 0; i < interfaces.length; i++)
                considerClass (interfaces[i]);
        }
        catch (Throwable e) {
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadInterfacesOfClass",
                    clazz.getName ()),
                e
            );
        }

        try {
            // Consider all declared classes
            Class[] declaredClasses = clazz.getDeclaredClasses ();

            for (int i = 0; i < declaredClasses.length; i++)
                considerClass (declaredClasses[i]);
        }
        catch (Throwable e) {
            recordClassError (clazz,
                NdStrings.formatWithObject (
                    "FailedToLoadDeclaredClassesOfClass", clazz.getName ()),
                e
            );
        }

        try {
            // Consider all constructors
            Constructor[] constructors = clazz.getDeclaredConstructors ();

            for (int i = 0; i < constructors.length; i++) {
                Class[] paramTypes = constructors[i].getParameterTypes ();
                for (int j = 0; j < paramTypes.length; j++)
                    considerClass (paramTypes[j]);
                Class[] exceptionTypes = constructors[i].getExceptionTypes ();
                for (int j = 0; j < exceptionTypes.length; j++)
                    considerClass (exceptionTypes[j]);
            }
        }
        catch (Throwable e) {
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadConstructorsOfClass",
                    clazz.getName ()),
                e
            );
        }

        try {
            Method[] methods = clazz.getDeclaredMethods ();

            for (int i = 0; i < methods.length; i++) {
                // Consider the return type of the method
                Class returnType = methods[i].getReturnType ();

                // A void return type is primitive, so considerClass filters it out.
                considerClass (returnType);

                // Consider all parameter types
                Class[] paramTypes = methods[i].getParameterTypes ();
                for (int j = 0; j < paramTypes.length; j++)
                    considerClass (paramTypes[j]);

                // Consider all thrown exceptions
                Class[] exceptionTypes = methods[i].getExceptionTypes ();
                for (int j = 0; j < exceptionTypes.length; j++)
                    considerClass (exceptionTypes[j]);
            }
        }
        catch (Throwable e) {
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadMethodsOfClass",
                    clazz.getName ()),
                e
            );
        }

        try {
            // Consider all field types
            Field[] fieldsToSave = clazz.getDeclaredFields ();
            for (int i = 0; i < fieldsToSave.length; i++) {
                Class fieldType = fieldsToSave[i].getType ();
                considerClass (fieldType);
            }
        }
        catch (Throwable e) {
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadFieldsOfClass",
                    clazz.getName ()),
                e
            );
        }
    }


    /**
     * Loads the specified class and its related classes.
     * @param className specifies the name of the class to load.
     */
    private void loadClassByName (String className)
    {
        try {
            // The class is loaded through the given loader with initialization requested, so
            // static initializers run here.
            Class clazz = classLoaderUtil.classForName (className, true,
                classLoader);
            collectClass (clazz);
        }
        catch (Throwable e) {
            // Class not found? Record the error
            recordError (NdStrings.formatWithObject ("FailedToLoadClass",
                className),
                e
            );
        }
        // Any failure, including a missing class, is recorded rather than thrown, so the remaining
        // names are still loaded.
        return;
    }


    /**
     * Retrieves a URL to the class file of the specified class.
     */
    private static URL getClassResourceUrl (Class clazz)
    {
        String fullClassName = clazz.getName ();
        int lastPeriod = fullClassName.lastIndexOf ('.');
        // Only the text after the last '.' is used with Class.getResource, which resolves it
        // relative to the class's package. For example, "a.b.C" looks up "C.class". For a nested
        // class the name keeps its '$'.
        String classNameOnly = fullClassName.substring (lastPeriod + 1);
        return clazz.getResource (classNameOnly + ".class");
    }


    /**
     * Collects a binary representation of the specified class.
     */
    private void collectClass (Class clazz)
    {
        // See if this class has already been visited
        if (visitedClasses.containsKey (clazz))
            return;

        // Note that we've seen this class
        visitedClasses.put (clazz, clazz);

        // Payload, if any
        byte[] bytes = null;

        // Classes already collected are not scanned again
        if (compiledClassesByName.containsKey (clazz.getName ()))
            return;

        try {
            URL classUrl = getClassResourceUrl (clazz);

            // A missing class file is recorded as an error, but scanning of related classes still
            // continues below.
            if (classUrl == null) {
                recordError (null,
                    new RuntimeException (
                        NdStrings.formatWithObject ("FailedObtainURLForClass",
                        clazz.getName ())
                    )
                );
            }
            else {
                InputStream classStream = classUrl.openStream ();

                try {
                    // Read all bytes in the stream
                    bytes = NdIOUtil.readAllBytes (classStream);

                    // Add a compiled class instance with this byte data.
                    String className = clazz.getName ();
                    addCompiledClass (new NdCompiledClass (className, bytes));
                }
                catch (IOException ex0) {
                    recordError (
                        NdStrings.formatWith2Objects (
                            "FailedToReadClassFromURL", clazz.getName (),
                            classUrl.toString ()
                        ),
                        ex0
                    );
                }
                finally {
                    // The close can throw IOException. The outer catch records it against this
                    // class.
                    classStream.close ();
                }
            }
        }
        catch (Throwable ex1) {
            // Class not found? Record the error
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadClass",
                    clazz.getName ()
                ),
                ex1
            );
        }

        // Collect related classes
        try {
            // This recurses through considerClass, so the depth grows with the length of the
            // dependency chain.
            scanRelatedClasses (clazz);
        }
        catch (Throwable ex) {
            recordClassError (clazz,
                NdStrings.formatWithObject ("FailedToLoadRelatedClassesForClass",
                    clazz.getName ()
                ),
                ex
            );
        }
    }


    /**
     * Standard constructor. Initializes without any compiled classes and a
     * specific ClassLoader.
     */
    public ClassDependencyCollector (ClassLoader loader)
    {
        // Save the ClassLoader
        classLoader = loader;

        try {
            // Without a class loader utility nothing can be loaded, so a failure here aborts
            // construction.
            classLoaderUtil = Java2Support.getClassLoaderUtil ();
        }
        catch (NdJava2SupportException e) {
            throw new NdWrappedRuntimeException (e);
        }

        // Construct collateral objects
        compiledClassesByName = new NdHashMap ();
        visitedClasses = new NdHashMap ();
        errors = new NdArrayList ();
    }


    /**
     * Standard constructor. Initializes compiled classes, a specific
     * ClassLoader, and collects all necessary binary classes for
     * <code>mainClassNames</code>.
     */
    public ClassDependencyCollector (ClassLoader loader, String[] mainClassNames,
        NdCompiledClass[] compiledClassesToAdd)
    {
        this (loader);

        // Supplied classes are registered before loading, so main classes with those names are not
        // loaded again and take precedence.
        if (compiledClassesToAdd != null)
            addCompiledClasses (compiledClassesToAdd);

        // Initialize main classes, from which all necessary code is derived
        loadClasses (mainClassNames);

        return;
    }


    /**
     * Adds an array of compiled classes.
     */
    public void addCompiledClasses (NdCompiledClass[] compiledClassesToAdd)
    {
        for (int i = 0; i < compiledClassesToAdd.length; i++)
            addCompiledClass (compiledClassesToAdd[i]);
    }


    /**
     * Loads an array of classes (which spawns secondary loads). The class
     * loading begins with the specified class and will load all visible
     * classes referenced by its superclass, interfaces, declared classes,
     * constructors, methods and fields.
     * @param classNames contains the names of all classes to be loaded
     * before resolving dependencies.
     */
    public void loadClasses (String[] classNames)
    {
        // Names that are already collected are skipped entirely, including their dependency scan.
        for (int i = 0; i < classNames.length; i++)
            if (compiledClassesByName.containsKey (classNames[i]) == false)
                loadClassByName (classNames[i]);
        return;
    }


    /**
     * Retrieves an array of all collected classes. The array elements will
     * be in no particular order.
     */
    public NdCompiledClass[] getCompiledClasses ()
    {
        NdCompiledClass[] filteredClasses = new NdCompiledClass[
            compiledClassesByName.size ()];
        int classIndex = 0;

        // Array length and count both come from the same map, so every slot is filled. The order
        // is whatever order the map enumerates in.
        for (Enumeration elements = compiledClassesByName.elements ();
                 elements.hasMoreElements ();
            )
            filteredClasses[classIndex++] = (NdCompiledClass)elements.nextElement ();
        return filteredClasses;
    }


    /**
     * Retrieves all errors which occurred.
     * The returned array will always be valid, even if an empty array.
     */
    public Throwable[] getErrors ()
    {
        Throwable[] actualErrors = new Throwable[errors.size ()];
        errors.copyInto (actualErrors);
        return actualErrors;
    }


    /** The class loader to use for all class resolution. */
    private final ClassLoader classLoader;

    /** Internal utility class for class loading. */
    private final NdClassLoaderUtil classLoaderUtil;

    /** Collected compiled classes, keyed by full class name. */
    private final NdHashMap compiledClassesByName;

    /** All visited classes. */
    private final NdHashMap visitedClasses;

    /** Contains all errors which occurred. */
    private final NdArrayList errors;
}
