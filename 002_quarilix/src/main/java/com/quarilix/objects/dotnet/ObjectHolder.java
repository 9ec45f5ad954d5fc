/*
 * Serializable mutable box around one value; RuntimeSupport.createObjectHolder makes instances.
 */
package com.quarilix.objects.dotnet;

import java.io.Serializable;

public interface ObjectHolder extends Serializable {
    Object getValue();

    void setValue(Object value);
}
