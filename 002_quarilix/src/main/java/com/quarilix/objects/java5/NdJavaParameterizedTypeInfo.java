/*
 * Represents a parameterized use of a generic class, such as Map<String, Integer> or
 * Outer<A>.Inner<B>, keeping the actual type arguments, the matching parameter names and an
 * optional owner type. The reflective constructor pairs each argument with a parameter name,
 * gathering parameters from the raw class and every parameterized owner so that the outermost
 * owner's come first. The text form lists the count, each argument's own text, the names and the
 * owner, and the parse constructor reads them back in that order. Both names are built from the
 * owner or class name plus the arguments' names in angle brackets.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * This implements TypeInfo for java.lang.Type objects that are ParameterizedType objects.  ParameterizedType is just a
 * type that points to another type and specifies the type arguments for the parameters in that type - and, for member
 * types, the owner type as well.
 */
public final class NdJavaParameterizedTypeInfo extends NdTypeInfo
{
    private final GenericType[] typeArguments;
    private final String[] typeParameterNames;
    private final GenericType ownerType;

    /**
     * typeArguments1 must be non-empty and hold one argument per gathered type parameter, owners
     * included, outermost first; advAssert checks both.
     */
    NdJavaParameterizedTypeInfo(ParameterizedType pt, GenericType[] typeArguments1)
    {
        super(pt, (Class) pt.getRawType());

        NdBaseObject.advAssert(typeArguments1.length > 0);

        typeArguments = typeArguments1;

        TypeVariable[] typeParameters = getRawClass().getTypeParameters();

        Type ownerType2 = pt.getOwnerType();
        // Only parameterized owners add parameters; a plain Class owner leaves the raw class's own
        // parameters as they are.
        if (ownerType2 instanceof ParameterizedType)
        {
            int nTypeParams = 0;
            NdArrayList v2 = new NdArrayList();

            if (typeParameters.length > 0)
            {
                nTypeParams += typeParameters.length;
                v2.addElement(typeParameters);
            }

            // Walks outward through the owner chain, so v2 holds the innermost group first.
            while (ownerType2 instanceof ParameterizedType)
            {
                Class type1 = (Class) ((ParameterizedType) ownerType2).getRawType();
                TypeVariable[] typeParameters1 = type1.getTypeParameters();

                if (typeParameters1.length > 0)
                {
                    nTypeParams += typeParameters1.length;
                    v2.addElement(typeParameters1);
                }

                ownerType2 = ((ParameterizedType) ownerType2).getOwnerType();
            }

            // outermost owner's parameters come first
            if (nTypeParams > typeParameters.length)
            {
                // Rebuilt only when an owner contributed parameters; the reverse copy turns v2 =
                // [[B], [A]] for Outer<A>.Inner<B> into [A, B].
                typeParameters = new TypeVariable[nTypeParams];
                int index = 0;
                for (int i = v2.size() - 1; i >= 0; i--)
                {
                    TypeVariable[] typeParameters1 = (TypeVariable[]) v2.elementAt(i);

                    System.arraycopy(typeParameters1, 0, typeParameters, index, typeParameters1.length);
                    index += typeParameters1.length;
                }
            }
        }

        NdBaseObject.advAssert(typeParameters.length == typeArguments1.length);

        typeParameterNames = new String[typeParameters.length];
        for (int i = 0; i < typeArguments1.length; i++)
        {
            typeParameterNames[i] = typeParameters[i].getName();
        }

        Type ownerJavaType = pt.getOwnerType();
        if (ownerJavaType != null)
        {
            // Unlike the parameter walk above, any non-null owner is kept here, including a plain
            // Class owner.
            ownerType = NdTypeInfo.createTypeInfo(ownerJavaType, this);
        }
        else
            ownerType = null;
    }

    public NdJavaParameterizedTypeInfo(NdClassLoadingContext classLoadingContext, ParseCursor cursor)
        throws ClassNotFoundException
    {
        super(classLoadingContext, cursor);

        // Reads the argument count; a non-numeric value is rethrown as an unchecked
        // NdWrappedRuntimeException.
        int newPos = cursor.text.indexOf("|", cursor.position);
        String p0 = cursor.text.substring(cursor.position, newPos);

        int numOfArgs;
        try
        {
            numOfArgs = Integer.parseInt(p0);
        }
        catch (NumberFormatException e)
        {
            throw new NdWrappedRuntimeException(e);
        }

        cursor.position = newPos + 1;

        typeArguments = new GenericType[numOfArgs];
        for (int i = 0; i < numOfArgs; i++)
        {
            // Arguments are read back to back through readType, in the order
            // buildResourcePropertyValue wrote them.
            typeArguments[i] = NdTypeInfo.readType(classLoadingContext, cursor);
        }

        // One name is read per argument, so after parsing the name count equals the argument
        // count.
        typeParameterNames = new String[numOfArgs];
        for (int i = 0; i < numOfArgs; i++)
        {
            int newPos3 = cursor.text.indexOf("|", cursor.position);
            typeParameterNames[i] = cursor.text.substring(cursor.position, newPos3);
            cursor.position = newPos3 + 1;
        }

        int newPos4 = cursor.text.indexOf("|", cursor.position);
        // A separator at the cursor means no owner was written; otherwise the owner's text is read
        // and position++ skips the separator after it.
        if (newPos4 == cursor.position)
        {
            ownerType = null;
            cursor.position = newPos4 + 1;
        }
        else
        {
            ownerType = NdTypeInfo.readType(classLoadingContext, cursor);
            cursor.position++;
        }
    }

    @Override
    StringBuffer buildResourcePropertyValue()
    {
        // For Map<String, Integer> with no owner the suffix is 2|, the two argument texts, K|V|
        // and a final |.
        StringBuffer retVal = super.buildResourcePropertyValue();

        // Add the number of type arguments
        retVal.append(typeArguments.length);
        retVal.append("|");

        // Add each type argument
        for (int i = 0; i < typeArguments.length; i++)
        {
            String s = typeArguments[i].getResourcePropertyValue();
            retVal.append(s);
        }

        // Add each type parameter name
        for (int i = 0; i < typeParameterNames.length; i++)
        {
            String s = typeParameterNames[i];
            retVal.append(s);
            retVal.append("|");
        }

        // Add the owner if present
        if (ownerType != null)
        {
            String s = ownerType.getResourcePropertyValue();
            retVal.append(s);
        }
        retVal.append("|");

        return retVal;
    }

    @Override
    public boolean equals(Object srcObj)
    {
        boolean retVal = false;

        if (srcObj instanceof NdJavaParameterizedTypeInfo)
        {
            retVal = getRawClass().equals(((NdJavaParameterizedTypeInfo) srcObj).getRawClass());

            if (retVal)
            {
                // The raw class is compared first, then the owners through
                // NdBaseObject.areIdentical, then the arguments pairwise in order.
                retVal = NdBaseObject.areIdentical(ownerType, ((NdJavaParameterizedTypeInfo) srcObj).ownerType);
                if (retVal)
                {
                    GenericType[] types = ((NdJavaParameterizedTypeInfo) srcObj).typeArguments;

                    retVal = typeArguments.length == types.length;

                    if (retVal)
                    {
                        for (int i = 0; i < typeArguments.length; i++)
                        {
                            retVal = typeArguments[i].equals(types[i]);
                            if (!retVal)
                                break;
                        }
                    }
                }
            }
        }

        return retVal;
    }

    @Override
    public int hashCode()
    {
        // XORs the parts equals compares, raw class, owner and each argument, together with the
        // argument count.
        int retVal = getRawClass().hashCode();

        if (ownerType != null)
        {
            retVal ^= ownerType.hashCode();
        }

        retVal ^= typeArguments.length;

        for (int i = 0; i < typeArguments.length; i++)
        {
            retVal ^= typeArguments[i].hashCode();
        }

        return retVal;
    }

    @Override
    String computeTypeName()
    {
        StringBuffer sb;

        // A member type takes its owner's name plus $ and its simple name; an owner named
        // p.Outer<java.lang.String> and raw class Inner give p.Outer<java.lang.String>$Inner.
        if (ownerType != null)
        {
            sb = new StringBuffer(((NdTypeInfo) ownerType).getTypeName());
            sb.append("$");
            sb.append(getRawClass().getSimpleName());
        }
        else
            sb = new StringBuffer(getRawClass().getName());

        // Arguments come from NdTypeFactoryImpl.typeArgumentsOf rather than the field; brackets
        // appear only when it returns any, joined by comma and space.
        GenericType[] args = NdTypeFactoryImpl.typeArgumentsOf(this);

        if (args.length > 0)
        {
            sb.append("<");
        }

        for (int i = 0; i < args.length; i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }

            sb.append(((NdTypeInfo) args[i]).getTypeName());
        }

        if (args.length > 0)
        {
            sb.append(">");
        }

        return sb.toString();
    }

    @Override
    String computeRawName()
    {
        StringBuffer sb;

        if (ownerType != null)
        {
            // Same layout as computeTypeName, built from the raw type names of owner and arguments
            // instead.
            sb = new StringBuffer(((NdTypeInfo) ownerType).getRawTypeName());
            sb.append("$");
            sb.append(getRawClass().getSimpleName());
        }
        else
            sb = new StringBuffer(getRawClass().getName());

        GenericType[] args = NdTypeFactoryImpl.typeArgumentsOf(this);

        if (args.length > 0)
        {
            sb.append("<");
        }

        for (int i = 0; i < args.length; i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }

            sb.append(((NdTypeInfo) args[i]).getRawTypeName());
        }

        if (args.length > 0)
        {
            sb.append(">");
        }

        return sb.toString();
    }

    public boolean isGenericType()
    {
        return (typeParameterNames.length > 0);
    }

    public boolean isOpenGenericType()
    {
        // Always false: every parameter here is bound to an actual argument, whatever that
        // argument is.
        return false;
    }

    public GenericType[] getGenericArguments()
    {
        return typeArguments;
    }

    public String[] getGenericParameterNames()
    {
        return typeParameterNames;
    }

    public boolean isArray()
    {
        return false;
    }

    public GenericType getComponentType()
    {
        return null;
    }

    @Override
    public GenericType getOwnerType()
    {
        return ownerType;
    }
}
