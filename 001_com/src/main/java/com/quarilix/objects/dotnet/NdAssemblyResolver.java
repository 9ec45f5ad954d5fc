package com.quarilix.objects.dotnet;

/**
 * This interface is implemented by assembly resolvers.
 * The resolver can be enabled and disabled.
 */
public interface NdAssemblyResolver
{
	/**
	 * Enables assembly resolution via this resolver.
	 */
	public void enableResolver();
	
	/**
	 * Disables assembly resolution via this resolver.
	 */
	public void disableResolver();
}
