package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CachedString implements Serializable {
    /**
     * Creates a CachedString object with the specified string.
     *
     * @param value the String object from which this CachedString object is to be initialized.
     */
    public CachedString(String value) {
        // A null value throws here, so value is never null after construction.
        this.value = value;
        hash = this.value.hashCode();
    }

    /**
     * Serializes this CachedString object using the specified stream.
     * @serialData the cached hash code followed by the contents of <code>value</code>.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // Written as the cached hash followed by the string, which readObject reads back in the
        // same order.
        out.writeInt(hash);
        NdDotNETLib.writeStringHelper(out, value);
    }

    /**
     * Deserializes this CachedString object using the specified stream.
     * @serialData expects the cached hash code followed by the contents of <code>value</code>.
     */
    private void readObject(ObjectInputStream in)
            throws java.io.IOException, java.lang.ClassNotFoundException {
        // Trusts the stored hash instead of recomputing it from the string.
        hash = in.readInt();
        value = NdDotNETLib.readStringHelper(in);
    }

    /**
     * Returns the hash code for this string.
     *
     * @return a hash code value.
     */
    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Tests if the specified object is identical to this object.
     *
     * @param o - the specified object.
     * @return true if the specified object is identical; false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Also matches a plain value, but String.equals does not match back, so equality is not
        // symmetric.
        return (o instanceof CachedString) ? NdBaseObject.areIdentical(value, ((CachedString) o).value) : NdBaseObject.areIdentical(value, o);
    }

    /**
     * Returns the <code>String</code> held by this object.
     *
     * @return A string representation of this object.
     */
    @Override
    public String toString() {
        return value;
    }

    /*
     * Written and read by the custom serialization methods.
     */
    private transient String value;
    private transient int hash;
}
