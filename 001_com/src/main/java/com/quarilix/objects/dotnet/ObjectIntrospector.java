package com.quarilix.objects.dotnet;

/**
 * ObjectIntrospector interface.
 */
public interface ObjectIntrospector {

    /**
     * Return true iff. the value is a member of a static class, interface or method.
     */
    boolean isStatic(Object o1);

    /**
     * Return true iff. the value is public.
     */
    boolean isPublic(Object o1);

    /**
     * Return true iff. the value is a class and is final.
     */
    boolean isFinal(Object o1);

    /**
     * Get an object's interfaces.
     */
    Object[] getInterfaces(Object classObject);

    /**
     * Return true iff. the value is a class and is abstract.
     */
    boolean isAbstract(Object o1);

    /**
     * Get an object's superclass.
     */
    Object getSuperclass(Object typeObject);

    /**
     * Return true iff. the value is an interface.
     */
    boolean isInterface(Object o1);

    /**
     * Get an object's declaring class.
     */
    Object getDeclaringClass(Object memberObject);

    /**
     * Invoke a native member object with the given arguments.
     *
     * @param targetObject the object on which the member is to be invoked.
     * @param argsObject   an array of arguments.
     */
    Object invokeMember(Object targetObject, Object[] argsObject);

    /**
     * Check whether the given value type class is a nullable type.
     */
    boolean isNullableJavaType(Class javaClass);
}
