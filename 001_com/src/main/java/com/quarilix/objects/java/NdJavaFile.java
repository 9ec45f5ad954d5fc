/*
 * Adapts java.io.File to the NdFile interface: almost every method forwards to the single wrapped
 * File, so results, nulls and exceptions are those of File. The exceptions are setLastModified,
 * which always throws; toURL, which builds a file URL from the absolute path; and equals, which
 * also accepts a bare File.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdFile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements the NdFile interface; it is a wrapper for java.io.File.
 *
 * @see NdFile
 * @see java.io.File
 */
public class NdJavaFile implements NdFile {

    private final File file;

    public NdJavaFile(File file) {
        this.file = file;
    }

    public NdJavaFile(String pathname) {
        this(new File(pathname));
    }

    /**
     * Resolves child against the parent's absolute path, so a relative parent is first made
     * absolute against the current directory.
     */
    public NdJavaFile(NdFile parent, String child) {
        this(new File(parent.getAbsolutePath(), child));
    }

    public NdJavaFile(String parent, String child) {
        this(new File(parent, child));
    }

    protected File getFile() {
        return file;
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    /**
     * Compares the wrapped Files, so an NdJavaFile equals another NdJavaFile with the same path. It
     * also equals a File with the same path.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NdJavaFile) {
            return file.equals(((NdJavaFile) obj).file);
        }
        return file.equals(obj);
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getCanonicalPath() throws IOException {
        return file.getCanonicalPath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getParent() {
        return file.getParent();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public int hashCode() {
        // Uses the wrapped File's hash, consistent with equals between NdJavaFile instances.
        return file.hashCode();
    }

    @Override
    public boolean isAbsolute() {
        return file.isAbsolute();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public void setLastModified(long lastModifiedTimestamp) {
        throw new RuntimeException(NdStrings.getString("NotSupported"));
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public String[] list() {
        return file.list();
    }

    @Override
    public boolean mkdir() {
        return file.mkdir();
    }

    @Override
    public String toString() {
        return file.toString();
    }

    @Override
    public URL toURL() throws MalformedURLException {
        // Backslashes become forward slashes and spaces become %20; other characters pass
        // unchanged. For example, an absolute path of C:\My Docs\a.txt becomes C:/My%20Docs/a.txt
        // in the URL's file part.
        return new URL("file", "/", -1, encodeSpaces(getAbsolutePath().replace('\\', '/')));
    }

    /**
     * Replaces every space in the path with %20.
     */
    private String encodeSpaces(String path) throws MalformedURLException {
        String space = " ";
        String spaceEncoded = "%20";
        // Cuts the path at each space, appending the part before it plus %20, then appends what
        // follows the last space. For a b c: append a%20, rest b c; append b%20, rest c; append c,
        // giving a%20b%20c. A path with no space is returned unchanged.
        int spaceIndex = path.indexOf(space);
        int spaceLength = space.length();
        if (spaceIndex >= 0) {
            StringBuffer sb = new StringBuffer();
            do {
                sb.append(path.substring(0, spaceIndex)).append(spaceEncoded);
                path = path.substring(spaceIndex + spaceLength);
                spaceIndex = path.indexOf(space);
            } while (spaceIndex >= 0);
            sb.append(path);
            path = sb.toString();
        }
        return path;
    }

}
