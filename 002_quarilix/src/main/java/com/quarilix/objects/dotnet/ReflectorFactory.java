/*
 * Builds method reflectors for static or instance methods found by name and argument types, or
 * from resolved Method and Constructor objects. It also looks up a constructor reflector by
 * argument types. RuntimeSupport.getReflectorFactory returns it.
 */
package com.quarilix.objects.dotnet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public interface ReflectorFactory {
    NdJavaMethodReflector createStaticMethodReflector(Class javaClass, String methodName, Class[] argumentTypes);

    NdJavaMethodReflector createInstanceMethodReflector(Object object, String methodName, Class[] argumentTypes);

    NdJavaMethodReflector createMethodReflector(Method method);

    NdJavaConstructorReflector createConstructorReflector(Constructor ctor);

    NdJavaConstructorReflector findConstructorReflector(Class javaClass, Class[] argumentTypes);
}
