/*
 * Opens named resources as streams, either relative to a given class or from the system resources.
 */
package com.quarilix.objects.dotnet;

import java.io.InputStream;

public interface NdResourceManager {
	public abstract InputStream getResourceAsStream(Class clazz,
													String resourceName);

	public abstract InputStream getSystemResourceAsStream(String localizedResourcesName);
		
}
