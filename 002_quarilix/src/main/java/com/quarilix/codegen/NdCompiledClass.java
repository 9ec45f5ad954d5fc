/*
 * Pairs a fully qualified class name with the bytes of its class file; instances are immutable
 * once built. The generated class loader hands them out from its stored bytes, and the compiler
 * returns them as its output.
 */
package com.quarilix.codegen;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;

public class NdCompiledClass implements Serializable {

    public NdCompiledClass(String fullClassName, byte[] classBytes) {
        this.fullClassName = fullClassName;
        this.classBytes = classBytes;
    }

    public byte[] getClassBytes() {
        return classBytes;
    }

    public String getClassName() {
        // The short name is derived from the full name on each call and is not stored.
        return NdBeanInfo.getShortClassName(fullClassName);
    }

    public String getFullClassName() {
        return fullClassName;
    }

    /**
     * Two instances are equal only when their names match through areIdentical and their byte
     * arrays match through areEqual. The bytes are compared only after the names match.
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof NdCompiledClass) {
            boolean rc = NdBaseObject.areIdentical(fullClassName,
                ((NdCompiledClass)o).fullClassName);
            if (rc)
                rc = NdBaseObject.areEqual(classBytes, ((NdCompiledClass)o).classBytes);
            return rc;
        }
        return false;
    }

    /**
     * The hash uses the byte count rather than the byte content, so hashing stays cheap. A null
     * name or null bytes adds 0. For example, a name hash of 100 and 512 bytes give 612.
     */
    public int hashCode() {
        return ((fullClassName != null ? fullClassName.hashCode() : 0) +
            (classBytes != null ? classBytes.length : 0));
    }

    //Data/utility data members.

    private final String fullClassName;
    private final byte[] classBytes;
}
