/*
 * Wraps a java.io.File in the NdJavaFile base, building it from a single path, from a parent path
 * and child, or from a parent NdFile's absolute path and child. setLastModified and toURL act
 * directly on the wrapped File.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.java.NdJavaFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class NdJava2File extends NdJavaFile {
    public NdJava2File(File file) {
        super(file);
    }

    public NdJava2File(String pathname) {
        this(new File(pathname));
    }

    public NdJava2File(NdFile parent, String child) {
        // The parent's absolute path is used, so a relative parent is resolved against the current
        // directory before the child is appended.
        this(new File(parent.getAbsolutePath(), child));
    }

    public NdJava2File(String parent, String child) {
        this(new File(parent, child));
    }

    @Override
    public void setLastModified(long lastModifiedTime) {
        getFile().setLastModified(lastModifiedTime);
    }

    @Override
    public URL toURL() throws MalformedURLException {
        // Going through toURI escapes illegal URL characters and adds a trailing slash for an
        // existing directory.
        return getFile().toURI().toURL();
    }
}
