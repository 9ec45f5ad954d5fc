/*
 * Lazily creates one shared asynchronous channel factory, picked by class name according to
 * whether .NET support is enabled, and uses it to build each new asynchronous channel.
 */
package com.quarilix.system;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdChannelFactory
{
	private static NdAsynchronousChannelFactory factory = null;

	public static synchronized NdAsynchronousChannelFactory getAsynchronousChannelFactory()
	{
		// The method is synchronized, so concurrent first calls create only one factory; later
		// calls return the cached instance.
		if (factory == null) {
			String className;
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				// Factory used when .NET support is enabled.
				className = "com.quarilix.system.NdAsynchronousChannelDotNETFactory";
			} else {
				// Standard Java factory.
				className = "com.quarilix.system.NdAsynchronousChannelJavaFactory";
			}
			Class clazz;
			try {
				clazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NdWrappedRuntimeException(e);
			}
			try {
				// Reflection failures are rethrown unchecked and leave factory null, so the next
				// call tries again.
				factory = (NdAsynchronousChannelFactory) clazz.newInstance();
			} catch (InstantiationException e) {
				throw new NdWrappedRuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		return factory;
	}

	public static NdAsynchronousChannel newNdAsynchronousChannel()
	{
		NdAsynchronousChannelFactory f = getAsynchronousChannelFactory();
		return f.newNdAsynchronousChannel();
	}
}
