package com.quarilix.proxy.rpc;

import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Refers to a {@link Method} in a {@link Serializable} fashion.
 */

public class SerializableMethodRef implements Serializable {
	
	private transient Method method;
	private String className;
	private String methodName;
	private String[] parameterTypeNames;

	/**
	 * @param classType the {@link Class} in which the method resides.
	 * @param methodName the simple name of the method.
	 * @param parameterTypes the parameter types of the method.
	 */

	public SerializableMethodRef(
			Class classType,
			String methodName,
			Class[] parameterTypes) {
		// Only names are kept, so the reference can be serialized. A null or empty parameterTypes
		// array leaves parameterTypeNames null.
		this.className = classType.getName();
		this.methodName = methodName;
		if (parameterTypes != null && parameterTypes.length > 0) {
			this.parameterTypeNames = new String[parameterTypes.length];
			for (int i = 0; i < parameterTypes.length; i++) {
				this.parameterTypeNames[i] = parameterTypes[i].getName();
			}
		}
	}
	
	/**
	 * Resolves the referenced method and caches it.
	 */
	
	public Method resolveMethod()
			throws ClassNotFoundException,
				NoSuchMethodException,
				SecurityException {
		// method is transient, so after deserialization it is looked up again from the names on
		// first use.
		if (method == null) {
			Class classType = NdBaseObject.loadClassOrType(className);
			Class[] parameterTypes = null;
			if (parameterTypeNames != null) {
				parameterTypes = new Class[parameterTypeNames.length];
				for (int i = 0; i < parameterTypeNames.length; i++) {
					parameterTypes[i] = NdBaseObject.loadClassOrType(parameterTypeNames[i]);
				}
			}
			// A null parameterTypes array is treated by getMethod as no parameters, so it finds
			// only public methods with no parameters.
			method = classType.getMethod(methodName, parameterTypes);
		}
		return method;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(className);
		buf.append(".");
		buf.append(methodName);
		buf.append("(");
		if (parameterTypeNames != null) {
			// Every name except the last is followed by a comma, so "a.B.m(x, y)" has no trailing
			// comma and no parameters gives "a.B.m()".
			for (int i = 0; i < parameterTypeNames.length - 1; i++) {
				buf.append(parameterTypeNames[i]);
				buf.append(", ");
			}
			buf.append(parameterTypeNames[parameterTypeNames.length - 1]);
		}
		buf.append(")");
		return buf.toString();
	}

}
