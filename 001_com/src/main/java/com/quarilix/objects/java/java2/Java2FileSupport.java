/*
 * Hands out NdJava2File objects backed by java.io.File, one factory for each way of naming a path,
 * and creates temp files under the "advisorTemp" prefix. getTempDirectory finds the temp directory
 * indirectly: it creates a temp file, reads its parent path, then deletes the file.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.NdFile;
import com.quarilix.objects.dotnet.NdFileSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;

public final class Java2FileSupport implements NdFileSupport {
    @Override
    public NdFile getFile(String name) {
        return new NdJava2File(name);
    }

    @Override
    public NdFile getFile(String dirName, String baseName) {
        return new NdJava2File(dirName, baseName);
    }

    @Override
    public NdFile getFile(NdFile dir, String baseName) {
        return new NdJava2File(dir, baseName);
    }

    @Override
    public NdFile createTempFile() throws IOException {
        return new NdJava2File(File.createTempFile("advisorTemp", null));
    }

    @Override
    public NdFile getTempDirectory() {
        try {
            NdFile f = createTempFile();
            String tempDirName = f.getParent();
            // A missing parent falls back to an empty path name so the NdJava2File constructor
            // never gets null.
            if (tempDirName == null)
                tempDirName = "";

            // The probe file exists only to reveal its parent, so it is removed before the
            // directory is returned.
            f.delete();

            return new NdJava2File(tempDirName);
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }
}
