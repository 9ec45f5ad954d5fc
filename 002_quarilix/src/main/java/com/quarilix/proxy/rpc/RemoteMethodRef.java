/*
 * Identifies a public method by its class name, method name and parameter type names, so the
 * reference can be serialized. It resolves back to a reflective Method lazily and caches the
 * result in a transient field.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Reference to a method of a class.
 *
 */

public class RemoteMethodRef implements Serializable {
    private transient Method method;
    private String className;
    private String methodName;
    private String[] parameterTypeNames;


    public RemoteMethodRef(Class p_class, String p_methodName, Class[] p_parameterTypes) {
        this.className = p_class.getName();
        this.methodName = p_methodName;
        // Null and empty parameter arrays both leave the names array null. getMethod then passes
        // null to Class.getMethod, which treats it as no parameters.
        if (p_parameterTypes != null && p_parameterTypes.length > 0) {
            this.parameterTypeNames = new String[p_parameterTypes.length];
            for (int i = 0; i < p_parameterTypes.length; ++i) {
                this.parameterTypeNames[i] = p_parameterTypes[i].getName();
            }
        }
    }

    public Method getMethod()
            throws ClassNotFoundException, NoSuchMethodException, SecurityException {
        // Resolves at most once per instance. After deserialization the transient cache is null,
        // so the first call loads the classes by name again.
        if (this.method == null) {
            Class cls = NdBaseObject.loadClassOrType(this.className);

            Class[] parameterTypes = null;
            if (parameterTypeNames != null) {
                parameterTypes = new Class[this.parameterTypeNames.length];
                for (int i = 0; i < this.parameterTypeNames.length; ++i) {
                    parameterTypes[i] = NdBaseObject.loadClassOrType(this.parameterTypeNames[i]);
                }
            }

            this.method = cls.getMethod(this.methodName, parameterTypes);
        }

        return this.method;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer(this.className);
        buff.append(".");
        buff.append(this.methodName);
        buff.append("(");

        if (parameterTypeNames != null) {

            // Appends every name but the last with a separator, then the last on its own. For
            // example, int and java.lang.String give Foo.bar(int, java.lang.String). When the
            // array is non-null it is never empty, so the last index exists.
            for (int i = 0; i < this.parameterTypeNames.length - 1; ++i) {
                buff.append(parameterTypeNames[i]);
                buff.append(", ");
            }

            buff.append(this.parameterTypeNames[this.parameterTypeNames.length - 1]);
        }

        buff.append(")");

        return buff.toString();
    }
}
