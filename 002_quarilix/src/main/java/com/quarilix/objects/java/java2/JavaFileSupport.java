package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.dotnet.NdFileSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;

/**
 * NdFileSupport implementation that creates NdJava2File objects.
 */
public final class JavaFileSupport implements NdFileSupport {
    /**
     * Returns an appropriate NdFile implementation for an abstract pathname.
     *
     * @param pathname A String for the pathname.
     * @return An appropriate NdFile implementation.
     */
    public NdFile getFile(String pathname) {
        return new NdJava2File(pathname);
    }

    /**
     * Returns an appropriate NdFile implementation for an abstract pathname.
     *
     * @param parent A String for the parent name.
     * @param child A String for the child name.
     * @return An appropriate NdFile implementation.
     */
    public NdFile getFile(String parent, String child) {
        return new NdJava2File(parent, child);
    }

    /**
     * Returns an appropriate NdFile implementation for an abstract pathname.
     *
     * @param parent An NdFile as the parent.
     * @param child A String for the child name.
     * @return An appropriate NdFile implementation.
     */
    public NdFile getFile(NdFile parent, String child) {
        return new NdJava2File(parent, child);
    }

    /**
     * This method creates a blank temporary file.
     *
     * @return An NdFile for the temporary file.
     * @exception IOException Thrown if an error occurs while creating the file.
     */
    public NdFile createTempFile() throws IOException {
        // The "advisorTemp" prefix is at least three characters, as File.createTempFile requires;
        // a null suffix gives ".tmp".
        return new NdJava2File(File.createTempFile("advisorTemp",null));
    }

    /**
     * Returns an NdFile for the directory in which temporary files are created.
     *
     * @return An appropriate NdFile implementation.
     */
    public NdFile getTempDirectory() {
        try {
            // A throwaway file is created only to learn the temporary directory, and is deleted
            // right away.
            NdFile tempFile = createTempFile();
            String directory = tempFile.getParent();
            if (directory == null) {
                // A file with no parent gives an empty path, so the returned file names the
                // current directory.
                directory = "";
            }
            tempFile.delete();
            return new NdJava2File(directory);
        } catch (IOException exception) {
            // IOException is not declared here, so it is rethrown wrapped as a runtime exception.
            throw(new NdWrappedRuntimeException(exception));
        }
    }


}
