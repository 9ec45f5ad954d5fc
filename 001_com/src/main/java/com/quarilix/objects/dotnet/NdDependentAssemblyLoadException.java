package com.quarilix.objects.dotnet;

/**
 * An exception thrown when an assembly cannot be loaded because one of
 * its dependent assemblies cannot be loaded. This exception provides
 * the name and hint path of the requested assembly as well.
 */
public class NdDependentAssemblyLoadException extends NdAssemblyLoadException
{
	/**
	 * The assembly the caller asked for, as opposed to the dependent that failed to load.
	 */
	private String requestedAssemblyName;
	private String requestedAssemblyHintPath;
	
	/**
	 * Constructs an NdDependentAssemblyLoadException with specified assembly name and hint
	 * path, and the requested assembly name and hint path.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 */
	public NdDependentAssemblyLoadException(String assemblyName, String hintPath, String requestedAssemblyName,
											String requestedAssemblyHintPath)
	{
		// The null becomes the message overload, so no exception is wrapped.
		this(assemblyName, hintPath, requestedAssemblyName, requestedAssemblyHintPath, null);
	}
	
	/**
	 * Constructs an NdDependentAssemblyLoadException with specified assembly name, hint
	 * path, and message.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param message The message.
	 */
	public NdDependentAssemblyLoadException(String assemblyName, String hintPath,
											String requestedAssemblyName,
											String requestedAssemblyHintPath,
											String message)
	{
		this(assemblyName, hintPath, requestedAssemblyName, requestedAssemblyHintPath, message, null);
	}
	
	/**
	 * Constructs an NdDependentAssemblyLoadException with specified assembly name, hint
	 * path, message, and wrapped exception.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param message The message.
	 * @param wrappedException The wrapped exception.
	 */
	public NdDependentAssemblyLoadException(String assemblyName, String hintPath,
											String requestedAssemblyName,
											String requestedAssemblyHintPath,
											String message,
											Exception wrappedException)
	{
		// The failing dependent's name and hint path go to the base fields; the top-level request
		// is kept here separately.
		super(assemblyName, hintPath, message, wrappedException);
		this.requestedAssemblyName = requestedAssemblyName;
		this.requestedAssemblyHintPath = requestedAssemblyHintPath;
	}
	
	/**
	 * Gets the requested assembly name.
	 * @return The requested assembly name.
	 */
	public String getRequestedAssemblyName()
	{
		return requestedAssemblyName;
	}
	
	/**
	 * Gets the requested assembly hint path.
	 * @return The requested assembly hint path.
	 */
	public String getRequestedAssemblyHintPath()
	{
		return requestedAssemblyHintPath;
	}
}
