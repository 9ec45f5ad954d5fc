/*
 * Supplies the Java 5 implementations behind Java5SupportProvider. The type-info factory is one
 * static instance shared by every provider. The name provider and the native IO object are created
 * once per provider and returned on each call. Each class-loader request builds a new
 * NdJava5ExtensibleClassLoader over the given parent.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdExtensibleClassLoader;
import com.quarilix.util.NdJava5ExtensibleClassLoader;
import com.quarilix.util.NdNativeIO;

public class NdJava5SupportImpl implements Java5SupportProvider {

	@Override
	public boolean isAnnotationClass(Class clazz) {
		return clazz.isEnum();
	}

	@Override
	public Object[] getEnumValues(Class clazz) {
		return clazz.getEnumConstants();
	}

	@Override
	public TypeInfoFactory createTypeInfoFactory() {
		return typeArgumentResolver;
	}

	@Override
	public NdNativeIO createNativeIO() {
		return nativeIO;
	}

	@Override
	public NameProvider createNameProvider() {
		return resourceLocator;
	}

	@Override
	public NdExtensibleClassLoader createClassLoader(ClassLoader parent, boolean useParentLoaders) {
		return new NdJava5ExtensibleClassLoader(parent, useParentLoaders);
	}

	@Override
	public NdExtensibleClassLoader createBasicClassLoader(ClassLoader parent) {
		return new NdJava5ExtensibleClassLoader(parent);
	}

	private final NameProvider resourceLocator = new MemoryReport();

	private final NdNativeIO nativeIO = new FileIO();

	private static final TypeInfoFactory typeArgumentResolver = new ReflectTypeInfoFactory();

}
