package com.quarilix.codegen;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.util.NdBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Encapsulates a compiled class. Compiled classes are entirely byte streams.
 */
public class NdCompiledClass implements Externalizable {

    /** Full class name */
    private String fullClassName;

    /** Actual byte stream */
    private byte[] classBytes;

    /**
     * Constructor exists for use by serialization facilities only. <b>NEVER</b> call directly.
     */
    public NdCompiledClass() {
    }

    /**
     * Keeps the given array itself rather than a copy, so later changes by the caller show through
     * getClassBytes and equals.
     */
    public NdCompiledClass(String className, byte[] bts) {

        super();

        fullClassName = className;
        classBytes = bts;
    }

    /**
     * Private mechanism to marshal fields.
     *
     * @param stream Stream.
     * @exception IOException if there is a problem writing the stream
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {

        // The name is written first, ahead of the default field data, and readObject must read it
        // back in this same order.
        NdDotNETLib.writeStringHelper(stream, fullClassName);
        NdDotNETLib.defaultWriteObjectHelper(stream, this);
    }

    /**
     * Private mechanism to marshal fields.
     *
     * @param stream Stream.
     * @exception IOException if there is a problem reading the stream
     * @exception ClassNotFoundException if there is a problem reading the stream
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

        // Must mirror writeObject: the name string is read before the default field data.
        fullClassName = NdDotNETLib.readStringHelper(stream);
        NdDotNETLib.defaultReadObjectHelper(stream, this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void writeExternal(ObjectOutput stream) throws IOException {

        // Wire order is the name string, then the byte array as one object; readExternal depends
        // on this order.
        NdDotNETLib.writeStringHelper(stream, fullClassName);
        stream.writeObject(classBytes);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {

        fullClassName = NdDotNETLib.readStringHelper(stream);
        // The cast fails with ClassCastException if the stream holds anything other than a byte
        // array at this position.
        classBytes = (byte[]) stream.readObject();
    }

    /**
     * Get bytes that represent the compiled class
     */
    public byte[] getClassBytes() {

        return classBytes;
    }

    /**
     * Get short class name without package
     */
    public String getClassName() {

        // Derived from the full name on each call, so it follows any change made to fullClassName
        // by deserialization.
        return NdBeanInfo.getShortClassName(fullClassName);
    }

    /**
     * Get full class name with package
     */
    public String getFullClassName() {

        return fullClassName;
    }

    /**
     * Equality model is simple+expensive; it is based on name being identical, plus byte
     * streams being identical.
     *
     * @param obj Object
     * @return <code>true</code> if equal, else <code>false</code>.
     */
    @Override
    public boolean equals(Object obj) {

        boolean ret;

        if (obj == this) {

            ret = true;
        } else if (obj instanceof NdCompiledClass) {

            // Names are compared first so that the costlier byte comparison runs only when the
            // names already match.
            ret = NdBaseObject.areIdentical(fullClassName, ((NdCompiledClass) obj).fullClassName);

            if (ret) {

                ret = NdBaseObject.areEqual(classBytes, ((NdCompiledClass) obj).classBytes);
            }
        } else {

            ret = false;
        }
        return ret;
    }

    /**
     * Hash code is a very simple calculation; uses length of byte stream.
     *
     * @return Hash code.
     */
    @Override
    public int hashCode() {

        // Uses only the array length and not its contents, so it stays consistent with equals:
        // equal bytes always have equal length. A null name or null bytes adds 0.
        return (fullClassName != null ? fullClassName.hashCode() : 0) +
                (classBytes != null ? classBytes.length : 0);
    }
}
