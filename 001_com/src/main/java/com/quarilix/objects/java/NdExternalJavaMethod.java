/*
 * Wraps a reflective Method and its optional bean MethodDescriptor as an external method. When
 * there is no descriptor, the descriptive getters fall back to the method itself, and parameters
 * are built once on first request and then cached. The object serves as its own runtime binding:
 * invoke hands the call to an invoker if one has been set, and otherwise calls the Method by
 * reflection on the external object's implementation.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdBoundExternalMethod;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethodBase;
import com.quarilix.objects.base.NdExternalMethodInvoker;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalParameterBase;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;

import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A public method of a Java class seen as an external method. It is its own runtime binding and
 * invokes the method by reflection, unless another invoker has been set.
 */
public class NdExternalJavaMethod extends NdExternalMethodBase implements NdBoundExternalMethod {

	private final NdExternalJavaClass declaringClass;
	private final Method method;
	private final MethodDescriptor descriptor;
	/**
	 * Null until getParameters first runs; later calls return this same array.
	 */
	private NdExternalParameter[] parameters;
	/**
	 * Null until setInvoker is called; while it is set, invoke never uses reflection.
	 */
	private NdExternalMethodInvoker invoker;

	NdExternalJavaMethod(NdExternalJavaClass declaringClass, Method method, MethodDescriptor descriptor) {
		this.declaringClass = declaringClass;
		this.method = method;
		this.descriptor = descriptor;
	}

	public NdExternalClass getDeclaringClass() {
		return declaringClass;
	}

	public String getName() {
		return method.getName();
	}

	public String getShortDescription() {
		// Without a descriptor, the method name stands in as the description.
		return (descriptor != null) ? descriptor.getShortDescription() : method.getName();
	}

	public boolean isExpert() {
		return descriptor != null && descriptor.isExpert();
	}

	public boolean isHidden() {
		return descriptor != null && descriptor.isHidden();
	}

	public boolean isStatic() {
		return Modifier.isStatic(method.getModifiers());
	}

	/** The descriptor of the return type; null for a void method. */
	public NdExternalTypeDescriptor getReturnType() {
		Class type = method.getReturnType();
		// A void method yields null rather than a descriptor; other return types, primitives
		// included, get a Java type descriptor.
		return (type == Void.TYPE) ? null : NdExternalJavaClassProvider.getTypeDescriptor(type);
	}

	public synchronized NdExternalParameter[] getParameters() {
		if (parameters == null) {
			Class[] types = method.getParameterTypes();
			// The descriptor may be missing, or may list fewer parameter descriptors than the
			// method has parameters.
			ParameterDescriptor[] pds = (descriptor != null) ? descriptor.getParameterDescriptors() : null;
			parameters = new NdExternalParameter[types.length];
			for (int i = 0; i < types.length; i++) {
				// The name comes from the matching parameter descriptor when there is one;
				// otherwise a positional name is used, so a third parameter without a descriptor
				// is named "arg2".
				String name = (pds != null && i < pds.length && pds[i] != null) ? pds[i].getName() : "arg" + i;
				parameters[i] = new NdExternalParameterBase(name, NdExternalJavaClassProvider.getTypeDescriptor(types[i]));
			}
		}
		return parameters;
	}

	/**
	 * No separate binding object exists, so callers invoke through this method itself.
	 */
	public NdBoundExternalMethod getRuntimeBinding() {
		return this;
	}

	public void setInvoker(NdExternalMethodInvoker newInvoker) {
		this.invoker = newInvoker;
	}

	/** Invokes the method on the object's Java implementation (none for a static method). */
	public Object invoke(NdExecutionContext executionContext, NdExternalObject object, Object[] parameters)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException {
		if (invoker != null) {
			// The invoker receives the same arguments, and its result is returned unchanged.
			return invoker.invoke(executionContext, object, parameters);
		}
		// Method.invoke ignores the receiver for static methods, so null is passed for them.
		Object target = (isStatic() || object == null) ? null : object.getImplementation();
		// An exception thrown by the called method arrives wrapped in InvocationTargetException;
		// primitive results come back boxed.
		return method.invoke(target, parameters);
	}

	public Object getNativeSignatureDescriptor() {
		return method;
	}

	public String toString() {
		return method.toString();
	}
}
