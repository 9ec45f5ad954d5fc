package com.quarilix.objects.dotnet;

import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;

/**
 * An <code>NdAssembly</code> represents a .NET assembly.
 */
public interface NdAssembly
{
    /**
     * Gets the raw bytes of the assembly.
     * 
     * @return The bytes.
     * @see #getLocation()
     */
    byte[] getAssemblyBytes() throws IOException;

    /**
     * Gets the full name of this instance.
     *
     * @return A String representing the full name of the assembly.
     */
    String getFullName();
    
    /**
     * Gets the <code>Location</code> property.
     *
     * @return A String representing the location of this assembly.
     */
    String getLocation();
    
    /**
     * Gets the <code>CodeBase</code> property.
     *
     * @return A String representing the code base of this assembly.
     */
    String getCodeBase();

    /**
     * Determines whether or not this assembly resides within the
     * Global Assembly Cache (GAC).
     * 
     * @return Whether or not this assembly resides within the Global
     *      Assembly Cache (GAC).
     */
    boolean isInGAC();
    
    /**
     * Gets the installation directory for the given file name.
     *
     * @param fileName A String representing the filename to search for.
     * @return A String representing the path to the specified file name.
     */
    String getInstallDirectory(String fileName);
 
    /**
     * Gets the assemblies referenced by this assembly.
     * 
     * @return An array representing all of the assemblies referenced by this assembly.
     * @throws NdAssemblyLoadException 
     */
    NdAssembly[] getReferencedAssemblies() throws NdAssemblyLoadException;

    /**
     * Loads a class from the given assembly.
     * 
     * @param fullyQualifiedClassName A String representing a fully-qualified class name.
     * @param context A NdClassLoadingContext context where the class is to be loaded.
     * @return A Class object for the new class.
     * @throws ClassNotFoundException
     */
    Class loadClass(String fullyQualifiedClassName, NdClassLoadingContext context) throws ClassNotFoundException;
    
    /**
     * Gets the information describing this assembly.
     *
     * @return A NdAssemblyInfo object for the underlying Assembly.
     */
    NdAssemblyInfo getAssemblyInfo();
}
