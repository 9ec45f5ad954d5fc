/*
 * Resolves a package name plus a relative name to file objects for input or output under a base
 * location that can be set. It can also list files under a relative name.
 */
package com.quarilix.codegen;

import java.io.IOException;

public interface NdFileProvider {

    public void setLocation(String dir) throws IOException;

    public String getLocation();

    public NdFileObject getFileForInput(String packageName, String relativeName) throws IOException;

    public NdFileObject getFileForOutput(String packageName, String relativeName) throws IOException;

    public NdFileObject[] list(String relativeName) throws IOException;
}
