package com.quarilix.objects.dotnet;

/**
 * This is read-only assembly metadata, and it does not report how any value is obtained.
 */
public interface NdAssemblyInfo
{
    /**
     * Gets the name of the assembly 
     * 
     * @return The name of the assembly.
     */
    String getName();
    
    /**
     * Gets the full name of the assembly.
     * 
     * @return The full name of the assembly.
     */
    String getFullName();
    
    /**
     * Gets the version number of the assembly.
     * 
     * @return The version number.
     */
    String getVersion();
    
    /**
     * Gets the public key token.
     * 
     * @return The public key token.
     */
    String getPublicKeyToken();

    /**
     * Gets the culture display name.
     * 
     * @return The culture display name.
     */
    String getCultureDisplayName();

    /**
     * Gets the description of the assembly.
     * 
     * @return The description for the assembly.
     */
    String getDescription();
    
    /**
     * Gets the hint path.
     * 
     * @return The hint path.
     */
    String getHintPath();
    
    /**
     * Gets whether or not the assembly is in the GAC.
     * 
     * @return A boolean representing whether the assembly is in the GAC.
     */
    boolean isInGAC();
}
