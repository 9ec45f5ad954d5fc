/*
 * An exception carrying the name and hint path of an assembly that failed to load, plus an
 * optional message and cause passed on to NdWrappedException.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdWrappedException;

public class NdAssemblyLoadException extends NdWrappedException
{
    private String assemblyName;
    private String hintPath;

    public NdAssemblyLoadException(String assemblyName, String hintPath)
    {
        // The cast picks the String overload, since a bare null would match both the String and
        // the Exception constructors.
        this(assemblyName, hintPath, (String) null);
    }
    
    public NdAssemblyLoadException(String assemblyName, String hintPath, String errorMessage)
    {
        this(assemblyName, hintPath, errorMessage, null);
    }
    
    public NdAssemblyLoadException(String assemblyName, String hintPath, Exception cause)
    {
        this(assemblyName, hintPath, null, cause);
    }
    
    public NdAssemblyLoadException(String assemblyName, String hintPath, String errorMessage, Exception cause)
    {
        super(errorMessage, cause);
        this.assemblyName = assemblyName;
        this.hintPath = hintPath;
    }
    
    public String getAssemblyName()
    {
        return assemblyName;
    }

    public String getHintPath()
    {
        return hintPath;
    }
}
