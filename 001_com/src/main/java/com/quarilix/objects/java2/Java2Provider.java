/*
 * Declares the services that Java2Support gets from one implementation class, which it loads by
 * name, casts to this type and caches: class loading, resource bundles, files, comparison, access
 * control, thread groups and bean info.
 */
package com.quarilix.objects.java2;

import com.quarilix.objects.dotnet.NdFileSupport;
import com.quarilix.objects.dotnet.BeanInfoSource;
import com.quarilix.objects.java.NdAccessController;
import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.security.AccessControlService;
import com.quarilix.util.NdComparableSupport;

public interface Java2Provider
	{
		NdClassLoaderUtil getClassLoaderUtil();
		/**
		 * The loader is honoured only on this path, because the fallback in Java2Support calls
		 * ResourceBundle.getBundle without it.
		 */
		java.util.ResourceBundle getResourceBundle(
			java.lang.String	baseName,
			java.util.Locale	locale,
			java.lang.ClassLoader	loader
		);
		NdFileSupport getFileSupport();
		NdComparableSupport getComparableSupport();

	    AccessControlService getSecurityManagerSupport();
	    ThreadGroupManager getThreadGroupManager();
		BeanInfoSource getReflectionSupport();
		NdAccessController getAccessController();
	}
