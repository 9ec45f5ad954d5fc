package com.quarilix.objects.java5;

import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A type factory interface for Java 5 generic type information.
 */
public interface GenericTypeFactory {
	
	/**
	 * Create a type for the type specified by the given name.
	 * 
	 * @param loadingPolicy the class loading context to use to load the type.
	 * @param typeName the name of the type to create.
	 * @return a type.
	 * @throws ClassNotFoundException if the type could not be found.
	 */
	public TypeDescriptor loadType(NdClassLoadingContext loadingPolicy, String typeName) throws ClassNotFoundException;
	
	/**
	 * Resolve an unresolved generic type.
	 * 
	 * @param unresolvedType the unresolved type to resolve.
	 * @return a resolved type.
	 */
	public TypeDescriptor resolveType(TypeDescriptor unresolvedType);

	/**
	 * Create a type for the given class.
	 * 
	 * @param clazz the class for which to retrieve a type.
	 */
	public TypeDescriptor forClass(Class clazz);
	
	/**
	 * Create a type for the given field.
	 * 
	 * @param field the field for which to retrieve a type.
	 */
	public TypeDescriptor forField(Field field, TypeDescriptor ownerType);
	
	/**
	 * Create a type for the given method's parameters.
	 * 
	 * @param method the method for which to retrieve the parameter types.
	 */
	public TypeDescriptor[] getMethodParameterTypes(Method method, TypeDescriptor ownerType);
	
	/**
	 * Create a type for the return value of the given method.
	 * 
	 * @param method the method for which to retrieve the return type.
	 */
	public TypeDescriptor forMethodReturn(Method method, TypeDescriptor ownerType);
	
	/**
	 * Create a type for the given constructor's parameters.
	 * 
	 * @param constructor the constructor for which to retrieve the parameter types.
	 */
	public TypeDescriptor[] getConstructorParameterTypes(Constructor constructor, TypeDescriptor ownerType);
	
	/**
	 * Create types for the supertypes of the given type.
	 * 
	 * @param type the generic type whose supertypes to retrieve.
	 */
	public TypeDescriptor[] getSupertypes(TypeDescriptor type);
	
	/**
	 * Create a type for the given class, with the given owner type.
	 * 
	 * @param clazz the class for which to retrieve a type.
	 * @param ownerType the type of the owner of the generic type to retrieve.
	 * @returns the type.
	 */
	public TypeDescriptor forClassWithOwner(Class clazz, TypeDescriptor ownerType);
	
	/**
	 * Get the generic arguments for the given class, with the given owner type.
	 * 
	 * @param clazz the class for which to retrieve arguments.
	 * @param ownerType the type of the owner of the generic type whose arguments to retrieve.
	 * @returns the generic arguments.
	 */
	public TypeDescriptor[] getParameterizedArguments(Class clazz, TypeDescriptor ownerType);
}
