/*
 * Creates NdFile objects from a path, or from a parent and child given as strings or as an NdFile,
 * and also provides temporary files and the temp directory.
 */
package com.quarilix.objects.dotnet;

import java.io.IOException;

/**
 * Factory for NdFile objects.
 * 
 * @see NdFile
 */
public interface NdFileSupport {
    
    public abstract NdFile getFile(String filepath);
    
    public abstract NdFile getFile(String parent, String child);
    
    public abstract NdFile getFile(NdFile parent, String child);
    
    public abstract NdFile createTempFile() throws IOException;
    
    public abstract NdFile getTempDirectory();
}
