package com.quarilix.objects.base;

import java.lang.ref.WeakReference;

/**
 * A handle on an object that does not keep it from being collected. Two handles are equal when
 * they refer to the same object.
 */
public class NdObjectHandle
{
    private final WeakReference reference;
    private final int hashCode;

    public NdObjectHandle(Object object)
    {
        reference = new WeakReference(object);
        // The hash is taken while the object is alive, so it stays the same after the object is
        // collected.
        hashCode = System.identityHashCode(object);
    }

    /**
     * @return the object, or null once it has been collected
     */
    public Object getObject()
    {
        return reference.get();
    }

    public int hashCode()
    {
        return hashCode;
    }

    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NdObjectHandle)) {
            return false;
        }
        Object object = getObject();
        // Once the object is collected, a handle equals only itself, so two handles on a collected
        // object never match.
        return object != null && object == ((NdObjectHandle)other).getObject();
    }
}
