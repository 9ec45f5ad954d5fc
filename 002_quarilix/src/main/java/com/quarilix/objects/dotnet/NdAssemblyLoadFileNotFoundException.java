/*
 * Subtype of NdAssemblyLoadException that adds no state: each of its four constructors hands its
 * arguments unchanged to the matching parent constructor, so a catch of the parent type also
 * catches it.
 */
package com.quarilix.objects.dotnet;

public class NdAssemblyLoadFileNotFoundException extends NdAssemblyLoadException
{
    public NdAssemblyLoadFileNotFoundException(String assemblyName, String hintPath)
    {
        super(assemblyName, hintPath);
    }
    
    public NdAssemblyLoadFileNotFoundException(String assemblyName, String hintPath, String errorMessage)
    {
        super(assemblyName, hintPath, errorMessage);
    }
    
    public NdAssemblyLoadFileNotFoundException(String assemblyName, String hintPath, Exception cause)
    {
        super(assemblyName, hintPath, cause);
    }
    
    public NdAssemblyLoadFileNotFoundException(String assemblyName, String hintPath, String errorMessage, Exception cause)
    {
        super(assemblyName, hintPath, errorMessage, cause);
    }
}
