/*
 * Presents a Java class as an external class of the object model, building its bean properties and
 * public methods from NdBeanInfo and wrapping each Java object in a JavaObject. The bean info, the
 * declared methods and the declared properties are computed on first use and kept, each under this
 * instance's lock. Each reflective Method maps to one NdExternalJavaMethod held by the external
 * class of the method's declaring class, which the provider supplies. Method lookup matches
 * argument type descriptors against parameter types. Instance creation calls the first public
 * constructor whose parameters take the given arguments.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.BeanDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class of the Java virtual machine seen as an external class: its bean properties and its
 * methods, described through NdBeanInfo, and its instances.
 */
public class NdExternalJavaClass extends NdExternalClassBase implements NdExternalJavaType {

	/** A Java object seen as an instance of an external Java class. */
	private static class JavaObject implements NdExternalObject {
		private final NdExternalClass externalClass;
		private final Object implementation;

		/**
		 * Holds only the class and the wrapped object; every mapInstance and mapTransientInstance
		 * call makes a fresh wrapper, so one Java object can have several wrappers.
		 */
		JavaObject(NdExternalClass externalClass, Object implementation) {
			this.externalClass = externalClass;
			this.implementation = implementation;
		}

		public NdExternalClass getExternalClass() {
			return externalClass;
		}

		public void reset(NdExecutionContext executionContext) {
			// a Java object holds no per-context state
		}

		public Object getImplementation() {
			return implementation;
		}

		public String toString() {
			return String.valueOf(implementation);
		}
	}

	private final NdExternalJavaClassProvider provider;
	private final Class javaClass;
	/**
	 * Taken once from the provider's static getTypeDescriptor when the class is built, so it
	 * cannot change afterwards.
	 */
	private final NdExternalTypeDescriptor implementationClass;

	/**
	 * These three caches stay null until first asked for and are filled inside synchronized
	 * methods.
	 */
	private NdBeanInfo beanInfo;
	private NdExternalMethod[] declaredMethods;
	private NdExternalProperty[] declaredProperties;
	/** Method -> NdExternalJavaMethod */
	private final Hashtable methods = new Hashtable();

	/**
	 * Zero-length, so one instance can be shared by every class without callers seeing shared
	 * contents.
	 */
	private static final NdExternalProperty[] NO_PROPERTIES = new NdExternalProperty[0];

	NdExternalJavaClass(NdExternalJavaClassProvider provider, Class javaClass) {
		this.provider = provider;
		this.javaClass = javaClass;
		this.implementationClass = NdExternalJavaClassProvider.getTypeDescriptor(javaClass);
	}

	public Class getJavaClass() {
		return javaClass;
	}

	private synchronized NdBeanInfo getNdBeanInfo() {
		if (beanInfo == null) {
			try {
				beanInfo = NdBeanInfo.getNdBeanInfo(provider.getClassLoadingContext(), javaClass);
			} catch (IntrospectionException e) {
				// Wrapped so that callers such as getDeclaredMethods need not declare
				// IntrospectionException; beanInfo stays null after a failure, so the next call
				// tries again.
				throw new NdWrappedRuntimeException(e);
			}
		}
		return beanInfo;
	}

	/** The external class of a Java class of the same provider. */
	NdExternalJavaClass externalClassOf(Class c) {
		return provider.getExternalClass(c);
	}

	/** The external method of a Java method, made once per method. */
	synchronized NdExternalJavaMethod externalMethodOf(Method method, MethodDescriptor descriptor) {
		NdExternalJavaMethod m = (NdExternalJavaMethod) methods.get(method);
		if (m == null) {
			NdExternalJavaClass declaring = (method.getDeclaringClass() == javaClass) ? this : externalClassOf(method.getDeclaringClass());
			// An inherited method is handed to the external class of its declaring class, so this
			// map only ever holds methods that javaClass declares itself; note that this lock is
			// still held during that call.
			if (declaring != this) {
				return declaring.externalMethodOf(method, descriptor);
			}
			m = new NdExternalJavaMethod(this, method, descriptor);
			methods.put(method, m);
		}
		return m;
	}

	public String getName() {
		return javaClass.getName();
	}

	public NdExternalTypeDescriptor getImplementationClass() {
		return implementationClass;
	}

	public NdExternalClass getSuperclass() {
		Class superClass = javaClass.getSuperclass();
		// Class.getSuperclass answers null for Object, for interfaces and for primitive types, and
		// these then have no external superclass.
		return (superClass == null) ? null : externalClassOf(superClass);
	}

	public boolean isInterface() {
		return javaClass.isInterface();
	}

	public NdExternalClass[] getDeclaredInterfaces() {
		Class[] interfaces = javaClass.getInterfaces();
		NdExternalClass[] result = new NdExternalClass[interfaces.length];
		for (int i = 0; i < interfaces.length; i++) {
			result[i] = externalClassOf(interfaces[i]);
		}
		return result;
	}

	/** The public methods that this class declares itself, property accessors aside. */
	public synchronized NdExternalMethod[] getDeclaredMethods() {
		if (declaredMethods == null) {
			MethodDescriptor[] mds = getNdBeanInfo().getOnlyMethodDescriptors();
			Vector v = new Vector();
			for (int i = 0; i < mds.length; i++) {
				Method m = mds[i].getMethod();
				// Inherited and non-public methods are left to the classes that declare them.
				if (m.getDeclaringClass() == javaClass && Modifier.isPublic(m.getModifiers())) {
					v.addElement(externalMethodOf(m, mds[i]));
				}
			}
			declaredMethods = new NdExternalMethod[v.size()];
			v.copyInto(declaredMethods);
		}
		return declaredMethods;
	}

	private static boolean declares(Class c, Method m) {
		return m != null && m.getDeclaringClass() == c;
	}

	/** The bean properties whose accessors this class declares itself. */
	public synchronized NdExternalProperty[] getDeclaredProperties() {
		if (declaredProperties == null) {
			PropertyDescriptor[] pds = getNdBeanInfo().getPropertyDescriptors();
			Vector v = new Vector();
			for (int i = 0; i < pds.length; i++) {
				PropertyDescriptor pd = pds[i];
				// A property counts as declared here when any one of its accessors is declared
				// here, so a property whose getter is inherited but whose setter is overridden
				// shows up both here and in the superclass.
				boolean declared = declares(javaClass, pd.getReadMethod()) || declares(javaClass, pd.getWriteMethod());
				if (pd instanceof IndexedPropertyDescriptor) {
					IndexedPropertyDescriptor ipd = (IndexedPropertyDescriptor) pd;
					// Indexed properties are also checked on their indexed accessors, and become
					// NdExternalJavaIndexedProperty rather than NdExternalJavaProperty.
					declared = declared || declares(javaClass, ipd.getIndexedReadMethod()) || declares(javaClass, ipd.getIndexedWriteMethod());
					if (declared) {
						v.addElement(new NdExternalJavaIndexedProperty(this, ipd));
					}
				} else if (declared) {
					v.addElement(new NdExternalJavaProperty(this, pd));
				}
			}
			declaredProperties = new NdExternalProperty[v.size()];
			v.copyInto(declaredProperties);
		}
		return declaredProperties;
	}

	/** Java beans have no static properties. */
	public NdExternalProperty[] getDeclaredStaticProperties() {
		return NO_PROPERTIES;
	}

	private BeanDescriptor getBeanDescriptor() {
		return getNdBeanInfo().getBeanInfo().getBeanDescriptor();
	}

	public boolean isExpert() {
		BeanDescriptor bd = getBeanDescriptor();
		return bd != null && bd.isExpert();
	}

	public boolean isHidden() {
		BeanDescriptor bd = getBeanDescriptor();
		return bd != null && bd.isHidden();
	}

	public boolean isCustomizable() {
		BeanDescriptor bd = getBeanDescriptor();
		return bd != null && bd.getCustomizerClass() != null;
	}

	/** A public concrete class with a public constructor. */
	public boolean isInstantiable() {
		int mods = javaClass.getModifiers();
		// getConstructors returns public constructors only, so a non-empty array means at least
		// one public constructor.
		return Modifier.isPublic(mods) && !Modifier.isAbstract(mods) && !javaClass.isInterface()
			&& !javaClass.isPrimitive() && !javaClass.isArray() && javaClass.getConstructors().length > 0;
	}

	/** The Java class of an argument's type descriptor, or null when it is unknown. */
	private static Class javaClassOf(NdExternalTypeDescriptor descriptor) {
		return (descriptor instanceof NdExternalJavaType) ? ((NdExternalJavaType) descriptor).getJavaClass() : null;
	}

	/** Whether a parameter of the given type takes an argument of the given class (null: unknown). */
	private static boolean accepts(Class parameterType, Class argumentType) {
		if (argumentType == null) {
			// An unknown argument type is treated as if the argument might be null, which no
			// primitive parameter can take.
			return !parameterType.isPrimitive();
		}
		// Both sides go through NdJavaTypes.getBoxedType before the assignability test, so
		// primitive and object forms of a type are compared on the same footing.
		return NdJavaTypes.getBoxedType(parameterType).isAssignableFrom(NdJavaTypes.getBoxedType(argumentType));
	}

	/**
	 * Looks up a public method, declared or inherited, by name and argument types. An exact match
	 * wins; otherwise exactly one method must take the arguments.
	 */
	public NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] argumentDescriptors)
		throws NdAmbiguousMethodException, NoSuchMethodException {
		// A null descriptor array means a call with no arguments.
		int count = (argumentDescriptors == null) ? 0 : argumentDescriptors.length;
		Class[] argumentTypes = new Class[count];
		for (int i = 0; i < count; i++) {
			// Descriptors that are not NdExternalJavaType yield null, meaning the type is unknown.
			argumentTypes[i] = javaClassOf(argumentDescriptors[i]);
		}
		Method[] candidates = javaClass.getMethods();
		Method found = null;
		boolean ambiguous = false;
		for (int i = 0; i < candidates.length; i++) {
			Method m = candidates[i];
			Class[] params = m.getParameterTypes();
			if (!m.getName().equals(name) || params.length != count) {
				continue;
			}
			boolean exact = true;
			boolean fits = true;
			// The loop stops at the first parameter that does not fit; an exact match always fits
			// as well, and with no arguments every method of the name is exact.
			for (int j = 0; j < count && fits; j++) {
				exact = exact && params[j] == argumentTypes[j];
				fits = accepts(params[j], argumentTypes[j]);
			}
			// The first exact match wins at once and clears any ambiguity found so far.
			if (exact) {
				found = m;
				ambiguous = false;
				break;
			}
			// No most-specific choice is made: for an Integer argument, foo(Object) and
			// foo(Number) both fit, neither is exact, and the lookup fails as ambiguous.
			if (fits) {
				ambiguous = (found != null);
				found = m;
			}
		}
		if (ambiguous) {
			throw new NdAmbiguousMethodException(NdStrings.formatTwo("AmbiguousMethod", name, getName()));
		}
		if (found == null) {
			throw new NoSuchMethodException(NdStrings.formatTwo("MethodNotFound", name, getName()));
		}
		// No method descriptor is passed because getMethods gives only the reflective Method.
		return externalMethodOf(found, null);
	}

	/** Looks a property up in this class, then in its superclass and its interfaces; null if none. */
	public NdExternalProperty lookupProperty(String name) {
		// Properties declared here shadow same-named ones further up.
		NdExternalProperty[] properties = getDeclaredProperties();
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equals(name)) {
				return properties[i];
			}
		}
		NdExternalProperty result = null;
		NdExternalClass superClass = getSuperclass();
		// A superclass match is preferred over any interface; each direct interface is then tried
		// in getInterfaces order, and each one recurses into its own interfaces.
		if (superClass != null) {
			result = superClass.lookupProperty(name);
		}
		NdExternalClass[] interfaces = getDeclaredInterfaces();
		for (int i = 0; result == null && i < interfaces.length; i++) {
			result = interfaces[i].lookupProperty(name);
		}
		return result;
	}

	public NdExternalProperty lookupStaticProperty(String name) {
		return null;
	}

	public NdExternalObject mapInstance(NdExecutionContext context, Object internalObject, Object constructionData) {
		// All four mapping variants ignore the context, the arguments and the construction data.
		return new JavaObject(this, internalObject);
	}

	public NdExternalObject mapInstance(NdExecutionContext context, Object internalObject, Object[] args, Object constructionData) {
		return new JavaObject(this, internalObject);
	}

	public NdExternalObject mapTransientInstance(NdExecutionContext context, Object internalObject, Object constructionData) {
		return new JavaObject(this, internalObject);
	}

	public NdExternalObject mapTransientInstance(NdExecutionContext context, Object internalObject, Object[] args, Object constructionData) {
		return new JavaObject(this, internalObject);
	}

	/**
	 * Creates a Java object with the public constructor that takes the arguments
	 * (an Object[], or null for the no-argument constructor).
	 */
	public NdExternalObject createInstance(NdExecutionContext context, Object constructionData, Object internalObjectArgs)
		throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Anything other than an Object[], null included, is treated as no arguments.
		Object[] args = (internalObjectArgs instanceof Object[]) ? (Object[]) internalObjectArgs : new Object[0];
		Constructor[] constructors = javaClass.getConstructors();
		for (int i = 0; i < constructors.length; i++) {
			Class[] params = constructors[i].getParameterTypes();
			boolean fits = params.length == args.length;
			for (int j = 0; fits && j < params.length; j++) {
				// A null argument fits any non-primitive parameter, since its class is unknown.
				fits = accepts(params[j], (args[j] == null) ? null : args[j].getClass());
			}
			// The first fitting constructor is used, and getConstructors returns constructors in
			// no particular order, so overloads that take the same arguments may be picked
			// unpredictably.
			if (fits) {
				// Exceptions from newInstance reach the caller unchanged; one thrown by the
				// constructor itself arrives wrapped in InvocationTargetException.
				return new JavaObject(this, constructors[i].newInstance(args));
			}
		}
		throw new InstantiationException(NdStrings.formatOne("NoMatchingConstructor", getName()));
	}

	public void unmapInstance(NdExecutionContext context, Object internalObject) {
		// nothing is kept per instance
	}

	public String toString() {
		return getName();
	}
}
