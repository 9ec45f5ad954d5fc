package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A class that holds a Java value and its external type for easy
    hash uniqueness comparisons.
 */
class ValueDescriptorKey implements Serializable {

    static final long serialVersionUID = 2266625539006716298L;

    /**
     * Transient, because default serialization would not handle foreign values; writeObject and
     * readObject carry it through the .NET serialization support instead.
     */
    private transient Object value;
    private NdExternalTypeDescriptor typeDescriptor;
    private NdExternalTypeDescriptor keyTypeDescriptor;

    /**
     * Constructor
     * @param value The java value being held.
     * @param typeDescriptor The external type descriptor for said value.
     */
    ValueDescriptorKey(Object value, NdExternalTypeDescriptor typeDescriptor) {
        this.value = value;
        this.typeDescriptor = typeDescriptor;
        this.keyTypeDescriptor = null;
    }

    /**
     * Constructor
     * @param value The java value being held.
     * @param typeDescriptor The external type descriptor for said value.
     * @param keyTypeDescriptor The external type descriptor for the key, if any.
     */
    ValueDescriptorKey(Object value, NdExternalTypeDescriptor typeDescriptor, NdExternalTypeDescriptor keyTypeDescriptor) {
        this.value = value;
        this.typeDescriptor = typeDescriptor;
        this.keyTypeDescriptor = keyTypeDescriptor;
    }

    /**
     * Returns the java value being held.
     */
    Object getValue() {
        return value;
    }

    /**
     * Returns the external type descriptor for said value.
     * @return The external type descriptor for said value.
     */
    NdExternalTypeDescriptor getTypeDescriptor() {
        return typeDescriptor;
    }

    /**
     * Returns the external type descriptor for the key, if any.
     */
    NdExternalTypeDescriptor getKeyTypeDescriptor() {
        return keyTypeDescriptor;
    }

    public int hashCode() {
        // Each hash is halved before adding, which lowers the risk of int overflow: 2^30 and 2^30
        // give 2^30. A null value or typeDescriptor throws here even though equals accepts nulls.
        int res = (value.hashCode() / 2) + (typeDescriptor.hashCode() / 2);
        if (keyTypeDescriptor != null) {
            // The key hash is mixed in only when present, so keys without a key type hash the same
            // as the two-argument form.
            res = (res / 2) + (keyTypeDescriptor.hashCode() / 2);
        }
        return res;
    }

    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof ValueDescriptorKey) {
            ValueDescriptorKey otherKey = (ValueDescriptorKey)other;
            // Equality is by value, not identity, and all three parts must match, with nulls equal
            // to nulls.
            result = NdBaseObject.areEqual(otherKey.value, value);
            if (result) {
                result = NdBaseObject.areEqual(otherKey.typeDescriptor, typeDescriptor);
            }
            if (result) {
                result = NdBaseObject.areEqual(otherKey.keyTypeDescriptor, keyTypeDescriptor);
            }
        }
        return result;
    }

     private void writeObject(ObjectOutputStream out) throws IOException {
        // The non-transient descriptors are written first, then the value. readObject must read
        // them back in this same order.
        NdDotNETLib.defaultWriteObjectHelper(out, this);
        NdDotNETLib.getJavaSerializationSupport().writeObject(out, value);
     }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        NdDotNETLib.defaultReadObjectHelper(in, this);
        value = NdDotNETLib.getJavaSerializationSupport().readObject(in);
    }

}
