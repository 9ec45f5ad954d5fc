/*
 * Declares file and directory operations: access checks, existence and type tests, deletion,
 * directory creation and listing, size and timestamps, and the name, parent, absolute and
 * canonical path forms. Only getCanonicalPath declares IOException. equals, hashCode and toString
 * are redeclared here so that implementations must define them.
 */
package com.quarilix.objects.dotnet;

import java.io.IOException;

/**
 * A file path abstraction.
 */
public interface NdFile
{
    public abstract boolean canRead();
    
    public abstract boolean canWrite();

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract boolean isAbsolute();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract long lastModified();

    public abstract void setLastModified(long time);

    public abstract long length();

    public abstract String[] list();

    public abstract boolean mkdir();

    public abstract String getName();

    public abstract String getParent();

    public abstract String getPath();

    public abstract String getCanonicalPath() throws IOException;

    public abstract String getAbsolutePath();

    public abstract boolean equals(Object obj);

    public abstract int hashCode();

    public abstract String toString();
}
