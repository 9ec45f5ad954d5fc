/*
 * Describes a plain, generic or array Java class for the type model, built either from reflection
 * (a Class, its type variables and an optional ParameterizedType) or by parsing the text that
 * buildResourcePropertyValue writes. Both routes fill the same three fields: array component info,
 * declared type parameter names and an optional generic signature. When the signature is present
 * it replaces the inherited raw name, while computeTypeName always derives the readable name from
 * the erased class. A class info never carries actual type arguments, so getGenericArguments is
 * always empty.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;

/**
 * This implements TypeInfo for Java classes, including generic classes and arrays.
 */
public final class NdJava5ClassTypeInfo extends NdTypeInfo implements NdClassTypeInfo
{
    /**
     * Built recursively, one info per array dimension; the recursion stops at the first non-array
     * component.
     */
    private final NdJava5ClassTypeInfo componentInfo; // will be null for non-array types
    private final String[] genericParameterNames;
    private final String genericSignature;


    /**
     * The other reflective constructors delegate here; owningType may be null, and only a non-null
     * one produces a generic signature.
     */
    NdJava5ClassTypeInfo(Class rawClass, TypeVariable[] typeVariables, ParameterizedType owningType)
    {
        super(rawClass, rawClass);

        if (rawClass.isArray())
        {
            componentInfo = new NdJava5ClassTypeInfo(rawClass.getComponentType());
        }
        else
            componentInfo = null;

        // With no type variables the shared EMPTY_STRINGS array is used, so isGenericType reports
        // false.
        if (typeVariables.length > 0)
        {
            genericParameterNames = new String[typeVariables.length];
            for (int i = 0; i < typeVariables.length; i++)
            {
                genericParameterNames[i] = typeVariables[i].getName();
            }
        }
        else
            genericParameterNames = EMPTY_STRINGS;

        if (owningType != null)
        {
            String sig = getSimpleTypeName(rawClass, owningType);
            genericSignature = sig;
        }
        else
            genericSignature = null;
    }

    NdJava5ClassTypeInfo(Class rawClass, TypeVariable[] typeVariables)
    {
        this(rawClass, typeVariables, null);
    }

    /**
     * Builds the type info from the class alone; the actual type arguments are not available from a Class.
     */
    NdJava5ClassTypeInfo(Class rawClass)
    {
        this(rawClass, rawClass.getTypeParameters());
    }

    NdJava5ClassTypeInfo(ParameterizedType pt)
    {
        // The names come from the raw class's declared type variables; the actual arguments of pt
        // only reach the signature.
        this((Class) pt.getRawType(), ((Class) pt.getRawType()).getTypeParameters(), pt);
    }

    public NdJava5ClassTypeInfo(NdClassLoadingContext classLoadingContext, ParseCursor cursor)
        throws ClassNotFoundException
    {
        super(classLoadingContext, cursor);

        if (getRawClass().isArray())
        {
            componentInfo = new NdJava5ClassTypeInfo(getRawClass().getComponentType());
        }
        else
            componentInfo = null;

        // Reads the parameter count; if no separator follows, indexOf gives -1 and substring
        // throws.
        int newPos = cursor.text.indexOf("|", cursor.position);
        String p0 = cursor.text.substring(cursor.position, newPos);

        int numParams;
        try
        {
            numParams = Integer.parseInt(p0);
        }
        catch (NumberFormatException nfe)
        {
            // A non-numeric count is rethrown unchecked, so the constructor still declares only
            // ClassNotFoundException.
            throw new NdWrappedRuntimeException(nfe);
        }

        cursor.position = newPos + 1;

        genericParameterNames = new String[numParams];
        for (int i = 0; i < numParams; i++)
        {
            int newPos3 = cursor.text.indexOf("|", cursor.position);
            genericParameterNames[i] = cursor.text.substring(cursor.position, newPos3);
            cursor.position = newPos3 + 1;
        }

        // A separator right at the cursor means an empty field, i.e. no signature; for names K and
        // V and no signature this part reads 2|K|V||.
        int newPos4 = cursor.text.indexOf("|", cursor.position);
        if (newPos4 != cursor.position)
        {
            genericSignature = cursor.text.substring(cursor.position, newPos4);
        }
        else
            genericSignature = null;

        cursor.position = newPos4 + 1;
    }

    @Override
    StringBuffer buildResourcePropertyValue()
    {
        // The base fields come first, and the parse constructor likewise calls super before
        // reading this suffix.
        StringBuffer retVal = super.buildResourcePropertyValue();

        // add the generic params count
        retVal.append(genericParameterNames.length);

        // add the generic param names
        for (int i = 0; i < genericParameterNames.length; i++)
        {
            retVal.append("|");
            retVal.append(genericParameterNames[i]);
        }
        retVal.append("|");

        // add the generic signature if present
        if (genericSignature != null)
        {
            retVal.append(genericSignature);
        }
        retVal.append("|");

        return retVal;
    }

    public boolean isGenericType()
    {
        return (genericParameterNames.length > 0);
    }

    public boolean isOpenGenericType()
    {
        // Without actual arguments, any class with type parameters counts as open.
        return isGenericType();
    }

    public GenericType[] getGenericArguments()
    {
        return EMPTY_TYPES;
    }

    public String[] getGenericParameterNames()
    {
        return genericParameterNames;
    }

    public boolean isArray()
    {
        return getRawClass().isArray();
    }

    public GenericType getComponentType()
    {
        return componentInfo;
    }

    @Override
    String computeTypeName()
    {
        Class rawClass = getRawClass();

        int numDim = 0;

        // Unwraps each array level; for String[][] numDim ends at 2 and the result is
        // java.lang.String[][] rather than the reflective [[Ljava.lang.String;.
        while (rawClass.isArray())
        {
            numDim++;
            rawClass = rawClass.getComponentType();
        }

        String baseName = rawClass.getName();
        if (numDim > 0)
        {
            for (int i = 0; i < numDim; i++)
            {
                baseName = baseName + "[]";
            }

        }

        return baseName;
    }

    @Override
    String computeRawName()
    {
        // The signature taken from a ParameterizedType, if any, takes precedence over the name the
        // base class computes.
        if (genericSignature != null)
        {
            return genericSignature;
        }
        else
            return super.computeRawName();
    }
}
