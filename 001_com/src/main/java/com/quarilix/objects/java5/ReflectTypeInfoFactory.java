/*
 * Turns the generic type data exposed by reflection into type info for classes, superclasses,
 * interfaces, fields, methods and constructors. Every member query passes its reflected Type
 * through one private converter. Plain classes go to the class builder, which yields info only for
 * classes that declare type parameters; every other Type is converted against the given owner
 * info. Array results stay index-aligned with reflection's arrays but collapse to null when no
 * entry produced info. Type arguments are read from an info object itself, dropping the leading
 * ones that belong to its owner type.
 */
package com.quarilix.objects.java5;

import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Builds type info from the generic type information exposed by reflection.
 */
public final class ReflectTypeInfoFactory implements TypeInfoFactory
{
	/**
	 * A field of type String is a plain Class with no type parameters and maps to null, while
	 * List<String> is a parameterized Type and goes through the descriptor conversion with
	 * ownerInfo.
	 */
	private TypeInfo typeInfoOf( Type type, TypeInfo ownerInfo )
	{
		TypeInfo typeInfo;
		if ( type instanceof Class )
			typeInfo = classTypeInfo( (Class) type );
		else
			typeInfo = (TypeInfo) TypeInfo.toTypeDescriptor( type, ownerInfo );
		return typeInfo;
	}

	@Override
	public TypeInfo loadTypeInfo( 
			final NdClassLoadingContext classLoadingContext,
			final String descriptor ) throws ClassNotFoundException
	{
		// The deserialized result is cast, so the encoding must describe a TypeInfo.
		return (TypeInfo) TypeInfo.deserialize( classLoadingContext, descriptor );
	}

	@Override
	public TypeInfo genericArrayTypeInfo( final TypeInfo componentTypeInfo )
	{
		return new NdJavaGenericArrayTypeInfo(componentTypeInfo);
	}

	/**
	 * Returns null when the class declares no type parameters.
	 */
	@Override
	public TypeInfo classTypeInfo( final Class clazz )
	{
		// ArrayList declares one parameter E and so gets class info; String declares none and gets
		// null.
		final TypeVariable[] typeParameters = clazz.getTypeParameters();
		NdJava5ClassTypeInfo typeInfo;
		if ( typeParameters.length > 0 )
			typeInfo = new NdJava5ClassTypeInfo( clazz, typeParameters );
		else
			typeInfo = null;
		return typeInfo;
	}

	@Override
	public TypeInfo superclassTypeInfo( final Class clazz, final TypeInfo ownerInfo )
	{
		TypeInfo typeInfo;
		// Reflection returns null here for Object, interfaces, primitives and void, and those
		// cases map straight to null.
		final Type superclass = clazz.getGenericSuperclass();
		if ( superclass != null )
			typeInfo = typeInfoOf( superclass, ownerInfo );
		else
			typeInfo = null;
		return typeInfo;
	}

	/**
	 * Returns null when none of the interfaces yields type info.
	 */
	@Override
	public TypeInfo[] interfaceTypeInfos( final Class clazz, final TypeInfo ownerInfo )
	{
		TypeInfo[] interfaceInfos;
		final Type[] interfaces = clazz.getGenericInterfaces();
		if ( interfaces.length > 0 )
		{
			// Entries stay aligned with getGenericInterfaces, so a class implementing Serializable
			// and Comparable<Foo> yields [null, info]; the flag turns an array of nulls into null.
			boolean noneResolved = true;
			interfaceInfos = new TypeInfo[interfaces.length];
			for ( int i = 0; i < interfaces.length; ++i )
				if ( ( interfaceInfos[i] = typeInfoOf( interfaces[i], ownerInfo ) )
						!= null )
					noneResolved = false;
			if ( noneResolved )
				interfaceInfos = null;
		} else
			interfaceInfos = null;
		return interfaceInfos;
	}

	@Override
	public TypeInfo fieldTypeInfo( final Field field, final TypeInfo ownerInfo )
	{
		final Type genericType = field.getGenericType();
		return typeInfoOf( genericType, ownerInfo );
	}

	/**
	 * Returns null when none of the parameters yields type info.
	 */
	@Override
	public TypeInfo[] methodParameterTypeInfos( final Method method, final TypeInfo ownerInfo )
	{
		TypeInfo[] parmInfos;
		final Type[] parmTypes = method.getGenericParameterTypes();
		// Parameters (int, String) give two nulls and so a null result, while (List<T>, int) gives
		// [info, null].
		if ( parmTypes.length > 0 )
		{
			boolean noneResolved = true;
			parmInfos = new TypeInfo[parmTypes.length];
			for ( int i = 0; i < parmTypes.length; ++i )
				if ( ( parmInfos[i] = typeInfoOf( parmTypes[i], ownerInfo ) )
						!= null )
					noneResolved = false;
			if ( noneResolved )
				parmInfos = null;
		} else
			parmInfos = null;
		return parmInfos;
	}

	@Override
	public TypeInfo methodReturnTypeInfo( final Method method, final TypeInfo ownerInfo )
	{
		final Type returnType = method.getGenericReturnType();
		return typeInfoOf( returnType, ownerInfo );
	}

	/**
	 * Returns null when none of the parameters yields type info.
	 */
	@Override
	public TypeInfo[] constructorParameterTypeInfos( final Constructor operation,
			final TypeInfo ownerInfo)
	{
		TypeInfo[] parmInfos;
		final Type[] parmTypes = operation.getGenericParameterTypes();
		// Follows the same alignment and collapse rule as method parameters.
		if ( parmTypes.length > 0 )
		{
			boolean noneResolved = true;
			parmInfos = new TypeInfo[parmTypes.length];
			for ( int i = 0; i < parmTypes.length; ++i )
				if ( ( parmInfos[i] = typeInfoOf( parmTypes[i], ownerInfo ) )
						!= null )
					noneResolved = false;
			if ( noneResolved )
				parmInfos = null;
		} else
			parmInfos = null;
		return parmInfos;
	}

	/**
	 * Returns null when none of the exception types yields type info.
	 */
	@Override
	public TypeInfo[] methodExceptionTypeInfos( final Method method, final TypeInfo ownerInfo )
	{
		TypeInfo[] exceptionInfos;
		// A method that throws only IOException yields null, because a plain class without type
		// parameters maps to null.
		final Type[] exceptionTypes = method.getGenericExceptionTypes();
		if ( exceptionTypes.length > 0 )
		{
			boolean noneResolved = true;
			exceptionInfos = new TypeInfo[exceptionTypes.length];
			for ( int i = 0; i < exceptionTypes.length; ++i )
				if ( ( exceptionInfos[i] = typeInfoOf( exceptionTypes[i], ownerInfo ) )
						!= null )
					noneResolved = false;
			if ( noneResolved )
				exceptionInfos = null;
		} else
			exceptionInfos = null;
		return exceptionInfos;
	}

	/**
	 * Returns null when none of the exception types yields type info.
	 */
	@Override
	public TypeInfo[] constructorExceptionTypeInfos( final Constructor op, final TypeInfo ownerInfo )
	{
		TypeInfo[] exceptionInfos;
		// Follows the same alignment and collapse rule as method exception types.
		final Type[] exceptionTypes = op.getGenericExceptionTypes();
		if ( exceptionTypes.length > 0 )
		{
			boolean noneResolved = true;
			exceptionInfos = new TypeInfo[exceptionTypes.length];
			for ( int i = 0; i < exceptionTypes.length; ++i )
				if ( ( exceptionInfos[i] = typeInfoOf( exceptionTypes[i], ownerInfo ) )
						!= null )
					noneResolved = false;
			if ( noneResolved )
				exceptionInfos = null;
		} else
			exceptionInfos = null;
		return exceptionInfos;
	}

	/**
	 * Returns the generic arguments of the type info, leaving out the
	 * leading ones that belong to its owner type.
	 */
	public static TypeInfo[] getTypeArguments( final TypeInfo typeInfo )
	{
		// Arguments come back as descriptors and are copied into a TypeInfo array.
		final TypeInfo[] arguments = toTypeInfos(typeInfo.getGenericArguments());
		final TypeDescriptor owner = typeInfo.getOwnerType();
		final TypeInfo[] result;
		if ( owner == null )
			result = arguments;
		else
		{
			// The owner's arguments lead the list and are skipped: three arguments under an owner
			// with one leave the last two, and an owner with none leaves the list unchanged.
			final int ownerParmCount = owner.getGenericArguments().length;
			if ( ownerParmCount > 0 )
			{
				result = new TypeInfo[arguments.length-ownerParmCount];
				System.arraycopy(arguments,ownerParmCount,result,0,result.length);
			} else
				result = arguments;
		}
		return result;
	}

	private static TypeInfo[] toTypeInfos( final TypeDescriptor[] descriptors )
	{
		final TypeInfo[] result = new TypeInfo[descriptors.length];
		// System.arraycopy checks each element and throws ArrayStoreException if any element is
		// not a TypeInfo.
		System.arraycopy(descriptors,0,result,0,result.length);
		return result;
	}

	/**
	 * Delegates to the static helper so that it can also be used through the factory interface.
	 */
	@Override
	public TypeInfo[] typeArguments( final TypeInfo descriptor )
	{
		return getTypeArguments(descriptor);
	}
}
