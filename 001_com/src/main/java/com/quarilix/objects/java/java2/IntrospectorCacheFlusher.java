/*
 * Clears the JavaBeans Introspector's cached bean information, either all of it or only one
 * class's entries.
 */
package com.quarilix.objects.java.java2;

import com.quarilix.objects.dotnet.BeanInfoProvider;

import java.beans.Introspector;

public class IntrospectorCacheFlusher extends BeanInfoProvider {

	@Override
	public void clearCache() {
		Introspector.flushCaches();
	}

	@Override
	public void clearCacheFor(Class clazz) {
		Introspector.flushFromCaches(clazz);
	}

}
