/*
 * Represents a type variable such as T through its erasure: the raw class is computed from the
 * variable's bounds, and the variable's name is kept as its only generic parameter name. It always
 * reports itself as generic and open with no arguments. It is built either from a reflective
 * TypeVariable or from the text that buildResourcePropertyValue writes, and in both cases an array
 * erasure gets a class info for its component.
 */
package com.quarilix.objects.java5;

import com.quarilix.objects.java.ClassMappings;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * This implements GenericType for java.lang.Type objects that are TypeVariable objects.  These are the erasure classes
 * along with type variable names.
 */
public final class NdJavaTypeVariableTypeInfo extends NdTypeInfo
{
    private final NdJava5ClassTypeInfo componentInfo; // will be null for non-array types
    private final String[] typeVariableNames;

    /**
     * Starts from the first bound's raw class and folds in each further bound until the result
     * reaches Object. For <T extends Number & Comparable<T>>, Number and Comparable are unrelated,
     * so the walk climbs from Number to Object and the erasure is Object.
     */
    private static Class erasureOf(TypeVariable typeVariable)
    {
        Class erasure2;

        Type[] bounds = typeVariable.getBounds();
        if ((bounds != null) && (bounds.length > 0))
        {
            NdTypeInfo ti = NdTypeInfo.createTypeInfo(bounds[0], null);
            erasure2 = ti.getRawClass();

            for (int i = 1; (i < bounds.length) && (!ClassMappings.objectClass.equals(erasure2)); i++)
            {
                NdTypeInfo ti2 = NdTypeInfo.createTypeInfo(bounds[i], null);
                Class erasure1 = ti2.getRawClass();

                if (NdBaseObject.isAssignableFrom(erasure1, erasure2))
                {
                    erasure2 = erasure1;
                }
                else if (!NdBaseObject.isAssignableFrom(erasure2, erasure1))
                {
                    // walk up to a common superclass of both bounds
                    do
                    {
                        erasure2 = erasure2.getSuperclass();
                        // getSuperclass gives null for interfaces, primitives and Object, so the
                        // walk falls back to Object there.
                        if (erasure2 == null)
                        {
                            erasure2 = ClassMappings.objectClass;
                            break;
                        }
                    }
                    while ((!ClassMappings.objectClass.equals(erasure2)) &&
                        (!NdBaseObject.isAssignableFrom(erasure2, erasure1)));
                }
            }
        }
        else
        {
            // A variable with no bounds erases to Object.
            erasure2 = ClassMappings.objectClass;
        }

        return erasure2;
    }

    NdJavaTypeVariableTypeInfo(TypeVariable tv)
    {
        super(tv, erasureOf(tv));

        if (getRawClass().isArray())
        {
            componentInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
        }
        else
            componentInfo = null;

        // Exactly one name, so getGenericParameterNames always returns a one-element array.
        typeVariableNames = new String[] { tv.getName() };
    }

    public NdJavaTypeVariableTypeInfo(NdClassLoadingContext classLoadingContext, ParseCursor cursor)
        throws ClassNotFoundException
    {
        super(classLoadingContext, cursor);

        if (getRawClass().isArray())
        {
            componentInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
        }
        else
            componentInfo = null;

        typeVariableNames = new String[1];

        // Reads the variable name up to the next separator.
        int newPos = cursor.text.indexOf("|", cursor.position);
        typeVariableNames[0] = cursor.text.substring(cursor.position, newPos);
        cursor.position = newPos + 1;
    }

    @Override
    String computeTypeName()
    {
        return getSimpleTypeName(getRawClass(), getToReflectType());
    }

    @Override
    StringBuffer buildResourcePropertyValue()
    {
        StringBuffer retVal = super.buildResourcePropertyValue();

        retVal.append("|");
        retVal.append(typeVariableNames[0]);

        retVal.append("|");

        return retVal;
    }

    public boolean isGenericType()
    {
        return true;
    }

    public boolean isOpenGenericType()
    {
        return true;
    }

    public GenericType[] getGenericArguments()
    {
        return EMPTY_TYPES;
    }

    public String[] getGenericParameterNames()
    {
        return typeVariableNames;
    }

    public boolean isArray()
    {
        return getRawClass().isArray();
    }

    public GenericType getComponentType()
    {
        return componentInfo;
    }
}
