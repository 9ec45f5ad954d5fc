package com.quarilix.objects.java5;

import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * An object factory interface for generating internal objects implementing
 * the various type information interfaces.
 * 
 * <p>The type info data is derived from the generic types declared
 * by a class, interface or member.
 */
public interface TypeInfoFactory {
    /**
     * Creates type info from the specified encoding of the type.
     *
     * @param classLoadingContext
     * @param descriptor 
     *
     * @return the type info recreated from the encoding.
     *
     * @exception ClassNotFoundException
     */
    public TypeInfo loadTypeInfo(
    	final NdClassLoadingContext classLoadingContext,
    	final String descriptor) throws ClassNotFoundException;

    /**
     * Creates generic array type info for the given component type.
     *
     * @param componentType is the component type info.
     *
     * @return the generic array type info if available.
     */
    public TypeInfo genericArrayTypeInfo( final TypeInfo componentType );

    /**
     * Creates the top-level class type information.
     *
     * @param clazz is the clazz associated with the top-level type definition information.
     * 
     * @return the top-level generic type info for the clazz if available.
     */
    public TypeInfo classTypeInfo( final Class clazz );

    /**
     * Creates the type information of the superclass of a class.
     *
     * @param clazz is the clazz associated with the generic information of the super class.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the generic type info of the superclass if available.
     */
    public TypeInfo superclassTypeInfo( final Class clazz, final TypeInfo ownerInfo );

    /**
     * Creates the type information of the interfaces implemented by a class.
     * 
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     *
     * @param clazz is the clazz associated with the generic information of each interface.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the interface generic type info for the clazz if available.
     */
    public TypeInfo[] interfaceTypeInfos( final Class clazz, final TypeInfo ownerInfo );

    /**
     * Creates the generic type information associated with a field.
     *
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     *
     * @param field is the field.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the field generic type info if available.
     */
    public TypeInfo fieldTypeInfo( final Field field, final TypeInfo ownerInfo );

    /**
     * Creates the generic type information associated with each
     * formal parameter of a method.
     *
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     * 
     * @param method is the method.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the generic type info for the parameters of the method if available.
     */
    public TypeInfo[] methodParameterTypeInfos( final Method method, final TypeInfo ownerInfo );

    /**
     * Creates the generic type information associated with the return type
     * of a method.
     *
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     * 
     * @param method is the method.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the generic type info for the return of the method if available.
     */
    public TypeInfo methodReturnTypeInfo( final Method method, final TypeInfo ownerInfo );

    /**
     * Creates the generic type information associated with each formal parameter
     * of a constructor.
     *
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     * 
     * @param operation is the constructor.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the generic type info for the parameters of the constructor if available.
     */
    public TypeInfo[] constructorParameterTypeInfos( final Constructor operation, final TypeInfo ownerInfo );

    /**
     * Creates the generic type information associated with each declared exception type
     * of a method.
     *
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     * 
     * @param method is the method.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the generic type info for the exceptions of the method if available.
     */
    public TypeInfo[] methodExceptionTypeInfos( final Method method, final TypeInfo ownerInfo );

    /**
     * Creates the generic type information associated with each exception type
     * of a constructor.
     *
     * <p><code>ownerInfo</code> is optional and may be null, meaning that there
     * is no associated owner type info.
     * 
     * @param operation is the constructor.
     * 
     * @param ownerInfo is the owner type info if available.
     * 
     * @return the generic type info for the exceptions of the constructor if available.
     */
    public TypeInfo[] constructorExceptionTypeInfos( final Constructor operation, final TypeInfo ownerInfo );

    /**
     * Returns the actual type arguments provided by the context type.
     * 
     * @param typeInfo is the type information for the context.
     * 
     * @return the list of actual arguments.
     */
    public TypeInfo[] typeArguments( final TypeInfo typeInfo );
}
