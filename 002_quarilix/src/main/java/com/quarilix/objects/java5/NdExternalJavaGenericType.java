package com.quarilix.objects.java5;

import com.quarilix.objects.java.NdExternalJavaType;

/**
 * An external Java type that also exposes its generic type information.
 */
public interface NdExternalJavaGenericType extends NdExternalJavaType
{
    /**
     * Gets the Generic Type Info for this type
     *
     * @return  The GenericType interface representing this Java Type
     */
    public GenericType getGenericTypeInfo();
}
