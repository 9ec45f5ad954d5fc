package com.quarilix.objects.java;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Hashtable;

/**
 * The class provider of Java classes: it describes the classes of the Java virtual machine as
 * external classes (NdExternalJavaClass), loading them through its class loading context.
 */
public class NdExternalJavaClassProvider implements NdExternalClassProvider {

	/** The type descriptor of a Java class: this provider's class and the Java class. */
	public static class NdJavaTypeDescriptor extends NdExternalTypeDescriptor implements NdExternalJavaType {
		/**
		 * Fixed so that descriptors serialized earlier still deserialize; change it only when the
		 * serialized form stops being compatible.
		 */
		static final long serialVersionUID = -3409672215536711028L;

		public NdJavaTypeDescriptor(Class javaClass) {
			// Names the provider by its class rather than an instance, so a descriptor holds no
			// reference to a provider.
			super(NdExternalJavaClassProvider.class, javaClass);
		}

		public Class getJavaClass() {
			return (Class) getNativeTypeDescriptor();
		}

		protected String getTypeName() {
			return getJavaClass().getName();
		}
	}

	private final NdClassLoadingContext classLoadingContext;

	/** Java class -> NdExternalJavaClass */
	private final Hashtable externalClasses = new Hashtable();

	/** External classes found by their name, as opposed to those reached through members. */
	private final Hashtable explicitClasses = new Hashtable();

	public NdExternalJavaClassProvider() {
		this(null);
	}

	/**
	 * @param classLoadingContext the context classes are loaded through; null for the class loader
	 * of the current thread.
	 */
	public NdExternalJavaClassProvider(NdClassLoadingContext classLoadingContext) {
		this.classLoadingContext = classLoadingContext;
	}

	public NdClassLoadingContext getClassLoadingContext() {
		return classLoadingContext;
	}

	public static NdExternalTypeDescriptor getTypeDescriptor(Class javaClass) {
		// A null class gives a null descriptor, so callers can pass an absent type straight
		// through.
		return (javaClass == null) ? null : new NdJavaTypeDescriptor(javaClass);
	}

	/** The external class of a Java class, made once per class. */
	public synchronized NdExternalJavaClass getExternalClass(Class javaClass) {
		// The method is synchronized so two threads asking for the same class get one instance;
		// the Hashtable alone would not stop both from making one.
		NdExternalJavaClass externalClass = (NdExternalJavaClass) externalClasses.get(javaClass);
		if (externalClass == null) {
			externalClass = new NdExternalJavaClass(this, javaClass);
			externalClasses.put(javaClass, externalClass);
		}
		return externalClass;
	}

	private Class loadClass(String className) throws ClassNotFoundException {
		if (classLoadingContext != null) {
			return classLoadingContext.classForName(className);
		}
		// The context class loader may be null, so this class's own loader is used instead; the
		// class is initialized on loading.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, (loader != null) ? loader : NdExternalJavaClassProvider.class.getClassLoader());
	}

	/**
	 * @return the external class of the named Java class
	 * @throws NdClassImportException when no such class can be loaded
	 */
	public NdExternalClass findExternalClass(String className) throws NdClassImportException {
		NdExternalJavaClass externalClass;
		try {
			// Only ClassNotFoundException is wrapped; other loading errors pass through unchanged.
			externalClass = getExternalClass(loadClass(className));
		} catch (ClassNotFoundException e) {
			throw new NdClassImportException(e);
		}
		// Only classes looked up by name are marked explicit; the table is used as a set, with
		// each class as both key and value.
		explicitClasses.put(externalClass, externalClass);
		return externalClass;
	}

	/**
	 * @return the external class of a Java type descriptor, or null for a descriptor of another provider.
	 */
	public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor implementationClass) {
		// Descriptors of other providers give null rather than an exception.
		if (implementationClass instanceof NdExternalJavaType) {
			return getExternalClass(((NdExternalJavaType) implementationClass).getJavaClass());
		}
		return null;
	}

	public boolean isExplicit(NdExternalClass externalClass) {
		return explicitClasses.containsKey(externalClass);
	}
}
