package com.quarilix.objects.dotnet;

/**
 * An exception thrown when an assembly cannot be loaded because its
 * version, culture, etc info is different from the version, culture, etc. info
 * referenced by one of its dependent assemblies. The exception includes the full name
 * of the conflicting assembly.
 */
public class NdInconsistentAssemblyLoadException extends NdAssemblyLoadException
{
	/**
	 * The other assembly whose version, culture or similar info clashes with this one's. No
	 * wrapped exception is ever set on this type.
	 */
	private String conflictingAssemblyName;
	
	/**
	 * Constructs an NdInconsistentAssemblyLoadException with specified assembly name, hint
	 * path and conflicting assembly name.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param conflictingAssemblyName The conflicting assembly name
	 */
	public NdInconsistentAssemblyLoadException(String assemblyName, String hintPath, String conflictingAssemblyName)
	{
		this(assemblyName, hintPath, conflictingAssemblyName, null);
	}
	
	/**
	 * Constructs an NdInconsistentAssemblyLoadException with specified assembly name, hint
	 * path, conflicting assembly name, and message.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param conflictingAssemblyName The conflicting assembly name
	 * @param message The message.
	 */
	public NdInconsistentAssemblyLoadException(String assemblyName, String hintPath, String conflictingAssemblyName, String message)
	{
		// No constructor takes a cause, so this exception never wraps another.
		super(assemblyName, hintPath, message);
		this.conflictingAssemblyName = conflictingAssemblyName;
	}
	
	/**
	 * Gets the conflicting assembly name.
	 * @return The conflicting assembly name.
	 */
	public String getConflictingAssemblyName()
	{
		return conflictingAssemblyName;
	}
}
