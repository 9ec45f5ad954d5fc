package com.quarilix.objects.dotnet;

import com.quarilix.util.NdWrappedException;

/**
 * An exception thrown when an assembly cannot be loaded.
 * The exception includes the full assembly name and the hint path.
 */
public class NdAssemblyLoadException extends NdWrappedException
{
	private String assemblyName;
	private String hintPath;
	
	/**
	 * Constructs an NdAssemblyLoadException with specified assembly name and hint
	 * path.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 */
	public NdAssemblyLoadException(String assemblyName, String hintPath)
	{
		// The String cast picks the message overload; a bare null would be ambiguous between the
		// String and Exception constructors.
		this(assemblyName, hintPath, (String)null);
	}
	
	/**
	 * Constructs an NdAssemblyLoadException with specified assembly name, hint
	 * path, and message.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param message The message.
	 */
	public NdAssemblyLoadException(String assemblyName, String hintPath, String message)
	{
		// Passing null as the wrapped exception means this instance wraps nothing.
		this(assemblyName, hintPath, message, null);
	}
	
	/**
	 * Constructs an NdAssemblyLoadException with specified assembly name, hint
	 * path, and wrapped exception.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param wrappedException The wrapped exception.
	 */
	public NdAssemblyLoadException(String assemblyName, String hintPath, Exception wrappedException)
	{
		this(assemblyName, hintPath, null, wrappedException);
	}
	
	/**
	 * Constructs an NdAssemblyLoadException with specified assembly name, hint
	 * path, message and wrapped exception.
	 * @param assemblyName The full name of the assembly. Cannot be null.
	 * @param hintPath The hint path for the assembly.
	 * @param message The message.
	 * @param wrappedException The wrapped exception.
	 */
	public NdAssemblyLoadException(String assemblyName, String hintPath, String message, Exception wrappedException)
	{
		// Both message and wrapped exception may be null; the assembly name and hint path are kept
		// apart from them so callers can read them without parsing the message.
		super(message, wrappedException);
		// Nothing here checks for null, so the rule that the name cannot be null rests on callers.
		this.assemblyName = assemblyName;
		this.hintPath = hintPath;
	}
	
	/**
	 * Gets the assembly name.
	 * The assembly name cannot be null.
	 * @return The assembly name.
	 */
	public String getAssemblyName()
	{
		return assemblyName;
	}
	
	/**
	 * Gets the hint path.
	 * @return The hint path.
	 */
	public String getHintPath()
	{
		return hintPath;
	}
}
