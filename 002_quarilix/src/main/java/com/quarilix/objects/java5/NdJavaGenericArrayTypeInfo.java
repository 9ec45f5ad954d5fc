/*
 * Represents an array whose element type is itself a generic type, such as T[] or List<String>[],
 * by holding the element's GenericType and deriving everything else from it. Its raw class is a
 * one-dimensional array of the element's raw class, and both names are the element's names with []
 * appended. The generic queries, equality and hashing all delegate to the element, and the text
 * form is the base part followed by the element's own text, read back through NdTypeInfo.readType.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.GenericArrayType;

/**
 * This implements TypeInfo for java.lang.Type objects that represent GenericArray types.  Basically, a generic component
 * type with the array of dimensions specified in brackets (e.g. T[]).
 */
public final class NdJavaGenericArrayTypeInfo extends NdTypeInfo
{
    private final GenericType componentType;

    NdJavaGenericArrayTypeInfo(GenericArrayType gat, GenericType componentType1)
    {
        // One dimension only; a deeper array nests another array info as its component.
        super(gat, NdBaseObject.getArrayClass(componentType1.getRawClass(), 1));

        componentType = componentType1;
    }

    private static String arrayJavaName(GenericType ct)
    {
        // The cast requires the component to be an NdTypeInfo; any other GenericType fails with
        // ClassCastException. A component named java.lang.String gives java.lang.String[].
        return ((NdTypeInfo) ct).getTypeName() + "[]";
    }

    private static String arraySourceName(GenericType ct)
    {
        return ((NdTypeInfo) ct).getRawTypeName() + "[]";
    }

    NdJavaGenericArrayTypeInfo(NdTypeInfo componentType)
    {
        super(arrayJavaName(componentType), arraySourceName(componentType),
            NdBaseObject.getArrayClass(componentType.getRawClass(), 1));
        this.componentType = componentType;
    }

    public NdJavaGenericArrayTypeInfo(NdClassLoadingContext classLoadingContext, ParseCursor cursor)
        throws ClassNotFoundException
    {
        super(classLoadingContext, cursor);

        componentType = NdTypeInfo.readType(classLoadingContext, cursor);
    }

    @Override
    String computeTypeName()
    {
        return arrayJavaName(componentType);
    }

    @Override
    String computeRawName()
    {
        return arraySourceName(componentType);
    }

    @Override
    StringBuffer buildResourcePropertyValue()
    {
        StringBuffer retVal = super.buildResourcePropertyValue();

        // Add the component type
        String s = componentType.getResourcePropertyValue();
        retVal.append(s);

        return retVal;
    }

    @Override
    public boolean equals(Object srcObj)
    {
        boolean retVal = false;

        if (srcObj instanceof NdJavaGenericArrayTypeInfo)
        {
            // Equality looks only at the components, and hashCode uses the same component, so the
            // two stay consistent.
            retVal = componentType.equals(((NdJavaGenericArrayTypeInfo) srcObj).componentType);
        }

        return retVal;
    }

    @Override
    public int hashCode()
    {
        return (componentType.hashCode());
    }

    public boolean isGenericType()
    {
        return (componentType.isGenericType());
    }

    public boolean isOpenGenericType()
    {
        return componentType.isOpenGenericType();
    }

    public GenericType[] getGenericArguments()
    {
        return componentType.getGenericArguments();
    }

    public String[] getGenericParameterNames()
    {
        return componentType.getGenericParameterNames();
    }

    public boolean isArray()
    {
        return true;
    }

    public GenericType getComponentType()
    {
        return componentType;
    }
}
