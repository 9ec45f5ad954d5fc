/*
 * Supplies a java.util.Properties set to whoever asks for it.
 */
package com.quarilix.objects.dotnet;

import java.util.Properties;

public interface PropertiesProvider {
	public abstract Properties getProperties();
}
