/*
 * Reads serialized objects, looking up each class through an optional NdClassLoadingContext and
 * otherwise through ObjectInputStream's default lookup. When .NET support is enabled at
 * construction, TimeZoneHandle objects written by NdObjectOutputStream are swapped back for the
 * TimeZone they carry. Each stream also builds, on first request, a single generated class loader
 * whose parent wraps the context.
 */
package com.quarilix.util;

import com.quarilix.codegen.NdGeneratedClassLoader;
import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Object input stream that resolves classes through an optional class loading context.
 */
public class NdObjectInputStream extends ObjectInputStream implements NdClassLoadingContextProvider {

    /**
     * May be null; it is set only in the constructor, so class lookup and the loader's parent are
     * fixed for the stream's life.
     */
    private NdClassLoadingContext classLoadingContext;
    private NdGeneratedClassLoader generatedClassLoader;

    /** Creates a new instance of NdObjectInputStream. */
    public NdObjectInputStream(InputStream inputStream, NdClassLoadingContext classLoadingContext) throws StreamCorruptedException, IOException {
        super (inputStream);
        this.classLoadingContext = classLoadingContext;

        // The stream calls resolveObject only after this, so without .NET support handles stay
        // unwrapped.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            this.enableResolveObject(true);
        }
    }

    /** Creates a new instance of NdObjectInputStream. */
    public NdObjectInputStream(InputStream inputStream) throws StreamCorruptedException, IOException {
        this (inputStream, null);
    }

    protected Object resolveObject(Object object) throws IOException {
        Object result;

        // The wrapped zone may be null when a null zone was written; any other object passes
        // through unchanged.
        if (object instanceof NdObjectOutputStream.TimeZoneHandle) {
            result = ((NdObjectOutputStream.TimeZoneHandle)object).getObject();
        } else {
            result = object;
        }
        return result;
    }

    protected Class resolveClass(ObjectStreamClass descriptor) throws IOException, ClassNotFoundException {
        Class forClass;

        // A null context falls back to the default lookup.
        if (classLoadingContext != null) {
            forClass = classLoadingContext.classForName(descriptor.getName());
        } else {
            forClass = super.resolveClass(descriptor);
        }
        return forClass;
    }

    /**
     * Lazily creates the generated class loader of this stream.
     *
     * @return The generated class loader of this stream.
     */
    public NdGeneratedClassLoader getGeneratedClassLoader() {
        // Locking makes concurrent first callers share one loader; without a context its parent is
        // null.
        synchronized (this) {
            if (generatedClassLoader == null) {
                NdClassLoadingContextClassLoader parent = null;
                if (classLoadingContext != null) {
                    parent = NdClassLoadingContextClassLoader.createInstance(classLoadingContext);
                }
                generatedClassLoader = NdGeneratedClassLoader.createLoader(parent);
            }
        }
        return generatedClassLoader;
    }

    /**
     *
     * @return The class loading context of this stream.
     */
    public NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }
}
