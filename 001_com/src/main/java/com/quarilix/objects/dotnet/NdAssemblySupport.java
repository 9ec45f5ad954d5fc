package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.ExecutionEnvironment;

/**
 * Specifies an interface for supporting assemblies and loading them as
 * NdAssembly objects.
 */
public interface NdAssemblySupport
{	
	/**
	 * Determines whether or not an assembly info object represents the assembly
	 * mscorlib from the .NET framework.
	 * @param assemblyInfo The assembly info object.
	 * @return True if the assembly info object represents the assembly
	 * mscorlib from the .NET framework.
	 */
	public boolean isMSCORLIB(NdAssemblyInfo assemblyInfo);
	
	/**
	 * Gets an NdAssembly object for the specified type.
	 * @param dotNETType The type to get the associated assembly for.
	 * @return The NdAssembly corresponding to the object's type.
	 */
	public NdAssembly getAssembly(Class dotNETType);
	
	/**
	 * Loads an assembly within the application domain and creates an NdAssembly
	 * object for the assembly.
	 * @param fullyQualifiedAssemblyName The full name of the assembly, including
	 * the simple name, version, public key token, and culture.
	 * @return The loaded NdAssembly object.
	 */
	public NdAssembly Load(String fullyQualifiedAssemblyName);
	
	/**
	 * Loads an assembly within the application domain and creates an NdAssembly
	 * object for the assembly.
	 * @param partialAssemblyName An incomplete name in format "Name, Version=, PublicKeyToken=,
	 * Culture". Unlike Load only the Name part is required.
	 * @return The loaded NdAssembly object.
	 */
	public NdAssembly LoadWithPartialName(String partialAssemblyName);
	
	/**
	 * Loads an assembly found in the specified path within the application domain
	 * and creates an NdAssembly object for the assembly.
	 * @param path The path of the assembly.
	 * @return The loaded NdAssembly object.
	 */
	public NdAssembly LoadFrom(String path);
	
	/**
	 * Loads an assembly from a byte array within the application domain and creates an NdAssembly
	 * object for the assembly.
	 * @param rawAssembly The array of bytes making up the assembly.
	 * @return The loaded NdAssembly object.
	 */
	public NdAssembly Load(byte[] rawAssembly);
	
	/**
	 * Loads the assembly corresponding to the specified assembly info and returns an NdAssembly object
	 * for the assembly.
	 * @param assemblyInfo The assembly info object describing the assembly to load.
	 * @param pExecutionEnvironment The execution environment.
	 * @return The NdAssembly object for the loaded assembly.
	 * @exception com.quarilix.objects.dotnet.NdAssemblyLoadException if the assembly could not be loaded. The exception
	 * includes supplementary information in the form of the assembly name and the hint path.
	 */
	public NdAssembly Load(NdAssemblyInfo assemblyInfo, ExecutionEnvironment pExecutionEnvironment) throws NdAssemblyLoadException;
	
	/**
	 * Gets the indicator as to whether or not loading
	 * assemblies from files is allowed.
	 * @param pExecutionEnvironment The execution environment
	 * @return The indicator as to whether or not loading
	 * assemblies from files is allowed.
	 */
	public boolean getAllowAssemblyLoadFromFile(ExecutionEnvironment pExecutionEnvironment);
	
	/**
	 * Gets the assemblies referenced by the specified assembly and their dependent
	 * assemblies, and so on. That is, this is not just the assemblies referenced by the
	 * specified assembly, but all necessary assemblies needed to run this assembly and
	 * its dependency graph of assemblies.
	 * @param assemblies The assemblies to get the referenced assemblies for.
	 * @return An array of all assemblies referenced by and/or depended on by the
	 * specified assemblies.
	 */
	public NdAssembly[] getAllReferencedAssemblies(NdAssembly[] assemblies);
	
	/**
	 * Gets the assemblies referenced by the specified assembly and their dependent
	 * assemblies, and so on, that are not in the .NET global assembly cache.
	 * @param assemblies The assemblies to get the referenced assemblies for.
	 * @return An array of all assemblies referenced by and/or depended on by the
	 * specified assemblies.
	 */
	public NdAssembly[] getAllReferencedAssembliesNotInGAC(NdAssembly[] assemblies);
}
